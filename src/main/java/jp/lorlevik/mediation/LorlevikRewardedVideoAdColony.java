/*
 * Adapts AdColony rewarded interstitials for a single zone to the Lorlevik rewarded-video custom
 * event. The constructor reads app_id, zone_id and the comma-separated zone list from params. load
 * asks the shared manager to configure AdColony, registers mInterstitialListener for this zone and
 * requests an ad. The manager later calls that listener, which updates mAdnetworkStatus and
 * forwards events to mListener. Status moves from NOT_LOADED to LOADING to LOADED, or to
 * NOT_DISPLAYABLE on a failure, and show plays only once LOADED with an ad stored. ILogger and
 * IDependency let tests replace logging, ad options, the SDK version and the manager.
 */
package jp.lorlevik.mediation;

import static jp.lorlevik.fluctsdk.shared.AdnetworkStatus.LOADED;
import static jp.lorlevik.fluctsdk.shared.AdnetworkStatus.LOADING;
import static jp.lorlevik.fluctsdk.shared.AdnetworkStatus.NOT_DISPLAYABLE;
import static jp.lorlevik.fluctsdk.shared.AdnetworkStatus.NOT_LOADED;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyInterstitial;

import java.util.Map;

import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.LorlevikInternalLog;
import jp.lorlevik.fluctsdk.LorlevikRewardedVideoCustomEvent;
import jp.lorlevik.fluctsdk.shared.AdnetworkStatus;

public class LorlevikRewardedVideoAdColony extends LorlevikRewardedVideoCustomEvent {

    private static final String TAG = "LorlevikRewardedVideoAdColony";
    private static final String NAME = "AdColony";

    private static final String KEY_ALL_ZONE_IDS_PROCESSED = "all_zone_ids_processed";
    private static final String DELIMITER_ALL_ZONE_IDS_PROCESSED = ",";

    /**
     * Detail strings sent along with a LorlevikErrorCode in failure callbacks; each equals its
     * constant's name except EXPIRING, which reports "-2".
     */
    @VisibleForTesting
    enum AdColonyErrorExt {
        NOT_FILLED("NOT_FILLED"),
        EXPIRING("-2"),
        CONFIGURE_FAILED("CONFIGURE_FAILED"),
        REWARD_LISTENER_SET_FAILED("REWARD_LISTENER_SET_FAILED"),
        REQUEST_INTERSTITIAL_FAILED("REQUEST_INTERSTITIAL_FAILED"),
        PRELOAD_NOT_COMPLETED("PRELOAD_NOT_COMPLETED"),
        CANT_SHOW("CANT_SHOW");

        public final String adnetworkError;

        AdColonyErrorExt(@NonNull final String adnetworkError) {
            this.adnetworkError = adnetworkError;
        }
    }

    private final String mZoneId;
    @VisibleForTesting
    @Nullable
    public AdColonyInterstitial mAd = null;

    private final String mAppId;
    /**
     * Holds every zone id given to the AdColony configuration, not just mZoneId; the manager
     * compares it with the last list to decide whether to configure again.
     */
    private final String[] mAllZoneIds;

    private final ILogger mLogger;
    @NonNull
    private final IDependency deps;

    /**
     * Receives this zone's events from the shared manager, which finds it by zone id; each
     * callback updates the status where needed and passes this instance as the source to
     * mListener.
     */
    @VisibleForTesting
    final LorlevikRewardedVideoAdColonyManager.IListener mInterstitialListener =
            new LorlevikRewardedVideoAdColonyManager.IListener() {
                @Override
                public void onRequestFilled(AdColonyInterstitial ad) {
                    mAd = ad;
                    // show needs the status to be LOADED and mAd to be set before it will play the
                    // ad.
                    mAdnetworkStatus = LOADED;
                    mListener.onLoaded(LorlevikRewardedVideoAdColony.this);
                }

                @Override
                public void onRequestNotFilled() {
                    // A no-fill ends this instance, because load reports CONFIGURE_FAILED instead
                    // of retrying once the status is NOT_DISPLAYABLE.
                    mAdnetworkStatus = NOT_DISPLAYABLE;
                    mListener.onFailedToLoad(LorlevikRewardedVideoAdColony.this,
                            LorlevikErrorCode.NO_ADS, AdColonyErrorExt.NOT_FILLED.adnetworkError);
                }

                @Override
                public void onExpiring() {
                    // Expiry is reported as a playback failure with EXPIRED and blocks any later
                    // show.
                    mAdnetworkStatus = NOT_DISPLAYABLE;
                    mListener.onFailedToPlay(LorlevikRewardedVideoAdColony.this,
                            LorlevikErrorCode.EXPIRED, AdColonyErrorExt.EXPIRING.adnetworkError);
                }

                @Override
                public void onOpened() {
                    // AdColony gives a single open event, so opened and then started are both
                    // reported from it, in that order.
                    mListener.onOpened(LorlevikRewardedVideoAdColony.this);
                    mListener.onStarted(LorlevikRewardedVideoAdColony.this);
                }

                @Override
                public void onClosed() {
                    mListener.onClosed(LorlevikRewardedVideoAdColony.this);
                }

                @Override
                public void onClicked() {
                    mListener.onClicked(LorlevikRewardedVideoAdColony.this);
                }

                @Override
                public void onReward() {
                    // The manager calls this only for rewards whose success() is true.
                    mListener.onShouledReward(LorlevikRewardedVideoAdColony.this);
                }
            };

    @VisibleForTesting
    interface ILogger {
        void warn(String message);
    }

    @VisibleForTesting
    interface IDependency {
        AdColonyAdOptions createEmptyAdOptions();

        @NonNull
        String getSDKVersion();

        @NonNull
        LorlevikRewardedVideoAdColonyManager mgr();
    }

