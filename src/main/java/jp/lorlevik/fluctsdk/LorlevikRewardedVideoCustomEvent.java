/*
 * Defines the contract each rewarded video adapter follows. The constructor keeps the test and
 * debug flags, the listener and the optional targeting in protected finals for subclasses to use.
 * A subclass supplies load, loadStatus, show, getSdkVersion and getName, and reports results
 * through the Listener callbacks. Each callback passes the reporting adapter, so a caller can tell
 * its adapters apart.
 */
package jp.lorlevik.fluctsdk;

import android.app.Activity;

import androidx.annotation.Nullable;

import java.util.Map;

import jp.lorlevik.fluctsdk.shared.AdnetworkStatus;

/**
 * Base of every rewarded video adapter. An adapter loads and shows one ad and reports what
 * happens to the caller's {@link Listener}.
 */
public abstract class LorlevikRewardedVideoCustomEvent {

    /**
     * Boxed Boolean, so it may be null; a subclass that unboxes a null value gets a
     * NullPointerException.
     */
    protected final Boolean mTestMode;
    protected final Boolean mDebugMode;
    protected final Listener mListener;
    /**
     * Null when the caller gave no targeting, so a subclass must check it before reading it.
     */
    @Nullable
    protected final LorlevikAdRequestTargeting mTargeting;
    /**
     * Starts as NOT_LOADED, and the base class never changes it; any update is left to subclasses.
     */
    protected AdnetworkStatus mAdnetworkStatus = AdnetworkStatus.NOT_LOADED;

    public LorlevikRewardedVideoCustomEvent(Map<String, String> params,
                                            Boolean testMode,
                                            Boolean debugMode,
                                            Listener listener,
                                            @Nullable LorlevikAdRequestTargeting targeting) {
        mTestMode = testMode;
        mDebugMode = debugMode;
        mListener = listener;
        mTargeting = targeting;
    }

    public abstract void load(Map<String, String> params, Activity activity);

    public abstract AdnetworkStatus loadStatus();

    public abstract void show(Activity activity);

    public abstract String getSdkVersion();

    public abstract String getName();

    /**
     * Each method receives the adapter that raised the event as its first argument.
     */
    public interface Listener {
        void onLoaded(LorlevikRewardedVideoCustomEvent customEvent);

        /**
         * The error code classifies the failure, and adnetworkError may be null.
         */
        void onFailedToLoad(LorlevikRewardedVideoCustomEvent customEvent,
                            LorlevikErrorCode errorCode,
                            @Nullable String adnetworkError);

        void onFailedToPlay(LorlevikRewardedVideoCustomEvent customEvent,
                            LorlevikErrorCode errorCode,
                            @Nullable String adnetworkError);

        void onOpened(LorlevikRewardedVideoCustomEvent customEvent);

        void onStarted(LorlevikRewardedVideoCustomEvent customEvent);

        void onShouledReward(LorlevikRewardedVideoCustomEvent customEvent);

        void onClosed(LorlevikRewardedVideoCustomEvent customEvent);

        void onClicked(LorlevikRewardedVideoCustomEvent customEvent);
    }
}
