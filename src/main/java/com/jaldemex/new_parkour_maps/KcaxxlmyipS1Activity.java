/*
 * Shows step one of a map flow: it loads an image from the app's assets, named by the step number
 * and the map key from the launching intent. The first button starts a background thread that
 * moves a shared progress counter through two timed phases and posts each value to the main
 * thread. When both phases end, the next button appears and passes the same map key to the
 * step-two screen. On its first creation the screen also shows a rate dialog once. The menu opens
 * the about and privacy pages, or a consent dialog that records the ad-personalization choice with
 * StartApp and in shared preferences.
 */
package com.jaldemex.new_parkour_maps;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidsx.rateme.RateMeDialog;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class KcaxxlmyipS1Activity extends AppCompatActivity {
    /**
     * Preferences file that holds the flag saying the rate dialog has been shown.
     */
    public static final String PREFS_RTMIO = "rtmio_prefs";

    /**
     * Map key read from the launching intent; it picks the step image and is passed unchanged to
     * the next step. If the extra is missing it is null, and string concatenation then puts the
     * text null into the asset path.
     */
    String mapKey;

    private static final String SHARED_PREFS_RTMIO_SHOWN = "rtmio_dlgio_was_shown";

    /**
     * Preferences file and key set to true after any consent choice is recorded.
     */
    public static final String PREFS_GDRP_INFO = "gdpr_mainprefs";

    private static final String SHARED_PREFS_GDRP_DLG_SHOWN = "gdpr_dlg_shown";

    /**
     * Passes the choice to StartApp with the current time in milliseconds, then sets the
     * dialog-shown flag; commit writes synchronously, so the flag is stored before the method
     * returns.
     */
    private void sendPersonalizedAdsConsent(boolean agree) {
        StartAppSDK.setUserConsent(this, "pas", System.currentTimeMillis(), agree);
        SharedPreferences pref = getSharedPreferences(PREFS_GDRP_INFO, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(SHARED_PREFS_GDRP_DLG_SHOWN, true);
        editor.commit();
    }

    /**
     * Builds a full-screen untitled dialog from the consent layout. Both buttons run the optional
     * callback, record consent (true for ok, false for cancel) and dismiss. On cancel by back
     * press, refusal is recorded only when a callback was given.
     */
    private void showGdprDialog(final Runnable onAgreementReceived) {
        final LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dilgg_kegizmcx5kgdpr, null);

        final Dialog gdprAlert = new Dialog(this, android.R.style.Theme_Light_NoTitleBar);
        gdprAlert.setContentView(dialogLayout);

        dialogLayout.findViewById(R.id.okKcaxxlmyipBttno).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAgreementReceived != null) {
                    onAgreementReceived.run();
                }

                sendPersonalizedAdsConsent(true); // Update StartApp

                gdprAlert.dismiss();
            }
        });

        dialogLayout.findViewById(R.id.cancelKcaxxlmyipBttno).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAgreementReceived != null) {
                    onAgreementReceived.run();
                }

                sendPersonalizedAdsConsent(false); // Update StartApp

                gdprAlert.dismiss();
            }
        });

        gdprAlert.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (onAgreementReceived != null) {
                    onAgreementReceived.run();

                    sendPersonalizedAdsConsent(false); // Update StartApp
                }
            }
        });

        gdprAlert.show();
    }

    /**
     * Joined into the asset name, so with Step 1 and map key 7 the file name ends in 17.jpg.
     */
    String Step  = "1";

    private ProgressBar progressBar;
    /**
     * Counter shared by the worker thread, which increments it, and the main thread, which
     * displays it and resets it to 0.
     */
    private int progress = 0;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted from the
     * worker update the views there.
     */
    private Handler handler = new Handler();
    private TextView progressText;

    private Button downloadButton;
    private Button nextButton;





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_kegizmcx5ks1);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Intent intent = getIntent();
        mapKey = intent.getStringExtra("kegizmcx5kmm");

        ImageView imageView = findViewById(R.id.imgViKcaxxlmyipBig);

        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setAdjustViewBounds(true);

        // A missing or undecodable asset gives a null bitmap, which leaves the image view empty.
        Bitmap bitmap = getBitmapFromAssets(this, "Kcaxxlmyip/szgflse48" + Step + mapKey + ".jpg");

        imageView.setImageBitmap(bitmap);

        StartAppAd.enableAutoInterstitial();

        downloadButton = findViewById(R.id.dwnKcaxxlmyipbtton);

        nextButton = findViewById(R.id.nxtKcaxxlmyipstpbtton);

        // Stays hidden until both progress phases have finished.
        nextButton.setVisibility(Button.INVISIBLE);

        progressBar = findViewById(R.id.progrKcaxxlmyipBaro);

        progressText = findViewById(R.id.txtKcaxxlmyipProggro);


        // Rate app dlg.
        SharedPreferences pref_rtmio = getSharedPreferences(PREFS_RTMIO, MODE_PRIVATE);
        // Defaults to false, so the rate dialog appears only until the flag below has been saved.
        boolean rtmio_dlgio_was_shown = pref_rtmio.getBoolean(SHARED_PREFS_RTMIO_SHOWN, false);

        if (!rtmio_dlgio_was_shown) {
            new RateMeDialog.Builder(getPackageName(), getString(R.string.app_name))
                    .setDefaultNumberOfStars(5)
                    .setHeaderBackgroundColor(getResources().getColor(R.color.dlg_kegizmcx5k_prima))
                    .setRateButtonPressedBackgroundColor(getResources().getColor(R.color.dlg_kegizmcx5k_btn_prima))
                    .setRateButtonBackgroundColor(getResources().getColor(R.color.dlg_kegizmcx5k_btn_prima))
                    .setBodyBackgroundColor(getResources().getColor(R.color.dlg_kegizmcx5k_prima_light))
                    .setIconCloseColorFilter(getResources().getColor(R.color.dlg_kegizmcx5k_prima_light))
                    .setRateButtonTextColor(getResources().getColor(R.color.dlg_kegizmcx5k_txt_foregr))
                    .setBodyTextColor(getResources().getColor(R.color.dlg_kegizmcx5k_txt_foregr))
                    .showAppIcon(R.mipmap.ic_launcher)
                    .build()
                    .show(getFragmentManager(), "custom-dialog");

            // The flag is saved right after show(), whether or not the user rates, so later
            // creations of this screen skip the dialog.
            SharedPreferences.Editor editor = pref_rtmio.edit();
            editor.putBoolean(SHARED_PREFS_RTMIO_SHOWN, true);
            editor.commit();
        }


        // Simulated two-phase progress; the next step becomes visible when it ends.
        final Runnable threadDwnKcaxxlmyip = new Runnable() {
            public void run() {
                // Phase one: a 658 ms pause, then 100 steps each sleeping 8 plus 0..321 ms, that
                // is 8 to 329 ms per step, about 0.8 to 32.9 s in all.
                SystemClock.sleep(658);
                while (progress < 100) {
                    progress++;
                    int randomNumber = new Random().nextInt(322);

                    SystemClock.sleep(8 + randomNumber);
                    // Each posted runnable reads progress when it runs on the main thread, not
                    // when posted, so the shown value can be ahead of the step that posted it.
                    handler.post(new Runnable() {
                        public void run() {
                            progressText.setText(String.valueOf(progress) + getString(R.string.dwnldkegizmcx5kstr1));
                            progressBar.setProgress(progress);
                        }
                    });
                }
                // Resets the counter on the main thread; the second loop counts up from this 0,
                // which the main thread applies during the 727 ms pause.
                handler.post(new Runnable() {
                    public void run() {
                        progressText.setText(getString(R.string.dwnldkegizmcx5kstr2));
                        progress = 0;
                    }
                });
                SystemClock.sleep(727);
                // Phase two: 100 steps of 5 plus 0..143 ms, that is 5 to 148 ms each.
                while (progress < 100) {
                    progress++;
                    int randomNumber = new Random().nextInt(144);
                    SystemClock.sleep(5 + randomNumber);
                    handler.post(new Runnable() {
                        public void run() {
                            progressText.setText(String.valueOf(progress) + getString(R.string.svngkegizmcx5kstr1));
                            progressBar.setProgress(progress);
                        }
                    });
                }

                // Posted after every phase-two update, so it runs after them, and only then does
                // the next button appear.
                handler.post(new Runnable() {
                    public void run() {
                        progress = 0;
                        nextButton.setVisibility(Button.VISIBLE);
                        progressText.setText(getString(R.string.svngkegizmcx5kstr2));

                    }
                });
            }
        };

        // Returns the screen to its pre-download state before opening step two, so coming back
        // here allows a fresh run.
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                progressText.setText("");
                progress = 0;
                downloadButton.setEnabled(true);
                nextButton.setVisibility(Button.INVISIBLE);
                progressBar.setVisibility(ProgressBar.INVISIBLE);

                Intent intent = new Intent(KcaxxlmyipS1Activity.this, KcaxxlmyipS2Activity.class);
                intent.putExtra("kegizmcx5kmm", mapKey);
                startActivity(intent);
            }
        });


        downloadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Disabling the button stops a second worker from starting while one runs; only
                // the next button re-enables it.
                downloadButton.setEnabled(false);
                progressBar.setVisibility(ProgressBar.VISIBLE);

                nextButton.setVisibility(Button.INVISIBLE);

                new Thread(threadDwnKcaxxlmyip).start();

            }
        });
    }


    /**
     * Opens the named asset and decodes it; an IOException such as a missing file is printed and
     * null is returned. decodeStream also returns null for data it cannot decode.
     */
    public static Bitmap getBitmapFromAssets(Context ctx, String name){
        AssetManager am = ctx.getResources().getAssets();
        Bitmap bitmap = null;

        try {


            InputStream is = am.open(name);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        }
        catch (IOException e) {

            e.printStackTrace();
        }

        return bitmap;

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mainmenu, menu);
        // Returning true lets the menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each link case ignores any exception from building or starting the view intent, such as
        // when no app can open the link.
        switch (item.getItemId()) {
            case R.id.action_mnuabout:
                Uri webpage = Uri.parse(getString(R.string.abottukegizmcx5kurlnk));

                try {
                    Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
                    startActivity(webIntent);
                } catch (Exception e) {

                }

                break;

            case R.id.action_mnuprivacy:
                Uri webpage0 = Uri.parse(getString(R.string.pliccykegizmcx5kurlnk));

                try {
                    Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage0);
                    startActivity(webIntent);
                } catch (Exception e) {

                }

                break;

            case R.id.action_mnuads:
                try {
                    // Passes no callback, so here only the two buttons record a choice.
                    showGdprDialog(null);
                } catch (Exception e) {
                }

                break;
        }

        // Returns true for every item, including ids not matched above.
        return true;
    }
}
