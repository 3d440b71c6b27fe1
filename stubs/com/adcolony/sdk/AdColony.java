/*
 * Stand-in for the AdColony SDK, an ad service that no registry here serves. It makes no network
 * call: it fills a request for a zone that was configured, and refuses any other.
 */
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;

public class AdColony {
    private static AdColonyAppOptions sAppOptions = new AdColonyAppOptions();
    private static String sAppId;
    private static List<String> sZoneIds;
    private static AdColonyRewardListener sRewardListener;

    /**
     * This is fixed text, unlike AdColony, which returns its SDK version.
     */
    public static String getSDKVersion() {
        return "stand-in";
    }

    /**
     * Succeeds for a non-empty app id. Once configured, another app id is refused.
     */
    public static boolean configure(Activity activity, AdColonyAppOptions appOptions, String appId, String... zoneIds) {
        if (appId == null || appId.isEmpty() || (sAppId != null && !sAppId.equals(appId))) {
            return false;
        }
        sAppId = appId;
        sZoneIds = Arrays.asList(zoneIds);
        sAppOptions = appOptions;
        sAppOptions.options.put("app_id", appId);
        return true;
    }

    public static AdColonyAppOptions getAppOptions() {
        return sAppOptions;
    }

    public static AdColonyRewardListener getRewardListener() {
        return sRewardListener;
    }

    public static boolean setRewardListener(AdColonyRewardListener listener) {
        sRewardListener = listener;
        return true;
    }

    /**
     * Returns false before configure. Otherwise the answer comes later, on the main looper.
     */
    public static boolean requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener, AdColonyAdOptions options) {
        if (sAppId == null) {
            return false;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (sZoneIds.contains(zoneId)) {
                    listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener));
                } else {
                    listener.onRequestNotFilled(new AdColonyZone(zoneId));
                }
            }
        });
        return true;
    }
}
