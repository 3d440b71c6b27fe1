/*
 * Adapts Five's rewarded video to the Lorlevik rewarded-video custom event. The constructor checks
 * app_id and slot_id and refuses child-directed requests. It initializes the Five SDK unless that
 * is already done, and creates one tagged FiveAdVideoReward wired to a listener field. After that
 * the adapter moves through the inherited mAdnetworkStatus: load sets LOADING and the load
 * callback sets LOADED, while show and the start, click and close callbacks are accepted only in
 * LOADED. Any out-of-order callback or SDK error sets NOT_DISPLAYABLE and reports a failure.
 */
package jp.lorlevik.mediation;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.five_corp.ad.FiveAd;
import com.five_corp.ad.FiveAdConfig;
import com.five_corp.ad.FiveAdFormat;
import com.five_corp.ad.FiveAdInterface;
import com.five_corp.ad.FiveAdListener;
import com.five_corp.ad.FiveAdState;
import com.five_corp.ad.FiveAdVideoReward;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import jp.lorlevik.fluctsdk.ChildDirectedConfigs;
import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.LorlevikRewardedVideoCustomEvent;
import jp.lorlevik.fluctsdk.shared.AdnetworkCreativeParseException;
import jp.lorlevik.fluctsdk.shared.AdnetworkStatus;

/**
 * Five を mediateするクラス.
 */
public class LorlevikRewardedVideoFive extends LorlevikRewardedVideoCustomEvent {

    private static final String TAG = "LorlevikRewardedVideoFive";
    private static final String NAME = "FIVE";
    /**
     * Format for the per-instance tag; the %s is replaced by a UUID.
     */
    private static final String FORMAT_FIVE_AD_TAG = TAG + "-%s";

    @VisibleForTesting
    static final String KEY_APP_ID = "app_id";
    @VisibleForTesting
    static final String KEY_SLOT_ID = "slot_id";

    @NonNull
    private final Context context;

    @NonNull
    private final FiveAdConfig adConfig;

    @NonNull
    private final FiveAdVideoReward reward;

    /**
     * Only the rewarded-video format is requested through the SDK config.
     */
    private static final EnumSet<FiveAdFormat> FORMATS = EnumSet.of(FiveAdFormat.VIDEO_REWARD);

    /**
     * Each instance gets a distinct tag, e.g. "LorlevikRewardedVideoFive-" followed by a random UUID.
     */
    @NonNull
    private static String generateFiveAdTag() {
        return String.format(Locale.ROOT, FORMAT_FIVE_AD_TAG, UUID.randomUUID().toString());
    }

    @NonNull
    private final IDependencies deps;

    /**
     * Load, error, click, close and start callbacks are forwarded to state-checking methods on
     * this adapter; impression, pause, recover, replay, resume, stall and view-through callbacks
     * are ignored.
     */
    @NonNull
    private final FiveAdListener fiveAdListener =
        new FiveAdListener() {
            @Override
            public void onFiveAdLoad(@NonNull FiveAdInterface fiveAd) {
                onLoaded();
            }

            @Override
            public void onFiveAdError(@NonNull FiveAdInterface fiveAd,
                                      @NonNull FiveAdListener.ErrorCode errorCode) {
                onError(errorCode);
            }

            @Override
            public void onFiveAdClick(@NonNull FiveAdInterface fiveAd) {
                onClicked();
            }

            @Override
            public void onFiveAdClose(@NonNull FiveAdInterface fiveAd) {
                onClose();
            }

            @Override
            public void onFiveAdStart(@NonNull FiveAdInterface fiveAd) {
                onStarted();
            }

            @Override
            public void onFiveAdImpressionImage(@NonNull FiveAdInterface fiveAd) {
                // noop
            }

            @Override
            public void onFiveAdPause(@NonNull FiveAdInterface fiveAd) {
                // noop
            }

            @Override
            public void onFiveAdRecover(@NonNull FiveAdInterface fiveAd) {
                // noop
            }

            @Override
            public void onFiveAdReplay(@NonNull FiveAdInterface fiveAd) {
                // noop
            }

            @Override
            public void onFiveAdResume(@NonNull FiveAdInterface fiveAd) {
                // noop
            }

            @Override
            public void onFiveAdStall(@NonNull FiveAdInterface fiveAd) {
                // noop
            }

            @Override
            public void onFiveAdViewThrough(@NonNull FiveAdInterface fiveAd) {
                // noop
            }
        };


