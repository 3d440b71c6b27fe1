/*
 * Adapts AppLovin's incentivized interstitial to the Lorlevik rewarded-video custom event. The
 * constructor checks the zone parameter and pushes the child-directed and consent flags into the
 * shared manager. It then builds the AppLovin SDK instance and the rewarded ad through an
 * injectable dependency set, so tests can replace them. load and show drive that one AppLovin
 * object, and a single inner listener turns AppLovin's load, display, playback and click callbacks
 * into calls on the inherited listener while updating the inherited mAdnetworkStatus field.
 */
package jp.lorlevik.mediation;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;

import java.util.Map;

import jp.lorlevik.fluctsdk.ChildDirectedConfigs;
import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.LorlevikInternalLog;
import jp.lorlevik.fluctsdk.LorlevikRewardedVideoCustomEvent;
import jp.lorlevik.fluctsdk.shared.AdnetworkCreativeParseException;
import jp.lorlevik.fluctsdk.shared.AdnetworkStatus;

/**
 * AppLovin を mediateするクラス.
 */
public class LorlevikRewardedVideoAppLovin extends LorlevikRewardedVideoCustomEvent {
    private static final String TAG = "LorlevikRewardedVideoAppLovin";
    private static final String NAME = "AppLovin";
    /**
     * Process-wide manager holding AppLovin privacy state shared by every adapter instance; in
     * production it is the singleton, and it is only used inside the constructor.
     */
    private final LorlevikRewardedVideoAppLovinManager manager;

    /**
     * Parameter key whose value selects the AppLovin SDK instance through getAppLovinSdkInstance.
     */
    @VisibleForTesting
    static final String SDK_KEY = "sdk_key";
    /**
     * Parameter key for the AppLovin zone; it must be present and non-empty, or construction fails
     * with WRONG_CONFIGURATION.
     */
    @VisibleForTesting
    static final String ZONE_KEY = "zone";

    /**
     * Created once per adapter in the constructor; load and show both ask it whether an ad is
     * ready before acting.
     */
    private final AppLovinIncentivizedInterstitial mAppLovinRewardedVideo;


    /**
     * Production constructor: it wires the real singleton manager and a dependency set that calls
     * straight into the AppLovin SDK and internal logging.
     */
    public LorlevikRewardedVideoAppLovin(Map<String, String> params, Activity activity, Boolean isTestMode, Boolean isDebug, Listener listener, @Nullable LorlevikAdRequestTargeting targeting) {
        this(
                params,
                activity,
                isTestMode,
                isDebug,
                listener,
                targeting,
                LorlevikRewardedVideoAppLovinManager.getInstance(),
                new IDependency() {
                    @Override
                    public void logDebug(final String message) {
                        LorlevikInternalLog.d(TAG, message);
                    }

                    @Override
                    public @NonNull AppLovinIncentivizedInterstitial createAppLovinRewardedVideo(final @NonNull String zoneId, final @NonNull AppLovinSdk appLovinSdk) {
                        return new AppLovinIncentivizedInterstitial(zoneId, appLovinSdk);
                    }

                    @Override
                    public @NonNull AppLovinSdk getAppLovinSdkInstance(final @NonNull String sdkKey, final @NonNull AppLovinSdkSettings settings, final @NonNull Context applicationContext) {
                        return AppLovinSdk.getInstance(sdkKey, settings, applicationContext);
                    }

                    @Override
                    public @NonNull AppLovinSdkSettings createSettings(final boolean isVerbose) {
                        final AppLovinSdkSettings settings = new AppLovinSdkSettings();
                        settings.setVerboseLogging(isVerbose);
                        return settings;
                    }
                }
        );
    }

