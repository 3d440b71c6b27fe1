/*
 * Stand-in for the AppLovin SDK, an ad service that no registry here serves. It keeps the SDK key
 * that the ads it serves are checked against.
 */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    public static final String VERSION = "stand-in";

    private final String sdkKey;

    private AppLovinSdk(String sdkKey) {
        this.sdkKey = sdkKey;
    }

    public static AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        return new AppLovinSdk(sdkKey);
    }

    public String getSdkKey() {
        return sdkKey;
    }
}
