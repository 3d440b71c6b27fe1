/*
 * Stand-in for the Tapjoy SDK, an ad service that no registry here serves. It makes no network
 * call: a non-empty SDK key connects, later, on the main looper.
 */
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Tapjoy {
    private static boolean sLimitedConnected;
    private static boolean sDebugEnabled;
    private static Activity sActivity;

    public static String getVersion() {
        // Gives a fixed string here, unlike the real SDK, which reports its own version.
        return "stand-in";
    }

    public static void setDebugEnabled(boolean enabled) {
        sDebugEnabled = enabled;
    }

    public static void setActivity(Activity activity) {
        sActivity = activity;
    }

    public static boolean isLimitedConnected() {
        return sLimitedConnected;
    }

    public static boolean limitedConnect(Context context, String sdkKey, final TJConnectListener listener) {
        if (sdkKey == null || sdkKey.isEmpty()) {
            return false;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sLimitedConnected = true;
                listener.onConnectSuccess();
            }
        });
        return true;
    }

    public static TJPlacement getLimitedPlacement(String placementName, TJPlacementListener listener) {
        return new TJPlacement(placementName, listener);
    }
}
