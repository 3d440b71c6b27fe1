/*
 * Adapts a Unity Ads placement to the rewarded video custom event contract, delegating load, show
 * and SDK version to the shared LorlevikRewardedVideoUnityAdsManager. The constructor writes the
 * consent metadata and registers a UnityAdsListenerExtend under this placement id. That inner
 * listener turns manager events into mListener calls and updates mAdnetworkStatus.
 * mIsInitialNotificationForAdapter lets only the first ready event, or the first non-playback
 * error, report the load result.
 */
package jp.lorlevik.mediation;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;

import java.util.Map;

import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.LorlevikRewardedVideoCustomEvent;
import jp.lorlevik.fluctsdk.shared.AdnetworkStatus;

@SuppressWarnings("unused")
public class LorlevikRewardedVideoUnityAds extends LorlevikRewardedVideoCustomEvent {

    // Unity Ads Mediation Adapter //

    // region: member vars

    private static final String NAME = "Unity Ads";

    private static final String GAME_ID_KEY = "game_id";

    private static final String PLACEMENT_ID_KEY = "placement_id";

    private final String mGameId;
    private final String mPlacementId;

    /**
     * True until the first load outcome is reported; after that, ready events and load errors are
     * no longer forwarded.
     */
    private Boolean mIsInitialNotificationForAdapter;

    /**
     * Factory for MetaData, injectable so tests can avoid the real Unity Ads object.
     */
    interface IDependency {
        @NonNull
        MetaData createMetadata(@NonNull Context context);
    }
    // endregion

    // region: error enum

    enum UnityAdsErrorExtend {
        NOT_INITIALIZED,
        INITIALIZE_FAILED,
        INVALID_ARGUMENT,
        VIDEO_PLAYER_ERROR,
        INIT_SANITY_CHECK_FAIL,
        AD_BLOCKER_DETECTED,
        FILE_IO_ERROR,
        DEVICE_ID_ERROR,
        SHOW_ERROR,
        INTERNAL_ERROR,
        NOT_LOADED,
        NO_ACTIVITY,
        NO_FILL
    }

    // endregion

    // region: constructor

    public LorlevikRewardedVideoUnityAds(
            Map<String, String> params,
            Activity activity,
            Boolean testMode,
            Boolean debugMode,
            Listener listener,
            @Nullable LorlevikAdRequestTargeting targeting) {
        this(
                params,
                activity,
                testMode,
                debugMode,
                listener,
                targeting,
                new IDependency() {
                    @NonNull
                    public MetaData createMetadata(@NonNull Context context) {
                        return new MetaData(context);
                    }
                });
    }

    LorlevikRewardedVideoUnityAds(
            Map<String, String> params,
            Activity activity,
            Boolean testMode,
            Boolean debugMode,
            Listener listener,
            @Nullable LorlevikAdRequestTargeting targeting,
            @NonNull IDependency dependency) {
        super(params, testMode, debugMode, listener, targeting);
        mGameId = params.get(GAME_ID_KEY);
        mPlacementId = params.get(PLACEMENT_ID_KEY);
        mIsInitialNotificationForAdapter = true;

        // Consent is set to false only for users under the age of consent; otherwise any stored
        // value is deleted. A null targeting counts as not under age.
        final boolean underAgeOfConsent = targeting != null && targeting.isUnderAgeOfConsent();
        final MetaData metadata = dependency.createMetadata(activity.getApplicationContext());
        if (underAgeOfConsent) {
            metadata.set("gdpr.consent", false);
        } else {
            metadata.delete("gdpr.consent");
        }
        // The metadata edits take effect only once committed.
        metadata.commit();

        UnityAdsListenerExtend extend = new UnityAdsListenerExtend();
        // Registration happens in the constructor, so events for this placement id are received
        // before load() is called.
        LorlevikRewardedVideoUnityAdsManager.getInstance().addListener(mPlacementId, extend);
    }

    // endregion

    // region: override lorlevik methods

    @Override
    public void load(Map<String, String> params, Activity activity) {
        // Only the status is set here; LOADED or NOT_DISPLAYABLE arrives later through
        // UnityAdsListenerExtend.
        mAdnetworkStatus = AdnetworkStatus.LOADING;
        LorlevikRewardedVideoUnityAdsManager.getInstance().load(mGameId, mPlacementId, mTestMode, mDebugMode, activity);
    }

    @Override
    public AdnetworkStatus loadStatus() {
        return mAdnetworkStatus;
    }

    @Override
    public void show(Activity activity) {
        // No status check is made here; any failure comes back through onUnityAdsError().
        LorlevikRewardedVideoUnityAdsManager.getInstance().show(mPlacementId, activity);
    }

    @Override
    public String getSdkVersion() {
        return LorlevikRewardedVideoUnityAdsManager.getInstance().getSdkVersion();
    }

    @Override
    public String getName() {
        return NAME;
    }

    // endregion
    class UnityAdsListenerExtend implements LorlevikRewardedVideoUnityAdsManager.UnityAdsManagerListener {

        @Override
        public void onUnityAdsReady(String placementId) {
            // Ready events for other placements, and any repeat after the first, are ignored.
            if (mIsInitialNotificationForAdapter && placementId.equals(mPlacementId)) {
                mIsInitialNotificationForAdapter = false;
                mAdnetworkStatus = AdnetworkStatus.LOADED;
                mListener.onLoaded(LorlevikRewardedVideoUnityAds.this);
            }
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            // A start event produces two callbacks, opened and then started, in that order.
            mListener.onOpened(LorlevikRewardedVideoUnityAds.this);
            mListener.onStarted(LorlevikRewardedVideoUnityAds.this);
        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState state) {
            // Only a completed view is rewarded. A skipped or errored finish only closes.
            if (state == UnityAds.FinishState.COMPLETED) {
                mListener.onShouledReward(LorlevikRewardedVideoUnityAds.this);
            }
            mListener.onClosed(LorlevikRewardedVideoUnityAds.this);
        }

        @Override
        public void onUnityAdsError(UnityAdsErrorExtend unityAdsError, String placementId) {
            mAdnetworkStatus = AdnetworkStatus.NOT_DISPLAYABLE;

            // Playback errors are always reported as play failures, even after the load has been
            // reported.
            if (unityAdsError == UnityAdsErrorExtend.VIDEO_PLAYER_ERROR ||
                    unityAdsError == UnityAdsErrorExtend.SHOW_ERROR)
            {
                mListener.onFailedToPlay(LorlevikRewardedVideoUnityAds.this, LorlevikErrorCode.VIDEO_PLAY_FAILED, unityAdsError.toString());
            } else {
                // Other errors count as a load failure only if no load outcome has been reported
                // yet; later ones just set NOT_DISPLAYABLE.
                if (mIsInitialNotificationForAdapter) {
                    mIsInitialNotificationForAdapter = false;
                    mListener.onFailedToLoad(LorlevikRewardedVideoUnityAds.this, LorlevikErrorCode.LOAD_FAILED, unityAdsError.toString());
                }
            }
        }

        @Override
        public void onUnityAdsClick(String placementId) {
            mListener.onClicked(LorlevikRewardedVideoUnityAds.this);
        }
    }

    @VisibleForTesting
    Boolean getIsInitialNotificationForAdapter() {
        return mIsInitialNotificationForAdapter;
    }
}
