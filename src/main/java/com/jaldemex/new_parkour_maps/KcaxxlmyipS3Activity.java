/*
 * Shows a portrait screen with a map preview image loaded from the app's assets, and a button that
 * runs a timed count from 0 to 100 on a background thread. Each step is posted to the UI through a
 * shared Handler, and a result text is revealed at the end. The map key comes from the launching
 * Intent and, together with the Step field, picks the asset file. An options menu either opens one
 * of two web pages taken from string resources or shows a consent dialog. Each dialog button
 * records the choice with the StartApp SDK and marks the dialog as shown in private
 * SharedPreferences.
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

import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class KcaxxlmyipS3Activity extends AppCompatActivity {
    /**
     * Step is joined into the asset path as text, so "1" followed by a key "7" gives a file name
     * ending in "17.jpg".
     */
    String Step = "1";
    private ProgressBar progressBar;
    /**
     * Written by the worker thread and read by the posted UI runnables; it is reset to 0 on the UI
     * thread once the count finishes.
     */
    private int progress = 0;
    private TextView txtKcaxxlmyipItogo;
    private TextView progressText;
    /**
     * Created when the activity is constructed on the main thread, so everything posted to it runs
     * on the UI thread, the only thread allowed to touch the views.
     */
    private Handler handler = new Handler();
    private Button downloadButton;
    String mapKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kegizmcx5ks3);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        final Intent intent = getIntent();
        // This is null if the extra is absent, and string concatenation then puts the text "null"
        // into the asset name.
        mapKey = intent.getStringExtra("kegizmcx5kmm");

        ImageView imageView = findViewById(R.id.imgViKcaxxlmyipBig);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setAdjustViewBounds(true);


        // getBitmapFromAssets returns null when the file cannot be opened, and
        // setImageBitmap(null) leaves the view empty.
        imageView.setImageBitmap(getBitmapFromAssets(this,( "Kcaxxlmyip/szgflse48" + Step + mapKey+ ".jpg")));

        downloadButton = findViewById(R.id.dwnKcaxxlmyipbtton);
        progressBar = findViewById(R.id.progrKcaxxlmyipBaro);
        progressText = findViewById(R.id.txtKcaxxlmyipProggro);
        txtKcaxxlmyipItogo = findViewById(R.id.txtKcaxxlmyipItogo);


        // Simulated progress: counts to 100 with random delays, then shows the result text
        Runnable runnable_Kcaxxlmyip = new Runnable() {
            @Override
            public void run(){
                // Opening pause of 703 ms; this sleep and the ones in the loop run off the UI
                // thread, so the screen stays responsive.
                SystemClock.sleep(703);
                while (progress < 100){

                    progress++;
                    // nextInt(145) yields 0 to 144, so each step waits 4 to 148 ms, and 100 steps
                    // take roughly 0.4 to 14.8 seconds on top of the opening pause.
                    int random_time = new Random().nextInt(145) + 4;
                    SystemClock.sleep(random_time);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            progressText.setText(String.valueOf(progress)+ getString(R.string.actvkegizmcx5kstr1));
                            progressBar.setProgress(progress);
                        }
                    });
                }


                // Posted after the loop ends, so it queues behind every step update and runs last.
                handler.post(new Runnable() {
                    @Override
                    public void run(){

                        // The reset lets a later run count from zero again.
                        progress = 0;
                        progressText.setText(getString(R.string.actvkegizmcx5kstr2));
                        txtKcaxxlmyipItogo.setVisibility(View.VISIBLE);



                    }
                });
            }
        };


        downloadButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // Disabling the button stops a second click from starting another thread on the
                // same progress counter.
                downloadButton.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
                new Thread(runnable_Kcaxxlmyip).start();
            }
        });



    }
    /**
     * Opens the named asset, decodes it and closes the stream. On IOException it logs the stack
     * trace and returns null instead of throwing.
     */
    public static Bitmap getBitmapFromAssets(Context context, String name) {

        AssetManager asset_Kcaxxlmyip = context.getResources().getAssets();

        Bitmap bitmap = null; InputStream strm;
        try {
            strm = asset_Kcaxxlmyip.open(name);
            bitmap = BitmapFactory.decodeStream(strm);
            strm.close();

        } catch (IOException e) {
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
        // Every item, handled or not, returns true, which marks the menu event as consumed.
        switch(item.getItemId()) {
            case R.id.action_mnuabout:
                Uri webpage_aboutKcaxxlmyip = Uri.parse(getString(R.string.abottukegizmcx5kurlnk));
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage_aboutKcaxxlmyip);
                // If no app can handle ACTION_VIEW for the URL, the exception is swallowed and the
                // tap does nothing.
                try{
                    startActivity(intent);
                }
                catch(Exception e){
                }
                break;

            case R.id.action_mnuprivacy:
                Uri webpage_privacyKcaxxlmyip = Uri.parse(getString(R.string.pliccykegizmcx5kurlnk));
                Intent intent2 = new Intent(Intent.ACTION_VIEW, webpage_privacyKcaxxlmyip);
                try{
                    startActivity(intent2);
                }
                catch(Exception e){
                }
                break;

            case R.id.action_mnuads:
                try {
                    // With a null callback, the buttons only record consent and dismiss the
                    // dialog, and cancelling the dialog stores nothing.
                    showGdprDialog(null);
                } catch (Exception e) {

                }
                break;


        }
        return true;
    }


    /**
     * Public name of the preferences file, so other classes can read the shown flag.
     */
    public static final String PREFS_GDRP_INFO = "gdpr_mainprefs";
    private static final String SHARED_PREFS_GDRP_DLG_SHOWN = "gdpr_dlg_shown";

    private void sendPersonalizedAdsConsent(boolean consent){
        // Records consent type "pas", using the current time as its timestamp, with the user's yes
        // or no.
        StartAppSDK.setUserConsent(this, "pas", System.currentTimeMillis(), consent);
        SharedPreferences prefs_Kcaxxlmyip = getSharedPreferences(PREFS_GDRP_INFO, MODE_PRIVATE);
        // The flag is set to true whichever button was pressed; commit writes synchronously before
        // returning.
        prefs_Kcaxxlmyip.edit().putBoolean(SHARED_PREFS_GDRP_DLG_SHOWN, true).commit();
    }


    private void showGdprDialog(final Runnable callback) {

        final LayoutInflater inflaterKcaxxlmyip = getLayoutInflater();
        View viewKcaxxlmyip = inflaterKcaxxlmyip.inflate(R.layout.dilgg_kegizmcx5kgdpr, null);


        final Dialog gdprAlert = new Dialog(this, android.R.style.Theme_Light_NoTitleBar);
        gdprAlert.setContentView(viewKcaxxlmyip);

        final Button okKcaxxlmyipBttno = viewKcaxxlmyip.findViewById(R.id.okKcaxxlmyipBttno);
        okKcaxxlmyipBttno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any callback runs before the consent is recorded and before the dialog closes.
                if (callback != null) callback.run();

                sendPersonalizedAdsConsent(true); // personalized ads
                gdprAlert.dismiss();
            }
        });

        Button cancelKcaxxlmyipBttno = viewKcaxxlmyip.findViewById(R.id.cancelKcaxxlmyipBttno);
        cancelKcaxxlmyipBttno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) callback.run();

                sendPersonalizedAdsConsent(false); // non-personalized ads
                gdprAlert.dismiss();
            }
        });

        gdprAlert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Only when a callback was given does cancelling run it and record
                // non-personalized consent.
                if (callback != null) {
                    callback.run();
                    sendPersonalizedAdsConsent(false); // non-personalized ads
                }
            }
        });

        gdprAlert.show();

    }

    }
