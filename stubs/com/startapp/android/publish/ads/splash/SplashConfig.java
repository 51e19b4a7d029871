// Stand-in for the StartApp ad SDK's SplashConfig (an ad service, not served): no splash is shown.
package com.startapp.android.publish.ads.splash;

public class SplashConfig {
    public enum Theme { OCEAN }

    /**
     * The theme is ignored here, unlike StartApp's SplashConfig, which keeps it.
     */
    public SplashConfig setTheme(Theme theme) {
        return this;
    }
}
