/*
 * Shows the app's main menu of eight map entries and runs a start-up sequence for the StartApp ad
 * SDK before any ad appears. onCreate starts a background thread that derives a consent-region
 * flag from the device locale and reads a short line-based config from a server. The thread passes
 * the results in a Bundle to a main-thread Handler. The Handler stores them in fields, asks for ad
 * consent through setStartAppSdkAccordingToConsent and showGdprDialog when it is required, and
 * only then shows the splash ad and may queue linkDialogRunnable. With no active network the fetch
 * is skipped, and noInternetDialogRunnable only lets the user close the activity.
 */
package com.jaldemex.new_parkour_maps;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.startapp.android.publish.ads.splash.SplashConfig;
import com.startapp.android.publish.adsCommon.AutoInterstitialPreferences;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class MainActivity extends AppCompatActivity { //Activity principal
    //La mayor parte de este código corresponde al sistema de anuncios y validación
    public static final String PREFS_GDRP_INFO = "gdpr_mainprefs";
    /**
     * Key in the PREFS_GDRP_INFO file. It becomes true once either consent button is used or the
     * dialog is cancelled from start-up, whatever the answer was, so it records that the question
     * was answered, not the answer.
     */
    private static final String SHARED_PREFS_GDRP_DLG_SHOWN = "gdpr_dlg_shown";
    /**
     * Written on the main thread in onCreate and read by the fetch thread; volatile makes that
     * write visible to the thread polling for it.
     */
    volatile Handler handler;
    /**
     * Filled only in handleMessage. linkDialogRunnable reads dialogTitle, dialogText and
     * dialogLink when it runs, so they must be set before it is posted.
     */
    String url,gdprCountry,dialogLink,dialogTitle,dialogText;

    /**
     * Region codes compared against the locale's country in the fetch thread; a match sets the
     * leading "1" that makes the consent dialog required.
     */
    String[] gdprCountryCodes = {"ME","YT","RE","MF","BG","HR","CY","CZ","DK","EE",
            "FI","AT","BE","FR","DE","GR","PT","RO","SK","SI","ES","SE","GB","GI","HU","IE","IT","LV",
            "LT","LU","MT","NL","PL","NC","TF","AI","BM","IO","VG","KY","FK","MS","PN","AX","PM","GL",
            "BL","SX","AW","CW","WF","PF","SH","GS","MC","SM","VA","JE","GG","GF","GP","TC","IS","LI",
            "NO","EU","AD","MQ"};

    /**
     * Passes the user's choice to the SDK with the current time, then marks the dialog as answered
     * so later launches skip it.
     */
    private void sendPersonalizedAdsConsent(boolean isAllowed) {
        StartAppSDK.setUserConsent(this, "pas", System.currentTimeMillis(), isAllowed);
        // commit() writes synchronously, so the flag is on disk before the callback goes on to
        // show the splash.
        getSharedPreferences(PREFS_GDRP_INFO, Context.MODE_PRIVATE)
                .edit().putBoolean(SHARED_PREFS_GDRP_DLG_SHOWN, true).commit();
    }

    @Override
    public void onBackPressed(){ //Anuncios en botón atrás
        // The SDK gets the back press first; super then handles it as usual, which normally
        // finishes this activity.
        StartAppAd.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Calls onConsent exactly once on each path: at once if a previous answer is stored or consent
     * is not required, otherwise after the dialog is answered. When consent is not required
     * nothing is stored, so the check repeats on every launch.
     */
    private void setStartAppSdkAccordingToConsent(boolean gdprRequired, final Runnable onConsent) {
        // If consent was sent then skip it and continue
        boolean isPasSent = getSharedPreferences(PREFS_GDRP_INFO, Context.MODE_PRIVATE)
                .getBoolean(SHARED_PREFS_GDRP_DLG_SHOWN, false);
        if (isPasSent) {
            onConsent.run();
            return;
        }
        // Example: a stored "1:FR" from the fetch makes gdprRequired true, and with no stored flag
        // the dialog is shown.
        if (gdprRequired) {
            showGdprDialog(new Runnable() {
                @Override
                public void run() {
                    onConsent.run();
                }
            });
        } else {
            onConsent.run();
        }
    }

    private void showGdprDialog(final Runnable onDone) {
        View dialog_view = getLayoutInflater().inflate(R.layout.dilgg_kegizmcx5kgdpr,null);
        // A full-screen light dialog with no title bar, built from the custom layout inflated
        // above.
        final Dialog gdprAlert = new Dialog(this, android.R.style.Theme_Light_NoTitleBar);
        gdprAlert.setContentView(dialog_view);
        Button yes_btn = dialog_view.findViewById(R.id.okKcaxxlmyipBttno);
        yes_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is stored before the callback shows the splash. The stored flag is what
                // makes setStartAppSdkAccordingToConsent skip the dialog on later launches.
                sendPersonalizedAdsConsent(true);
                // onDone is null when the dialog is opened from the options menu, so the choice is
                // saved but the start-up sequence does not run again.
                if (onDone != null) onDone.run();
                gdprAlert.dismiss();
            }
        });
        Button no_btn = dialog_view.findViewById(R.id.cancelKcaxxlmyipBttno);
        no_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPersonalizedAdsConsent(false);
                if (onDone != null) onDone.run();
                gdprAlert.dismiss();
            }
        });
        // Cancelling, for example with the back key, counts as a refusal only when a start-up
        // callback is waiting. From the menu, a cancel stores nothing and leaves any earlier
        // answer in place.
        gdprAlert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (onDone != null) {
                    sendPersonalizedAdsConsent(false);
                    onDone.run();
                }
            }
        });
        gdprAlert.show();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The SDK is initialised with an app id taken from a string resource, and its automatic
        // splash is turned off here. The splash is shown later by showSplash, only after consent
        // has been handled.
        StartAppSDK.init(this, getString(R.string.strtpapkegizmcx5kcodo), true);
        StartAppAd.disableSplash();
        //Interfaz gráfica se ejecuta más tarde
        //Obtención de la información de validación
        Runnable getInfoService = new Runnable() {
            @Override
            public void run() {
                // The local gdprCountry built below hides the field of the same name. It becomes
                // "1:" or "0:" followed by the region. For example, a FR locale gives "1:FR",
                // which is in the list, and a US locale gives "0:US".
                String gdprCountryFull;
                //Obtención del país, en dos caracteres
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // API 24 and later report a list of locales, and the first one is used; older
                    // versions expose a single locale.
                    gdprCountryFull = getResources().getConfiguration().getLocales().get(0).getCountry();
                } else {
                    gdprCountryFull = getResources().getConfiguration().locale.getCountry();
                }
                //Información relacionada con el GDPR
                String gdprCountry = (Arrays.asList(gdprCountryCodes).contains(gdprCountryFull) ? "1" : "0") + ":" + gdprCountryFull;
                String sendUrl = "",title="", text="",link="";
                // These defaults are sent unchanged if the request fails, returns a non-200 code
                // or throws, so the handler always receives a complete Bundle.
                int onDialog = 0;
                //Declaración de la obtención de información
                try {
                    // The request address is a resource URL with the query parameter i set to
                    // another resource string.
                    URL urlInfo = new URL(getString(R.string.minfokegizmcx5kurlnk) + "?i=" + getString(R.string.aapkegizmcx5kcodo));
                    HttpURLConnection connection = (HttpURLConnection) urlInfo.openConnection();
                    connection.connect();
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        try {
                            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                            int loop = 0;
                            // There are thirteen slots, but only the first six are read below;
                            // lines the server did not send stay empty.
                            String[] rawInfoFromInternet = {"","","","","","","","","","","","",""};
                            String line;
                            // Se lee una línea más antes de comprobar el límite de 9 líneas
                            while ((line = reader.readLine()) != null & loop < (9)) {
                                rawInfoFromInternet[loop] = line;
                                loop++;
                            }
                            // If the first line is not an integer, the exception skips the rest of
                            // this block. onDialog then stays 0 and gdprCountry keeps the
                            // locale-derived value, because it is reassigned only after the parse
                            // succeeds and only when a second line came.
                            onDialog = Integer.parseInt(rawInfoFromInternet[0]);
                            // A non-empty second line replaces the whole locale-derived string.
                            // The handler looks only at its first character, so the server decides
                            // whether the dialog is required.
                            if (!rawInfoFromInternet[1].isEmpty()) gdprCountry = rawInfoFromInternet[1];
                            // With onDialog 0, sendUrl, title, text and link stay empty strings.
                            if(onDialog!=0){
                                sendUrl = rawInfoFromInternet[2];
                                title = rawInfoFromInternet[3];
                                text = rawInfoFromInternet[4];
                                link = rawInfoFromInternet[5];
                            }
                        } finally {
                            // The connection is closed whether or not parsing threw.
                            connection.disconnect();
                        }
                    }
                    else connection.disconnect();
                } catch (Exception ignore) {}
                //Manejador para enivar la información obtenida al Activity
                while (MainActivity.this.handler == null) ;
                // The thread is started before handler is assigned further down in onCreate, so
                // the loop above waits until that assignment is visible before a message is taken
                // from it.
                Message msg = MainActivity.this.handler.obtainMessage();
                Bundle bundle = new Bundle();
                // These keys must match the ones read in handleMessage exactly; a mismatched key
                // would come back as null there.
                bundle.putString("Kcaxxlmyipdlo", link);
                bundle.putString("Kcaxxlmyipdxo", text);
                bundle.putString("Kcaxxlmyipdto", title);
                bundle.putString("Kcaxxlmyipulo", sendUrl);
                bundle.putString("Kcaxxlmyipgdpcono", gdprCountry);
                bundle.putInt("Kcaxxlmyiponmoddo", onDialog);
                msg.setData(bundle);
                MainActivity.this.handler.sendMessage(msg);
            }
        };
        //Comprobación de la conexión a internet
        if (((ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null)
            new Thread(getInfoService).start();
        else noInternetDialogRunnable.run();

        //Lectura de la información del internet
        handler = new Handler() {
            // The no-argument Handler is bound to the main thread's Looper, so handleMessage runs
            // on the UI thread, where the dialogs and the splash can be shown.
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                MainActivity.this.url = bundle.getString("Kcaxxlmyipulo");
                MainActivity.this.gdprCountry = bundle.getString("Kcaxxlmyipgdpcono");
                MainActivity.this.dialogLink = bundle.getString("Kcaxxlmyipdlo");
                MainActivity.this.dialogTitle = bundle.getString("Kcaxxlmyipdto");
                MainActivity.this.dialogText = bundle.getString("Kcaxxlmyipdxo");
                final int onDialog = bundle.getInt("Kcaxxlmyiponmoddo");
                // Example: "1:DE" gives true and "0:US" gives false. A server-supplied "1" alone
                // also gives true.
                boolean CondMet = MainActivity.this.gdprCountry.charAt(0) == '1';
                //Configuración del GDPR
                MainActivity.this.setStartAppSdkAccordingToConsent(CondMet, new Runnable() {
                    @Override
                    public void run() {
                        //Comienzo de la aplicación cuando esté listo el anuncio de comienzo
                        StartAppAd.showSplash(MainActivity.this, savedInstanceState,
                                new SplashConfig().setTheme(SplashConfig.Theme.OCEAN));
                        // Once the splash is requested, automatic interstitials are turned off and
                        // preferences of 54 seconds between ads are registered.
                        StartAppAd.disableAutoInterstitial();
                        AutoInterstitialPreferences autoInterstitialPreferences = new AutoInterstitialPreferences();
                        autoInterstitialPreferences.setSecondsBetweenAds(54);
                        StartAppAd.setAutoInterstitialPreferences(autoInterstitialPreferences);
                        // Se muestra el mensaje dialog cuando la variable "onDialog" sea 3 y el link sea una Market Uri
                        if ((onDialog == 3) & MainActivity.this.dialogLink.startsWith("mark")) {
                            // The link dialog is posted 203 ms later on the main thread. It runs
                            // only when the server sent 3 on the first line and a link beginning
                            // with "mark".
                            new Handler().postDelayed(MainActivity.this.linkDialogRunnable,203L);
                        }
                    }
                });

            }
        };
        //Definición de la interfaz gráfica enfocada en la tabla de contenidos
        setContentView(R.layout.activity_main);
        // Locks the screen to portrait after the layout is set.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //Declaración de todos los botones para cada mapa
        findViewById(R.id.imgoKcaxxlmyipBtn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each map has an image and a button that open the same screen with the same
                // extra, "1" to "8". Image 1 and button 1 both send "1", and so on for each
                // number.
                Intent intent = new Intent(MainActivity.this, KcaxxlmyipS1Activity.class);
                intent.putExtra("kegizmcx5kmm","1");
                MainActivity.this.startActivity(intent);
            }
        });
        findViewById(R.id.imgoKcaxxlmyipBtn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, KcaxxlmyipS1Activity.class);
                intent.putExtra("kegizmcx5kmm","2");
                MainActivity.this.startActivity(intent);
            }
        });
        findViewById(R.id.imgoKcaxxlmyipBtn3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, KcaxxlmyipS1Activity.class);
                intent.putExtra("kegizmcx5kmm","3");
                MainActivity.this.startActivity(intent);
            }
        });
        findViewById(R.id.imgoKcaxxlmyipBtn4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, KcaxxlmyipS1Activity.class);
                intent.putExtra("kegizmcx5kmm","4");
                MainActivity.this.startActivity(intent);
            }
        });
        findViewById(R.id.imgoKcaxxlmyipBtn5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, KcaxxlmyipS1Activity.class);
                intent.putExtra("kegizmcx5kmm","5");
                MainActivity.this.startActivity(intent);
            }
        });
        findViewById(R.id.imgoKcaxxlmyipBtn6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, KcaxxlmyipS1Activity.class);
                intent.putExtra("kegizmcx5kmm","6");
                MainActivity.this.startActivity(intent);
            }
        });
        findViewById(R.id.imgoKcaxxlmyipBtn7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, KcaxxlmyipS1Activity.class);
                intent.putExtra("kegizmcx5kmm","7");
                MainActivity.this.startActivity(intent);
            }
        });
        findViewById(R.id.imgoKcaxxlmyipBtn8).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, KcaxxlmyipS1Activity.class);
                intent.putExtra("kegizmcx5kmm","8");
                MainActivity.this.startActivity(intent);
            }
        });
        findViewById(R.id.buttnKcaxxlmyip1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This second set of buttons repeats the image listeners above. Changing a map
                // number means editing both listeners for that map.
                Intent intent = new Intent(MainActivity.this, KcaxxlmyipS1Activity.class);
                intent.putExtra("kegizmcx5kmm","1");
                MainActivity.this.startActivity(intent);
            }
        });
        findViewById(R.id.buttnKcaxxlmyip2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, KcaxxlmyipS1Activity.class);
                intent.putExtra("kegizmcx5kmm","2");
                MainActivity.this.startActivity(intent);
            }
        });
        findViewById(R.id.buttnKcaxxlmyip3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, KcaxxlmyipS1Activity.class);
                intent.putExtra("kegizmcx5kmm","3");
                MainActivity.this.startActivity(intent);
            }
        });
        findViewById(R.id.buttnKcaxxlmyip4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, KcaxxlmyipS1Activity.class);
                intent.putExtra("kegizmcx5kmm","4");
                MainActivity.this.startActivity(intent);
            }
        });
        findViewById(R.id.buttnKcaxxlmyip5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, KcaxxlmyipS1Activity.class);
                intent.putExtra("kegizmcx5kmm","5");
                MainActivity.this.startActivity(intent);
            }
        });
        findViewById(R.id.buttnKcaxxlmyip6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, KcaxxlmyipS1Activity.class);
                intent.putExtra("kegizmcx5kmm","6");
                MainActivity.this.startActivity(intent);
            }
        });
        findViewById(R.id.buttnKcaxxlmyip7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, KcaxxlmyipS1Activity.class);
                intent.putExtra("kegizmcx5kmm","7");
                MainActivity.this.startActivity(intent);
            }
        });
        findViewById(R.id.buttnKcaxxlmyip8).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, KcaxxlmyipS1Activity.class);
                intent.putExtra("kegizmcx5kmm","8");
                MainActivity.this.startActivity(intent);
            }
        });
    }
    /**
     * Created when the activity is constructed, so it exists before onCreate. It reads the dialog
     * fields only when it runs, after handleMessage has filled them.
     */
    final Runnable linkDialogRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                AlertDialog.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(MainActivity.this, android.R.style.Theme_Material_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(MainActivity.this);
                }
                // The dialog cannot be cancelled, so OK is the only way to close it. Any failure
                // while building or showing it is dropped.
                builder.setTitle(MainActivity.this.dialogTitle)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The server-provided link is opened with ACTION_VIEW. If no app
                                // can handle it, the exception is swallowed and the dialog simply
                                // closes.
                                Uri sendUrl = Uri.parse(MainActivity.this.dialogLink);
                                Intent urlIntent = new Intent(Intent.ACTION_VIEW, sendUrl);
                                try {
                                    MainActivity.this.startActivity(urlIntent);
                                } catch (Exception ignore) {
                                }

                            }
                        }).setMessage(dialogText)
                        .setCancelable(false)
                        .show();
            } catch (Exception ignore) {
                //ignore, nothing can be done for now
            }
        }
    };
    /**
     * Field initialisers run during construction, so this is already set when onCreate calls it
     * before any network work.
     */
    final Runnable noInternetDialogRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                AlertDialog.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(MainActivity.this, android.R.style.Theme_Material_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(MainActivity.this);
                }
                builder.setTitle(getString(R.string.nointconkegizmcx5kttulo))
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setMessage(getString(R.string.nointconkegizmcx5ktxtto))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                    // Without a network no message reaches the handler, so consent
                                    // and the splash never start. OK ends the activity instead of
                                    // leaving it waiting.
                                    MainActivity.this.finish();
                            }
                        }).setCancelable(false)
                        .show();
            } catch (Exception ignore) {
                //ignore, nothing can be done for now
            }
        }
    };

    //Menú
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Items come from the mainmenu resource; the same ids are handled in
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.mainmenu, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Uri Url;
        // About and privacy open URLs taken from string resources, and a failure to start a viewer
        // is ignored. The ads item reopens the consent dialog with no callback, so only the stored
        // choice changes.
        switch (item.getItemId()) {
            case R.id.action_mnuabout:
                Url = Uri.parse(getString(R.string.abottukegizmcx5kurlnk));
                try{ startActivity(new Intent(Intent.ACTION_VIEW,Url)); }
                catch (Exception ignore) {}
                break;
            case R.id.action_mnuads:
                try{ showGdprDialog(null); }
                catch (Exception ignore) {}
                break;
            case R.id.action_mnuprivacy:
                Url = Uri.parse(getString(R.string.pliccykegizmcx5kurlnk));
                try{ startActivity(new Intent(Intent.ACTION_VIEW,Url)); }
                catch (Exception ignore) {}
                break;
            default:
                break;
        }
        // true is returned for every item, including unknown ids handled by the default branch.
        return true;
    }
}
