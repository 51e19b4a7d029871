/*
 * Shows step two of the same flow: the image name is built from Step 2 and the map key passed on
 * by step one. The button runs a two-phase simulated progress on a worker thread with its own
 * timings and texts, and the next button forwards the key to the step-three screen. The menu and
 * consent dialog work as in step one. This screen shows no rate dialog and lets StartApp handle
 * the back key before the normal back behavior.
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

import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class KcaxxlmyipS2Activity extends AppCompatActivity {
    /**
     * Key from the extra set by step one; null if the extra is absent.
     */
    String mapKey;

    public static final String PREFS_GDRP_INFO = "gdpr_mainprefs";

    private static final String SHARED_PREFS_GDRP_DLG_SHOWN = "gdpr_dlg_shown";

    /**
     * Records the choice with StartApp and the current time, then synchronously sets the
     * dialog-shown flag.
     */
    private void sendPersonalizedAdsConsent(boolean agree) {
        StartAppSDK.setUserConsent(this, "pas", System.currentTimeMillis(), agree);
        SharedPreferences pref = getSharedPreferences(PREFS_GDRP_INFO, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(SHARED_PREFS_GDRP_DLG_SHOWN, true);
        editor.commit();
    }

    /**
     * StartApp sees the back press first; super then finishes the screen as usual.
     */
    @Override
    public void onBackPressed()
    {
        StartAppAd.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Ok records consent, cancel records refusal, and both run the optional callback and dismiss;
     * a back-press cancel records refusal only when a callback exists.
     */
    private void showGdprDialog(final Runnable onAgreementReceived) {
        final LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dilgg_kegizmcx5kgdpr, null);

        final Dialog gdprAlert = new Dialog(this, android.R.style.Theme_Light_NoTitleBar);
        gdprAlert.setContentView(dialogLayout);

        dialogLayout.findViewById(R.id.okKcaxxlmyipBttno).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (onAgreementReceived != null) {
                    onAgreementReceived.run();
                }

                sendPersonalizedAdsConsent(true); // Update StartApp

                gdprAlert.dismiss();
            }
        });

        dialogLayout.findViewById(R.id.cancelKcaxxlmyipBttno).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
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
     * With map key 7 the asset name ends in 27.jpg.
     */
    String Step  = "2";

    private ProgressBar progressBar;
    /**
     * Incremented by the worker thread, shown and reset to 0 on the main thread.
     */
    private int progress = 0;
    /**
     * Bound to the main thread because the activity is constructed there.
     */
    private Handler handler = new Handler();
    private TextView progressText;

    private Button downloadButton;
    private Button nextButton;





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_kegizmcx5ks2);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Intent intent = getIntent();
        mapKey = intent.getStringExtra("kegizmcx5kmm");

        ImageView imageView = findViewById(R.id.imgViKcaxxlmyipBig);

        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setAdjustViewBounds(true);

        // Returns null for a missing or undecodable asset, leaving the view empty.
        Bitmap bitmap = getBitmapFromAssets(this, "Kcaxxlmyip/szgflse48" + Step + mapKey + ".jpg");

        imageView.setImageBitmap(bitmap);

        downloadButton = findViewById(R.id.dwnKcaxxlmyipbtton);

        nextButton = findViewById(R.id.nxtKcaxxlmyipstpbtton);

        // Shown only when the last posted update runs.
        nextButton.setVisibility(Button.INVISIBLE);

        progressBar = findViewById(R.id.progrKcaxxlmyipBaro);

        progressText = findViewById(R.id.txtKcaxxlmyipProggro);


        // Simulated two-phase progress; the next step becomes visible when it ends.
        final Runnable threadDwnKcaxxlmyip = new Runnable() {
            public void run() {
                // Phase one here: a 626 ms pause, then 100 steps of 8 plus 0..316 ms, that is 8 to
                // 324 ms each.
                SystemClock.sleep(626);
                while (progress < 100) {
                    progress++;
                    int randomNumber = new Random().nextInt(317);

                    SystemClock.sleep(8 + randomNumber);
                    // The value shown is read when the runnable runs, not when it is posted.
                    handler.post(new Runnable() {
                        public void run() {
                            progressText.setText(String.valueOf(progress) + getString(R.string.extrckegizmcx5kstr1));
                            progressBar.setProgress(progress);
                        }
                    });
                }
                // The second loop starts from this 0, which the main thread applies during the 705
                // ms pause.
                handler.post(new Runnable() {
                    public void run() {
                        progressText.setText(getString(R.string.extrckegizmcx5kstr2));
                        progress = 0;
                    }
                });
                SystemClock.sleep(705);
                // Phase two: steps of 5 plus 0..140 ms, that is 5 to 145 ms each.
                while (progress < 100) {
                    progress++;
                    int randomNumber = new Random().nextInt(141);
                    SystemClock.sleep(5 + randomNumber);
                    handler.post(new Runnable() {
                        public void run() {
                            progressText.setText(String.valueOf(progress) + getString(R.string.instlkegizmcx5kstr1));
                            progressBar.setProgress(progress);
                        }
                    });
                }

                // Queued after every earlier post, so it runs last and reveals the next button.
                handler.post(new Runnable() {
                    public void run() {
                        progress = 0;
                        nextButton.setVisibility(Button.VISIBLE);
                        progressText.setText(getString(R.string.instlkegizmcx5kstr2));

                    }
                });
            }
        };

        // Resets the screen so a return from step three can run again, then forwards the key.
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                progressText.setText("");
                progress = 0;
                downloadButton.setEnabled(true);
                nextButton.setVisibility(Button.INVISIBLE);
                progressBar.setVisibility(ProgressBar.INVISIBLE);

                Intent intent = new Intent(KcaxxlmyipS2Activity.this, KcaxxlmyipS3Activity.class);
                intent.putExtra("kegizmcx5kmm", mapKey);
                startActivity(intent);
            }
        });


        downloadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Disabled until the next button is pressed, so only one worker runs at a time.
                downloadButton.setEnabled(false);
                progressBar.setVisibility(ProgressBar.VISIBLE);

                nextButton.setVisibility(Button.INVISIBLE);

                new Thread(threadDwnKcaxxlmyip).start();

            }
        });
    }


    /**
     * Prints an IOException and returns null for it.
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
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Link failures, such as having no app to open the link, are ignored.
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
                    // With no callback, only the dialog buttons record a choice.
                    showGdprDialog(null);
                } catch(Exception e) {}

                break;
        }

        // Reports every item as handled.
        return true;
    }
}
