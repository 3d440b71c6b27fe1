/*
 * Stand-in for the Five SDK, an ad service that no registry here serves. It makes no network call
 * and keeps only whether it was initialized.
 */
package com.five_corp.ad;

import android.app.Activity;

public class FiveAd {
    private static FiveAdConfig sConfig;

    public static void initialize(Activity activity, FiveAdConfig config) {
        if (sConfig == null) {
            sConfig = config;
        }
    }

    public static boolean isInitialized() {
        return sConfig != null;
    }

    public static int getSdkVersion() {
        return 1;
    }
}