    /**
     * Takes the manager and dependencies explicitly so tests can substitute them; it throws
     * AdnetworkCreativeParseException before touching any SDK object when the zone is missing or
     * empty.
     */
    @VisibleForTesting
    LorlevikRewardedVideoAppLovin(Map<String, String> params, Activity activity, Boolean isTestMode, Boolean isDebug, Listener listener, @Nullable LorlevikAdRequestTargeting targeting, @NonNull LorlevikRewardedVideoAppLovinManager manager, @NonNull IDependency dependencies) {
        super(params, isTestMode, isDebug, listener, targeting);

        this.manager = manager;

        // The presence check and the later null check are separate because a map can hold the key
        // with a null value; both cases end in the same error.
        if (!params.containsKey(ZONE_KEY)) {
            throw new AdnetworkCreativeParseException(LorlevikErrorCode.WRONG_CONFIGURATION);
        }
        String zoneId = params.get(ZONE_KEY);
        // For example, {"zone": ""} and {"zone": null} both reach this throw.
        if ("".equals(zoneId) || zoneId == null) {
            throw new AdnetworkCreativeParseException(LorlevikErrorCode.WRONG_CONFIGURATION);
        }

        final Context applicationContext = activity.getApplicationContext();

        // Both privacy flags default to false when no targeting is given, so the manager is still
        // called and AppLovin's age-restricted flag is written as false.
        boolean isChildDirectedTreatmentRequired = false;
        boolean isUnderAgeOfConsent = false;

        if (targeting != null) {
            isChildDirectedTreatmentRequired = ChildDirectedConfigs
                    .isChildDirectedTreatmentRequired(targeting.getChildDirectedConfigs());
            isUnderAgeOfConsent = targeting.isUnderAgeOfConsent();
        }

        // Privacy flags are applied before the SDK instance and ad object are created below.
        manager.setChildDirectedTreatmentRequired(applicationContext, isChildDirectedTreatmentRequired);
        // Passing false here does not clear a consent flag that an earlier adapter set; the
        // manager only logs in that case.
        manager.setUnderAgeOfConsentIfCan(applicationContext, isUnderAgeOfConsent);

        // Evaluated inside out: settings built from isDebug, then the SDK instance for the sdk_key
        // value, then the rewarded ad for the zone on that instance.
        mAppLovinRewardedVideo = dependencies.createAppLovinRewardedVideo(zoneId, dependencies.getAppLovinSdkInstance(params.get(SDK_KEY), dependencies.createSettings(isDebug), activity.getApplicationContext()));
    }

    /**
     * If an ad is already ready, this reports LOADED synchronously without another preload;
     * otherwise it marks LOADING and waits for adReceived or failedToReceiveAd on the shared
     * listener. The params and activity arguments are not used.
     */
    @Override
    public void load(Map<String, String> params, Activity activity) {
        if (!mAppLovinRewardedVideo.isAdReadyToDisplay()) {
            mAdnetworkStatus = AdnetworkStatus.LOADING;
            mAppLovinRewardedVideo.preload(mAppLovinListener);
        } else {
            mAdnetworkStatus = AdnetworkStatus.LOADED;
            mListener.onLoaded(this);
        }
    }

    @Override
    public AdnetworkStatus loadStatus() {
        return mAdnetworkStatus;
    }

    /**
     * Shows only when the ad is ready, passing the one listener object for every listener slot;
     * otherwise it reports a play failure with the adnetwork code "-300", a value
     * failedToReceiveAd also routes to onFailedToPlay.
     */
    @Override
    public void show(Activity activity) {
        if (mAppLovinRewardedVideo.isAdReadyToDisplay()) {
            mAppLovinRewardedVideo.show(activity, mAppLovinListener, mAppLovinListener, mAppLovinListener, mAppLovinListener);
        } else {
            mListener.onFailedToPlay(this, LorlevikErrorCode.VIDEO_PLAY_FAILED, String.valueOf(-300));
        }
    }

