/*
 * Robolectric tests of the main screen against a real InfoServer on a fresh temporary folder for
 * each test. answer() writes the lines the server returns. launch() builds MainActivity and polls
 * until the background info request has reached the main thread. consentDialog() and
 * messageDialog() pick out the two dialogs that start-up may show. The tests check how the
 * answer's lines and the device locale decide the consent dialog, when the server's alert appears,
 * the no-connection path and the options menu. launch(), awaitInfo(), gdprPrefs() and assertMenu()
 * are also used by Start and StepsTest.
 */
package com.jaldemex.new_parkour_maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import infoserver.InfoServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * In mode 3, an answer whose last line is this market link brings up the server's alert; the
     * last test shows that any other link suppresses it.
     */
    private static final String MARKET_LINK = "market://details?id=com.jaldemex.new_parkour_maps";
    private Path folder;
    private HttpServer server;

    @Before
    public void startInfoServer() throws Exception {
        // Each test gets its own folder, so answer files never leak from one test to the next;
        // answers/ must exist before answer() writes into it.
        folder = Files.createTempDirectory("infoserver");
        Files.createDirectory(folder.resolve("answers"));
        // Binds localhost:8765, so the server has to be stopped after each test or the next start
        // cannot bind the port.
        server = InfoServer.start(folder);
    }

    @After
    public void stopInfoServer() {
        server.stop(0);
    }

    /** Has the info server answer these lines for the app's code. */
    private void answer(String... lines) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The file is named after the string resource aapkegizmcx5kcodo, the key InfoServer looks
        // up from the request's i= parameter; the lines are joined with \n and no trailing
        // newline.
        Files.write(folder.resolve("answers").resolve(context.getString(R.string.aapkegizmcx5kcodo)),
                String.join("\n", lines).getBytes());
    }

    static MainActivity launch() throws InterruptedException {
        // setup() creates, starts and resumes the activity and makes it visible before the wait
        // begins.
        return awaitInfo(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** Waits until MainActivity's info thread has handed its answer to the handler. */
    static MainActivity awaitInfo(MainActivity activity) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about 5 s. The real sleep gives the background thread time to
        // answer, and idle() then runs what it posted to the main looper. A non-null gdprCountry
        // marks arrival; on timeout the activity is returned anyway and later asserts fail.
        for (int i = 0; activity.gdprCountry == null && i < 500; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    /** The consent dialog, if one is showing. */
    static Dialog consentDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The consent dialog is recognised by its OK button view, so a showing dialog without that
        // view gives null.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.okKcaxxlmyipBttno) != null
                ? dialog : null;
    }

    static SharedPreferences gdprPrefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREFS_GDRP_INFO, Context.MODE_PRIVATE);
    }

    /** The server's alert, once its delay has passed, if one is showing. */
    private static AlertDialog messageDialog() {
        // Advances the paused main looper's clock by 203 ms so that the delayed post that shows
        // the alert runs before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(203));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a showing AlertDialog counts, so null covers both no alert and a dismissed one.
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    @Test
    public void mapButtonsOpenStepOneWithTheirMap() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.buttnKcaxxlmyip3).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(KcaxxlmyipS1Activity.class.getName(), intent.getComponent().getClassName());
        // The map number goes along as the string extra kegizmcx5kmm, from a text button as from
        // an image button.
        assertEquals("3", intent.getStringExtra("kegizmcx5kmm"));
        activity.findViewById(R.id.imgoKcaxxlmyipBtn6).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(KcaxxlmyipS1Activity.class.getName(), intent.getComponent().getClassName());
        assertEquals("6", intent.getStringExtra("kegizmcx5kmm"));
    }

    @Test
    public void consentAskedWhenTheServerSaysSoAndAnsweredOnce() throws Exception {
        answer("3", "1:US", "", "News", "New maps", MARKET_LINK);
        launch();
        consentDialog().findViewById(R.id.okKcaxxlmyipBttno).performClick();
        assertTrue(gdprPrefs().getBoolean("gdpr_dlg_shown", false));
        assertNotNull("start-up goes on to the server's message", messageDialog());

        // Clearing the prefs forgets the stored answer so the dialog comes back; Cancel is then
        // shown to store the same flag as OK.
        gdprPrefs().edit().clear().commit();
        launch();
        consentDialog().findViewById(R.id.cancelKcaxxlmyipBttno).performClick();
        assertTrue(gdprPrefs().getBoolean("gdpr_dlg_shown", false));
        assertNotNull(messageDialog());

        // No clearing here: the flag stored by Cancel keeps the dialog away, while the alert still
        // shows.
        launch();
        assertNull("a second launch does not ask again", consentDialog());
        assertNotNull(messageDialog());

        gdprPrefs().edit().clear().commit();
        // Leading 0 with country DE skips the dialog, the mirror of the 1:US case.
        answer("0", "0:DE");
        launch();
        assertNull(consentDialog());
    }

    @Test
    public void withoutAnAnswerTheLocaleDecidesConsent() throws Exception {
        // A first line that is not a number makes the answer count as absent, so the de-DE locale
        // asks for consent.
        answer("x", "0:DE");
        RuntimeEnvironment.setQualifiers("de-rDE");
        launch();
        assertNotNull("a first line that is not a number", consentDialog());
        consentDialog().findViewById(R.id.cancelKcaxxlmyipBttno).performClick();

        gdprPrefs().edit().clear().commit();
        // A single line gives no second line to read, and below, the stopped server gives no
        // answer at all; in both cases the de-DE locale still asks.
        answer("3");
        launch();
        assertNotNull("a mode without a second line", consentDialog());
        consentDialog().findViewById(R.id.cancelKcaxxlmyipBttno).performClick();

        gdprPrefs().edit().clear().commit();
        server.stop(0);
        launch();
        assertNotNull("the server down", consentDialog());
        consentDialog().findViewById(R.id.cancelKcaxxlmyipBttno).performClick();

        gdprPrefs().edit().clear().commit();
        // With an en-US locale and still no answer the dialog stays away, so the locale is what
        // decided the cases above.
        RuntimeEnvironment.setQualifiers("en-rUS");
        launch();
        assertNull(consentDialog());
    }

    @Test
    public void serverMessageShowsForMode3WithAMarketLink() throws Exception {
        answer("3", "0:US", "", "News", "New maps", MARKET_LINK);
        MainActivity activity = launch();
        AlertDialog dialog = messageDialog();
        assertEquals("News", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("New maps", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button opens the sixth line's link with ACTION_VIEW once the main looper
        // has run the click.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(MARKET_LINK, intent.getDataString());

        // Mode 2 suppresses the alert, as does a last line that is not a market link.
        answer("2", "0:US", "", "News", "New maps", MARKET_LINK);
        launch();
        assertNull("another mode", messageDialog());
        answer("3", "0:US", "", "News", "New maps", "http://localhost/");
        launch();
        assertNull("a link that is not a market link", messageDialog());
    }

    @Test
    public void withoutAConnectionTheAlertOpensAndOkFinishes() throws Exception {
        answer("3", "1:US", "", "News", "New maps", MARKET_LINK);
        Context context = RuntimeEnvironment.getApplication();
        // With no active network, the first dialog is the no-connection alert instead of anything
        // from the server.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Built without awaitInfo: gdprCountry is expected to stay null, so the wait would only
        // time out.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.nointconkegizmcx5kttulo),
                ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        // 300 ms of real time lets any request thread finish before checking that none reported
        // back.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("the server is not asked", activity.gdprCountry);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /** About and Privacy open their pages; Ads opens the consent dialog, whose OK stores the flag. */
    static void assertMenu(Activity activity) {
        // About and Privacy open the URL strings abottukegizmcx5kurlnk and pliccykegizmcx5kurlnk
        // with ACTION_VIEW.
        shadowOf(activity).clickMenuItem(R.id.action_mnuabout);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(activity.getString(R.string.abottukegizmcx5kurlnk), intent.getDataString());
        shadowOf(activity).clickMenuItem(R.id.action_mnuprivacy);
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(activity.getString(R.string.pliccykegizmcx5kurlnk), intent.getDataString());

        shadowOf(activity).clickMenuItem(R.id.action_mnuads);
        // The contains check needs prefs that start without the key, which is why StepsTest clears
        // them before each call.
        consentDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("backing out stores nothing", gdprPrefs().contains("gdpr_dlg_shown"));
        shadowOf(activity).clickMenuItem(R.id.action_mnuads);
        consentDialog().findViewById(R.id.okKcaxxlmyipBttno).performClick();
        assertTrue(gdprPrefs().getBoolean("gdpr_dlg_shown", false));
        assertNull(consentDialog());
    }

    @Test
    public void menuOpensThePagesAndTheConsentDialog() throws Exception {
        assertMenu(launch());
    }

    @Test
    public void backFinishesTheMainScreen() throws Exception {
        MainActivity activity = launch();
        // Back on the main screen finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
