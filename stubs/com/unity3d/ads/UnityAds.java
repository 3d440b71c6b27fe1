/*
 * Stand-in for the Unity Ads SDK, an ad service that no registry here serves. It makes no network
 * call: once initialized with a game id, any placement it loads becomes ready, and a ready
 * placement plays once, to completion, with no video.
 */
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public final class UnityAds {
    public enum FinishState {
        ERROR,
        SKIPPED,
        COMPLETED
    }

    public enum UnityAdsError {
        INITIALIZE_FAILED,
        VIDEO_PLAYER_ERROR
    }

    private static IUnityAdsListener sListener;
    private static boolean sDebugMode;
    private static final Set<String> sReadyPlacements = new HashSet<>();

    private UnityAds() {
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Keeps the listener for a non-empty game id. An empty or null one is reported as an error.
     */
    public static void initialize(Activity activity, String gameId, final IUnityAdsListener listener, boolean testMode) {
        if (gameId == null || gameId.isEmpty()) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onUnityAdsError(UnityAdsError.INITIALIZE_FAILED, "No game id");
                }
            });
            return;
        }
        sListener = listener;
    }

    public static boolean isInitialized() {
        return sListener != null;
    }

    public static void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }

    public static void load(final String placementId) {
        if (sListener == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                sReadyPlacements.add(placementId);
                sListener.onUnityAdsReady(placementId);
            }
        });
    }

    public static boolean isReady(String placementId) {
        return sReadyPlacements.contains(placementId);
    }

    public static void show(Activity activity, String placementId) {
        if (!sReadyPlacements.remove(placementId)) {
            return;
        }
        // Both callbacks run at once, on the caller's thread, and no ad appears, unlike the real
        // SDK.
        sListener.onUnityAdsStart(placementId);
        sListener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
    }

    public static String getVersion() {
        return "stand-in";
    }
}