    @Override
    public String getSdkVersion() {
        // Reports the linked AppLovin SDK's own version string.
        return AppLovinSdk.VERSION;
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * One listener per adapter, shared by preload and show, so every callback updates this
     * adapter's status and reaches this adapter's listener.
     */
    @VisibleForTesting
    final AppLovinRewardedVideoListener mAppLovinListener = new AppLovinRewardedVideoListener();

    /**
     * Bridges every AppLovin callback to the Lorlevik listener; reward verification callbacks are
     * ignored, and the reward is granted from playback end.
     */
    class AppLovinRewardedVideoListener implements AppLovinAdLoadListener,
            AppLovinAdDisplayListener,
            AppLovinAdVideoPlaybackListener,
            AppLovinAdClickListener,
            AppLovinAdRewardListener {

        @Override
        public void adReceived(final AppLovinAd ad) {
            // Completes a load started by load(); the status becomes LOADED before the listener is
            // told, so loadStatus already reads LOADED inside onLoaded.
            mAdnetworkStatus = AdnetworkStatus.LOADED;
            mListener.onLoaded(LorlevikRewardedVideoAppLovin.this);
        }

        @Override
        public void failedToReceiveAd(final int errorCode) {
            // Every failure leaves the adapter NOT_DISPLAYABLE; only the listener callback and
            // error code differ by the AppLovin code.
            mAdnetworkStatus = AdnetworkStatus.NOT_DISPLAYABLE;
            // These two codes go to onFailedToPlay even though they arrive on the load path; the
            // raw code is passed on as a string, so -6 becomes "-6".
            if (errorCode == -6 || errorCode == -300) {
                mListener.onFailedToPlay(LorlevikRewardedVideoAppLovin.this, LorlevikErrorCode.VIDEO_PLAY_FAILED, String.valueOf(errorCode));
            } else if (errorCode == 204) {
                // 204: no fill
                mListener.onFailedToLoad(LorlevikRewardedVideoAppLovin.this, LorlevikErrorCode.NO_ADS, String.valueOf(errorCode));
            } else {
                // Any other code becomes a generic LOAD_FAILED carrying that code, so -1 would be
                // reported as "-1".
                mListener.onFailedToLoad(LorlevikRewardedVideoAppLovin.this, LorlevikErrorCode.LOAD_FAILED, String.valueOf(errorCode));
            }
        }

        @Override
        public void adDisplayed(final AppLovinAd ad) {
            // Display maps to onOpened, while the start of playback maps separately to onStarted
            // below.
            mListener.onOpened(LorlevikRewardedVideoAppLovin.this);
        }

        @Override
        public void videoPlaybackBegan(final AppLovinAd ad) {
            mListener.onStarted(LorlevikRewardedVideoAppLovin.this);
        }

        @Override
        public void videoPlaybackEnded(final AppLovinAd ad, final double percentViewed, final boolean fullyWatched) {
            // A partial view such as fullyWatched false at 80 percent grants no reward and sends
            // nothing; percentViewed itself is not used.
            if (fullyWatched) {
                mListener.onShouledReward(LorlevikRewardedVideoAppLovin.this);
            }
        }

        @Override
        public void adClicked(final AppLovinAd ad) {
            mListener.onClicked(LorlevikRewardedVideoAppLovin.this);
        }

        @Override
        public void adHidden(final AppLovinAd ad) {
            // adHidden is the only path to onClosed and carries no reward decision.
            mListener.onClosed(LorlevikRewardedVideoAppLovin.this);
        }

        @Override
        public void userRewardVerified(final AppLovinAd ad, final Map<String, String> ignored) {
            // noop
        }

        @Override
        public void userOverQuota(final AppLovinAd ad, final Map<String, String> ignored) {
            // noop
        }

        @Override
        public void userRewardRejected(final AppLovinAd ad, final Map<String, String> ignored) {
            // noop
        }

        @Override
        public void validationRequestFailed(final AppLovinAd ad, final int i) {
            // noop
        }

        @Override
        public void userDeclinedToViewAd(final AppLovinAd ad) {
            // noop
        }
    }

    /**
     * Seam over the AppLovin SDK constructor, static lookup and settings creation used by the
     * constructor, so tests can run without the real SDK.
     */
    @VisibleForTesting
    interface IDependency {

        @NonNull
        AppLovinIncentivizedInterstitial createAppLovinRewardedVideo(@NonNull String zoneId, @NonNull AppLovinSdk appLovinSdk);

        @NonNull
        AppLovinSdkSettings createSettings(final boolean isDebug);

        @NonNull
        AppLovinSdk getAppLovinSdkInstance(@NonNull String sdkKey, @NonNull AppLovinSdkSettings settings, @NonNull Context context);

        void logDebug(String message);
    }
}