    /**
     * Production constructor: sends warnings to LorlevikInternalLog and routes dependencies to
     * AdColony static calls and to the manager singleton, so all instances share one manager.
     */
    public LorlevikRewardedVideoAdColony(Map<String, String> params,
                                      Activity context,
                                      Boolean testMode, Boolean debugMode, Listener listener,
                                      @Nullable LorlevikAdRequestTargeting targeting) {
        this(params, context, testMode, debugMode, listener, targeting,
                new ILogger() {
                    @Override
                    public void warn(String message) {
                        LorlevikInternalLog.w(TAG, message);
                    }
                },
                new IDependency() {
                    @Override
                    public AdColonyAdOptions createEmptyAdOptions() {
                        return new AdColonyAdOptions();
                    }

                    @NonNull
                    @Override
                    public String getSDKVersion() {
                        return AdColony.getSDKVersion();
                    }

                    @NonNull
                    @Override
                    public LorlevikRewardedVideoAdColonyManager mgr() {
                        return LorlevikRewardedVideoAdColonyManager.getInstance();
                    }
                });
    }

    @VisibleForTesting
    LorlevikRewardedVideoAdColony(Map<String, String> params,
                              Activity context,
                              Boolean testMode, Boolean debugMode, Listener listener,
                              @Nullable LorlevikAdRequestTargeting targeting,
                              @NonNull ILogger logger, @NonNull IDependency dependency) {
        super(params, testMode, debugMode, listener, targeting);
        mLogger = logger;
        deps = dependency;

        mAdnetworkStatus = NOT_LOADED;
        mAppId = params.get("app_id");
        mZoneId = params.get("zone_id");
        // params must contain all_zone_ids_processed; for example "z1,z2,z3" becomes
        // {"z1","z2","z3"}, and a value without commas gives a one-element array.
        mAllZoneIds = params.get(KEY_ALL_ZONE_IDS_PROCESSED).split(DELIMITER_ALL_ZONE_IDS_PROCESSED);
    }

    @Nullable
    private static String getAdColonyGenderFromLorlevikGender(
            @Nullable LorlevikAdRequestTargeting.LorlevikGender gender) {
        if (gender != null) {
            switch (gender) {
                case MALE:
                    return "male";
                case FEMALE:
                    return "female";
            }
        }
        return null;
    }

    @Override
    public void load(Map<String, String> params, Activity context) {
        // A failed instance never loads again; a new instance is needed for another attempt.
        if (loadStatus() == NOT_DISPLAYABLE) {
            mListener.onFailedToLoad(this, LorlevikErrorCode.LOAD_FAILED,
                    AdColonyErrorExt.CONFIGURE_FAILED.adnetworkError);
            return;
        }

        // LOADING or LOADED means an earlier load is still running or has finished; a warning is
        // logged and no callback fires.
        if (loadStatus() != NOT_LOADED) {
            mLogger.warn("`LorlevikRewardedVideoAdColony#load` was already fired. Do nothing.");
            return;
        }

        // Set to LOADING before calling the manager, so that a second call to load during this one
        // is ignored.
        mAdnetworkStatus = LOADING;

        // Runs before the request so that AdColony is configured with this zone list and
        // targeting; the manager skips it when both match its last configuration.
        deps.mgr().reconfigureIfNeeded(mAppId, mAllZoneIds, context, mDebugMode, mTestMode, mTargeting);

        // Must happen before the request because the manager drops events for zones that have no
        // listener; false means the shared reward listener could not be installed.
        if (!deps.mgr().addListener(mZoneId, mInterstitialListener)) {
            mAdnetworkStatus = NOT_DISPLAYABLE;
            mListener.onFailedToLoad(this, LorlevikErrorCode.WRONG_CONFIGURATION,
                    AdColonyErrorExt.REWARD_LISTENER_SET_FAILED.adnetworkError);
            return;
        }

        final AdColonyAdOptions options = createConfiguredAdOptions();
        // A true result only means the request was accepted; the fill or no-fill arrives later
        // through mInterstitialListener.
        if (!deps.mgr().load(mZoneId, options)) {
            mAdnetworkStatus = NOT_DISPLAYABLE;
            mListener.onFailedToLoad(this, LorlevikErrorCode.WRONG_CONFIGURATION,
                    AdColonyErrorExt.REQUEST_INTERSTITIAL_FAILED.adnetworkError);
        }
    }

    @VisibleForTesting
    AdColonyAdOptions createConfiguredAdOptions() {
        return deps.createEmptyAdOptions()
                .enableConfirmationDialog(false)
                .enableResultsDialog(false);
    }

    @Override
    public AdnetworkStatus loadStatus() {
        return mAdnetworkStatus;
    }

    @Override
    public void show(Activity context) {
        // Covers calls made before the load completes and after a no-fill or expiry, and reports
        // PRELOAD_NOT_COMPLETED.
        if (loadStatus() != LOADED || mAd == null) {
            mListener.onFailedToPlay(this, LorlevikErrorCode.VIDEO_PLAY_FAILED,
                    AdColonyErrorExt.PRELOAD_NOT_COMPLETED.adnetworkError);
            return;
        }

        // On success the status stays LOADED; the open, close, click and reward events arrive
        // through mInterstitialListener.
        if (!mAd.show()) {
            mAdnetworkStatus = NOT_DISPLAYABLE;
            mListener.onFailedToPlay(this, LorlevikErrorCode.VIDEO_PLAY_FAILED,
                    AdColonyErrorExt.CANT_SHOW.adnetworkError);
        }
    }

    @Override
    public String getSdkVersion() {
        return deps.getSDKVersion();
    }

    @Override
    public String getName() {
        return NAME;
    }
}
