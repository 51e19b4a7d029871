// Stand-in for the StartApp ad SDK's AutoInterstitialPreferences (an ad service, not served).
package com.startapp.android.publish.adsCommon;

public class AutoInterstitialPreferences {
    /**
     * The interval is ignored here, unlike StartApp, which spaces interstitials by it.
     */
    public AutoInterstitialPreferences setSecondsBetweenAds(int seconds) {
        return this;
    }
}
