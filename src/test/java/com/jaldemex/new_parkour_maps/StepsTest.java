/*
 * Walks map 4 through its three step screens. stepOne() clicks the main screen's map button and
 * builds step one from the started intent. next() then clicks Next and builds the following step
 * from that intent, checking that the map number is carried along. download() presses Download and
 * polls until the progress text reaches a step's done string. The picture, buttons, progress views
 * and menus of each step are checked along the way.
 */
package com.jaldemex.new_parkour_maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StepsTest {
    /** Opens step 1 of map 4 as the main screen's button does. */
    private static KcaxxlmyipS1Activity stepOne() throws InterruptedException {
        // Each call launches the main screen anew, including its wait for the info answer.
        MainActivity main = MainActivityTest.launch();
        main.findViewById(R.id.buttnKcaxxlmyip4).performClick();
        return Robolectric.buildActivity(KcaxxlmyipS1Activity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static <T extends Activity> T next(Activity activity, Class<T> step) {
        activity.findViewById(R.id.nxtKcaxxlmyipstpbtton).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(step.getName(), intent.getComponent().getClassName());
        // Every step must forward the map number it received; a step that dropped it would fail
        // here.
        assertEquals("4", intent.getStringExtra("kegizmcx5kmm"));
        return Robolectric.buildActivity(step, intent).setup().get();
    }

    /** Asserts that the screen shows the picture of map 4 for the given step. */
    private static void assertPicture(Activity activity, String step) {
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imgViKcaxxlmyipBig)).getDrawable()).getBitmap();
        // Pixel comparison with the asset read by getBitmapFromAssets; for step "2" the path is
        // Kcaxxlmyip/szgflse4824.jpg.
        assertTrue(shown.sameAs(KcaxxlmyipS1Activity.getBitmapFromAssets(activity, "Kcaxxlmyip/szgflse48" + step + "4.jpg")));
    }

    /** Presses Download and waits until the run ends on its done text. */
    private static void download(Activity activity, int doneText) throws InterruptedException {
        View button = activity.findViewById(R.id.dwnKcaxxlmyipbtton);
        button.performClick();
        // The button must be disabled at once, before the run's first update.
        assertFalse(button.isEnabled());
        TextView progress = activity.findViewById(R.id.txtKcaxxlmyipProggro);
        // Up to 1000 rounds of 10 ms, about 10 s; the following assertEquals reports a timeout
        // with the last text shown.
        for (int i = 0; !progress.getText().toString().equals(activity.getString(doneText)) && i < 1000; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(activity.getString(doneText), progress.getText().toString());
    }

    @Test
    public void stepOneLoadsItsPictureRunsAndOpensStepTwo() throws Exception {
        KcaxxlmyipS1Activity activity = stepOne();
        assertPicture(activity, "1");
        // The rate dialog fragment appears only on the first visit; a second stepOne() shows none,
        // so that first visit is remembered between activities.
        assertNotNull("the rate dialog on the first visit", activity.getFragmentManager().findFragmentByTag("custom-dialog"));
        assertNull(stepOne().getFragmentManager().findFragmentByTag("custom-dialog"));

        View nextButton = activity.findViewById(R.id.nxtKcaxxlmyipstpbtton);
        // Next stays hidden until a download run has ended.
        assertEquals(View.INVISIBLE, nextButton.getVisibility());
        download(activity, R.string.svngkegizmcx5kstr2);
        assertEquals(View.VISIBLE, nextButton.getVisibility());
        next(activity, KcaxxlmyipS2Activity.class);
        // After Next the screen is reset: Download enabled again, Next and the progress bar
        // hidden, progress text empty.
        assertTrue(activity.findViewById(R.id.dwnKcaxxlmyipbtton).isEnabled());
        assertEquals(View.INVISIBLE, nextButton.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progrKcaxxlmyipBaro).getVisibility());
        assertEquals("", ((TextView) activity.findViewById(R.id.txtKcaxxlmyipProggro)).getText().toString());
    }

    @Test
    public void stepTwoLoadsItsPictureRunsAndOpensStepThree() throws Exception {
        KcaxxlmyipS2Activity activity = next(stepOne(), KcaxxlmyipS2Activity.class);
        assertPicture(activity, "2");
        download(activity, R.string.instlkegizmcx5kstr2);
        next(activity, KcaxxlmyipS3Activity.class);
        // Back on step two finishes it.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void stepThreeShowsStepOnesPictureAndTheResult() throws Exception {
        KcaxxlmyipS3Activity activity = next(next(stepOne(), KcaxxlmyipS2Activity.class), KcaxxlmyipS3Activity.class);
        // Step three shows step one's picture, not a picture of its own.
        assertPicture(activity, "1");
        View result = activity.findViewById(R.id.txtKcaxxlmyipItogo);
        // The result text is GONE until the run ends, then VISIBLE.
        assertEquals(View.GONE, result.getVisibility());
        download(activity, R.string.actvkegizmcx5kstr2);
        assertEquals(View.VISIBLE, result.getVisibility());
    }

    @Test
    public void stepMenusOpenThePagesAndTheConsentDialog() throws Exception {
        KcaxxlmyipS1Activity one = stepOne();
        KcaxxlmyipS2Activity two = next(one, KcaxxlmyipS2Activity.class);
        KcaxxlmyipS3Activity three = next(two, KcaxxlmyipS3Activity.class);
        for (Activity activity : new Activity[] {one, two, three}) {
            // assertMenu's OK stores the consent flag, so it is cleared before each screen's
            // check.
            MainActivityTest.gdprPrefs().edit().clear().commit();
            MainActivityTest.assertMenu(activity);
        }
    }
}
