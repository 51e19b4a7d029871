package com.jaldemex.new_parkour_maps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static MainActivity launch() throws InterruptedException {
        return awaitInfo(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** Waits until MainActivity's info thread has handed its answer to the handler. */
    static MainActivity awaitInfo(MainActivity activity) throws InterruptedException {
        for (int i = 0; activity.gdprCountry == null && i < 500; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void mapButtonsOpenStepOneWithTheirMap() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.buttnKcaxxlmyip3).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(KcaxxlmyipS1Activity.class.getName(), intent.getComponent().getClassName());
        assertEquals("3", intent.getStringExtra("kegizmcx5kmm"));
        activity.findViewById(R.id.imgoKcaxxlmyipBtn6).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(KcaxxlmyipS1Activity.class.getName(), intent.getComponent().getClassName());
        assertEquals("6", intent.getStringExtra("kegizmcx5kmm"));
    }
}