    /**
     * Production constructor: its dependencies call straight into the Five SDK, Android logging
     * and ChildDirectedConfigs.
     */
    public LorlevikRewardedVideoFive(Map<String, String> params, Activity activity, Boolean isTestMode, Boolean isTestLogic, Listener listener, @Nullable LorlevikAdRequestTargeting targeting) {
        this(params, activity, isTestMode, isTestLogic, listener, targeting, new IDependencies() {
            @Override
            public void logWarn(@NonNull String message) {
                Log.w(TAG, message);
            }

            @NonNull
            @Override
            public FiveAdConfig createAdConfig(@NonNull final String applicationId) {
                return new FiveAdConfig(applicationId);
            }

            @NonNull
            @Override
            public FiveAdVideoReward createReward(@NonNull final Activity activity, @NonNull final String slotId) {
                return new FiveAdVideoReward(activity, slotId);
            }

            @Override
            public int getSdkVersion() {
                return FiveAd.getSdkVersion();
            }

            @Override
            public boolean isChildDirectedTreatmentRequired(@NonNull final LorlevikAdRequestTargeting targeting) {
                return ChildDirectedConfigs.isChildDirectedTreatmentRequired(targeting.getChildDirectedConfigs());
            }

            @Override
            public boolean isInitialized() {
                return FiveAd.isInitialized();
            }

            @Override
            public void initializeAd(@NonNull final Activity activity, @NonNull final FiveAdConfig config) {
                FiveAd.initialize(activity, config);
            }
        });
    }

    /**
     * Injectable constructor; it throws AdnetworkCreativeParseException before any SDK call when a
     * key is missing or the request is child-directed.
     */
    public LorlevikRewardedVideoFive(
        Map<String, String> params,
        Activity activity,
        Boolean isTestMode,
        Boolean isTestLogic,
        Listener listener,
        @Nullable LorlevikAdRequestTargeting targeting,
        @NonNull IDependencies deps
    ) {
        super(params, isTestMode, isTestLogic, listener, targeting);

        this.deps = deps;
        this.context = activity;

        // Both keys must be present; for example, params holding only app_id fail here with
        // WRONG_CONFIGURATION.
        if (!params.containsKey(KEY_APP_ID) || !params.containsKey(KEY_SLOT_ID)) {
            throw new AdnetworkCreativeParseException(LorlevikErrorCode.WRONG_CONFIGURATION);
        }

        // Child-directed requests are rejected outright with their own error code; with null
        // targeting this check is skipped.
        if (mTargeting != null && deps.isChildDirectedTreatmentRequired(mTargeting)) {
            throw new AdnetworkCreativeParseException(LorlevikErrorCode.NOT_CERTIFIED_ADNETWORK_BY_GOOGLE_PLAY);
        }

        // The config carries the app ID, the single rewarded format and the test flag, and it only
        // reaches the SDK if initialization happens here.
        adConfig = deps.createAdConfig(params.get(KEY_APP_ID));
        adConfig.formats = FORMATS;
        adConfig.isTest = isTestMode;

        // When another adapter instance has already initialized the SDK, this config, including
        // its isTest value, is not applied and only a warning is logged.
        if (!deps.isInitialized()) {
            deps.initializeAd(activity, adConfig);
        } else {
            deps.logWarn("FiveAd is already initialized.");
        }

        // The listener and a fresh tag are attached before any load, so every callback for this
        // reward reaches this adapter.
        reward = deps.createReward(activity, params.get(KEY_SLOT_ID));
        reward.setListener(fiveAdListener);
        reward.setFiveAdTag(generateFiveAdTag());
    }

    /**
     * Accepts the load callback only while LOADING; a load callback arriving when the adapter is
     * LOADED or NOT_DISPLAYABLE is reported as an UNSUPPORTED_OPERATION load failure and leaves
     * the adapter NOT_DISPLAYABLE.
     */
    @VisibleForTesting
    void onLoaded() {
        if (loadStatus() != AdnetworkStatus.LOADING) {
            // loadしていないのに通知が来た
            notifyLoadError(LorlevikErrorCode.UNSUPPORTED_OPERATION, null);
            return;
        }

        mAdnetworkStatus = AdnetworkStatus.LOADED;
        mListener.onLoaded(this);
    }

    /**
     * Every SDK error, whenever it arrives, is reported as a load failure that carries the SDK's
     * numeric code as a string, and it leaves the adapter NOT_DISPLAYABLE.
     */
    @VisibleForTesting
    void onError(@NonNull FiveAdListener.ErrorCode errorCode) {
        notifyLoadError(LorlevikErrorCode.LOAD_FAILED, String.valueOf(errorCode.toInt()));
    }

