/*
 * Shares one Unity Ads listener across every placement in the process. mUnityAdsListener is the
 * listener given to UnityAds.initialize, and it forwards each event to the listener registered for
 * the event's placement id. Errors name no placement, so they go to every registered listener.
 * load sets debug mode, initializes Unity once and then either reports readiness at once or asks
 * Unity to load. show plays the ad when it is ready, and otherwise reports NOT_LOADED to that
 * placement's listener.
 */
package jp.lorlevik.mediation;

import android.app.Activity;

import androidx.annotation.VisibleForTesting;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide fan-out for Unity Ads. Unity takes a single listener, and this class routes its
 * events to per-placement listeners by placement id.
 */
class LorlevikRewardedVideoUnityAdsManager {

    /**
     * Created eagerly and shared by the whole process, so the listener map lives as long as the
     * process does.
     */
    private static final LorlevikRewardedVideoUnityAdsManager sInstance = new LorlevikRewardedVideoUnityAdsManager();

    interface UnityAdsManagerListener {
        void onUnityAdsReady(String placementId);

        void onUnityAdsStart(String placementId);

        void onUnityAdsFinish(String placementId, UnityAds.FinishState state);

        void onUnityAdsError(LorlevikRewardedVideoUnityAds.UnityAdsErrorExtend unityAdsError, String placementId);

        void onUnityAdsClick(String placementId);
    }

    /**
     * Keyed by placement id and holding one listener per id; entries are never removed.
     */
    private final Map<String, UnityAdsManagerListener> mListeners = new HashMap<>();

    /**
     * Visible to tests, so they can drive these callbacks directly.
     */
    @VisibleForTesting
    final IUnityAdsListener mUnityAdsListener = new IUnityAdsListener() {
        @Override
        public void onUnityAdsReady(String placementId) {
            // Events for a placement with no registered listener are dropped.
            if (mListeners.containsKey(placementId)) {
                mListeners.get(placementId).onUnityAdsReady(placementId);
            }
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            if (mListeners.containsKey(placementId)) {
                mListeners.get(placementId).onUnityAdsStart(placementId);
            }
        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState state) {
            if (mListeners.containsKey(placementId)) {
                mListeners.get(placementId).onUnityAdsFinish(placementId, state);
            }
        }

        /**
         * Unity names no placement for an error, so every registered listener gets it.
         */
        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
            // valueOf throws IllegalArgumentException when UnityAdsErrorExtend has no constant
            // with the Unity error's name; Unity's message is not passed on.
            final LorlevikRewardedVideoUnityAds.UnityAdsErrorExtend extend =
                    LorlevikRewardedVideoUnityAds.UnityAdsErrorExtend.valueOf(error.name());
            // The loop runs over a copy, so a listener that registers another during this call
            // does not cause a ConcurrentModificationException.
            for (UnityAdsManagerListener listener : new ArrayList<>(mListeners.values())) {
                // Listeners receive null as the placement id for these errors.
                listener.onUnityAdsError(extend, null);
            }
        }

        @Override
        public void onUnityAdsClick(String placementId) {
            if (mListeners.containsKey(placementId)) {
                mListeners.get(placementId).onUnityAdsClick(placementId);
            }
        }
    };

    static LorlevikRewardedVideoUnityAdsManager getInstance() {
        return sInstance;
    }

    private LorlevikRewardedVideoUnityAdsManager() {
    }

    /**
     * A later listener for the same placement id replaces the earlier one.
     */
    void addListener(String placementId, UnityAdsManagerListener listener) {
        mListeners.put(placementId, listener);
    }

    void load(String gameId, String placementId, boolean testMode, boolean debugMode, Activity activity) {
        // Applied on every load, so the debug flag of the most recent caller wins.
        UnityAds.setDebugMode(debugMode);
        // Unity Ads is initialized once per process, with the first game id that succeeds.
        if (!UnityAds.isInitialized()) {
            // Once Unity reports itself initialized, the gameId and testMode of later calls are
            // not used.
            UnityAds.initialize(activity, gameId, mUnityAdsListener, testMode);
        }
        // An already-ready placement is reported right away through the same dispatch, so the
        // placement's listener must be added before load or the event is dropped.
        if (UnityAds.isReady(placementId)) {
            mUnityAdsListener.onUnityAdsReady(placementId);
            return;
        }
        // The result comes back through mUnityAdsListener, the listener given to initialize.
        UnityAds.load(placementId);
    }

    void show(String placementId, Activity activity) {
        if (UnityAds.isReady(placementId)) {
            UnityAds.show(activity, placementId);
        } else if (mListeners.containsKey(placementId)) {
            // Unlike errors from Unity, this one names the placement.
            mListeners.get(placementId).onUnityAdsError(
                    LorlevikRewardedVideoUnityAds.UnityAdsErrorExtend.NOT_LOADED, placementId);
        }
    }

    String getSdkVersion() {
        return UnityAds.getVersion();
    }
}
