/*
 * Launches whatever activity the manifest marks as launcher, waits for its info answer as the
 * tests do, runs every queued main-looper task, including delayed ones, and prints the visible
 * texts of the screen and of the latest showing dialog.
 */
package com.jaldemex.new_parkour_maps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start, not a test: launches the manifest's launcher activity under Robolectric and
 * prints the texts that its screen, and any dialog open on it, then show.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the launcher is not a MainActivity, which
        // awaitInfo needs.
        Class<?> launcher = Class.forName(launch.getComponent().getClassName());
        MainActivity activity = MainActivityTest.awaitInfo(
                Robolectric.buildActivity(launcher.asSubclass(MainActivity.class), launch).setup().get());
        // Unlike idle(), this also runs tasks posted with a delay, such as the server's alert.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        System.out.println("== Screen");
        print(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== Dialog");
            print(dialog.getWindow().getDecorView());
        }
    }

    private static void print(View view) {
        // An invisible or gone view hides its whole subtree, so its children are never printed;
        // buttons are TextViews and print their labels.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