    /**
     * Clicks count only in LOADED; in any other state they end the ad as a play failure.
     */
    private void onClicked() {
        if (loadStatus() != AdnetworkStatus.LOADED) {
            // loadされていないのにクリック通知が来た
            notifyPlayError(LorlevikErrorCode.UNSUPPORTED_OPERATION, null);
            return;
        }

        mListener.onClicked(this);
    }

    /**
     * The status is set before notifying, so a listener that queries loadStatus sees
     * NOT_DISPLAYABLE.
     */
    private void notifyLoadError(@NonNull LorlevikErrorCode lorlevikErrorCode, @Nullable String adnetworkErrorCode) {
        mAdnetworkStatus = AdnetworkStatus.NOT_DISPLAYABLE;
        mListener.onFailedToLoad(LorlevikRewardedVideoFive.this, lorlevikErrorCode, adnetworkErrorCode);
    }

    /**
     * Same ordering as notifyLoadError, but reported through onFailedToPlay.
     */
    private void notifyPlayError(@NonNull LorlevikErrorCode lorlevikErrorCode, @Nullable String adnetworkErrorCode) {
        mAdnetworkStatus = AdnetworkStatus.NOT_DISPLAYABLE;
        mListener.onFailedToPlay(LorlevikRewardedVideoFive.this, lorlevikErrorCode, adnetworkErrorCode);
    }

    /**
     * Starts a request only from NOT_LOADED; nothing in this class sets NOT_LOADED again, so after
     * any transition further calls are ignored with a warning. The arguments are unused because
     * the reward was built in the constructor.
     */
    @Override
    public void load(Map<String, String> map, Activity activity) {
        if (loadStatus() != AdnetworkStatus.NOT_LOADED) {
            deps.logWarn("LorlevikRewardedVideoFive#load already fired.");
            return;
        }

        mAdnetworkStatus = AdnetworkStatus.LOADING;
        reward.loadAdAsync();
    }

    @Override
    public AdnetworkStatus loadStatus() {
        return mAdnetworkStatus;
    }

    /**
     * Showing before the load callback, or after a failure, reports ILLEGAL_STATE through
     * onFailedToPlay instead of calling the SDK.
     */
    @Override
    public void show(Activity activity) {
        if (loadStatus() != AdnetworkStatus.LOADED) {
            notifyPlayError(LorlevikErrorCode.ILLEGAL_STATE, null);
            return;
        }

        reward.show(activity);
    }

    /**
     * The status stays LOADED through playback, so a close is accepted only in that state.
     */
    @VisibleForTesting
    void onClose() {
        if (loadStatus() != AdnetworkStatus.LOADED) {
            // loadされていないのに閉じる通知が来た
            notifyPlayError(LorlevikErrorCode.ILLEGAL_STATE, null);
            return;
        }

        // A reward that ended in the ERROR state is reported as a play failure carrying that
        // state's numeric code, with no reward and no onClosed.
        if (reward.getState() == FiveAdState.ERROR) {
            notifyPlayError(LorlevikErrorCode.VIDEO_PLAY_FAILED, String.valueOf(reward.getState().toInt()));
            return;
        }

        // reward support.
        mListener.onShouledReward(this);
        // The reward is signalled before onClosed on every non-error close; no watch-completion
        // check is made here.
        mListener.onClosed(this);
    }

    @VisibleForTesting
    void onStarted() {
        if (loadStatus() != AdnetworkStatus.LOADED) {
            // loadされていないのにstartの通知が来た
            notifyPlayError(LorlevikErrorCode.ILLEGAL_STATE, null);
            return;
        }

        // Five's single start callback drives both onOpened and onStarted, in that order.
        mListener.onOpened(this);

        mListener.onStarted(this);
    }

    @Override
    public String getSdkVersion() {
        // The SDK reports its version as an int, returned here as its decimal string.
        return String.valueOf(deps.getSdkVersion());
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * Seam over the Five SDK statics and constructors the adapter uses, plus the child-directed
     * check and warning log, so tests can run without the SDK.
     */
    @VisibleForTesting
    interface IDependencies {
        void logWarn(@NonNull String message);

        @NonNull
        FiveAdConfig createAdConfig(@NonNull String applicationId);

        @NonNull
        FiveAdVideoReward createReward(@NonNull Activity activity, @NonNull String slotId);

        int getSdkVersion();

        boolean isChildDirectedTreatmentRequired(@NonNull LorlevikAdRequestTargeting targeting);

        boolean isInitialized();

        void initializeAd(@NonNull Activity activity, @NonNull FiveAdConfig adConfig);
    }
}
