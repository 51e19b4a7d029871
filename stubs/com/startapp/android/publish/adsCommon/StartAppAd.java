// Stand-in for the StartApp ad SDK's StartAppAd (an ad service, not served): it shows no ads.
package com.startapp.android.publish.adsCommon;

import android.app.Activity;
import android.os.Bundle;

import com.startapp.android.publish.ads.splash.SplashConfig;

public class StartAppAd {
    public static void onBackPressed(Activity activity) {
    }

    public static void disableSplash() {
    }

    /**
     * Empty here, so no splash appears, unlike StartApp's SDK, which shows one.
     */
    public static void showSplash(Activity activity, Bundle savedInstanceState, SplashConfig config) {
    }

    public static void enableAutoInterstitial() {
    }

    public static void disableAutoInterstitial() {
    }

    public static void setAutoInterstitialPreferences(AutoInterstitialPreferences preferences) {
    }
}
