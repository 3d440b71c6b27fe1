/*
 * Shares one AdColony configuration and one pair of AdColony listeners among all rewarded-video
 * adapters in the process. The eagerly built singleton passes mGlobalInterstitialListener to every
 * interstitial request and installs mGlobalRewardListener as AdColony's reward listener. Both
 * listeners send each callback to the IListener stored in mListeners under the event's zone id.
 * Callers run reconfigureIfNeeded, then addListener, then load for a zone, so the configuration is
 * current and the zone's listener is in place before any event for that zone arrives. IDependency
 * wraps the AdColony static calls so that tests can build instances through newInstance.
 */
package jp.lorlevik.mediation;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikInternalLog;
import jp.lorlevik.fluctsdk.LorlevikUtils;

class LorlevikRewardedVideoAdColonyManager {

    private static final String TAG = "LorlevikRewardedVideoAdColonyManager";
    /**
     * Built when the class loads, using the real AdColony dependency; getInstance returns this
     * same object.
     */
    private static final LorlevikRewardedVideoAdColonyManager sInstance = newInstance();

    interface IListener {
        void onRequestFilled(AdColonyInterstitial ad);

        void onRequestNotFilled();

        void onExpiring();

        void onOpened();

        void onClosed();

        void onClicked();

        void onReward();
    }

    @VisibleForTesting
    interface IDependency {

        @Nullable
        AdColonyRewardListener getRewardListener();

        boolean setRewardListener(@NonNull AdColonyRewardListener listener);

        boolean requestInterstitial(@NonNull String zoneId, @NonNull AdColonyInterstitialListener listener, AdColonyAdOptions options);

        boolean configureAdColony(Activity activity,
                                  AdColonyAppOptions appOptions,
                                  String appId,
                                  String[] allZoneIds);
    }

    private static final String KEY_ADCOLONY_APPOPTIONS_APP_ID  = "app_id";

    /**
     * Sent as the GDPR consent string whenever the targeting marks the user as under the age of
     * consent.
     */
    private static final String GDPR_TC_STRING = "0";

    @NonNull
    private final IDependency deps;
    @Nullable
    private String[] mLastConfiguredAllZoneIds = null;
    @Nullable
    private LorlevikAdRequestTargeting mLastConfiguredTargeting = null;
    @VisibleForTesting
    final Map<String, IListener> mListeners = new HashMap<>();
    @VisibleForTesting
    final AdColonyInterstitialListener mGlobalInterstitialListener;
    @VisibleForTesting
    final AdColonyRewardListener mGlobalRewardListener;

    private interface IListenerTask {
        void exec(IListener listener);
    }

    /**
     * Default dependency, which forwards each call to the matching AdColony static method.
     */
    private static LorlevikRewardedVideoAdColonyManager newInstance() {
        return newInstance(new IDependency() {
            @Nullable
            @Override
            public AdColonyRewardListener getRewardListener() {
                return AdColony.getRewardListener();
            }

            @Override
            public boolean setRewardListener(@NonNull AdColonyRewardListener listener) {
                return AdColony.setRewardListener(listener);
            }

            @Override
            public boolean requestInterstitial(@NonNull String zoneId, @NonNull AdColonyInterstitialListener listener, AdColonyAdOptions options) {
                return AdColony.requestInterstitial(zoneId, listener, options);
            }

            @Override
            public boolean configureAdColony(Activity activity,
                                             AdColonyAppOptions appOptions,
                                             String appId,
                                             String[] allZoneIds) {
                return AdColony.configure(activity, appOptions, appId, allZoneIds);
            }
        });
    }

    @VisibleForTesting
    static LorlevikRewardedVideoAdColonyManager newInstance(@NonNull IDependency dependency) {
        return new LorlevikRewardedVideoAdColonyManager(dependency);
    }

    static LorlevikRewardedVideoAdColonyManager getInstance() {
        return sInstance;
    }

    /**
     * Runs the task with the zone's listener and returns true, or returns false and drops the
     * event when no listener is registered; the callbacks below ignore the result.
     */
    private boolean execWithListenerIfExists(final String zoneId, IListenerTask listenerTask) {
        if (mListeners.containsKey(zoneId)) {
            listenerTask.exec(mListeners.get(zoneId));
            return true;
        }
        return false;
    }

    private LorlevikRewardedVideoAdColonyManager(@NonNull IDependency dependency) {
        deps = dependency;
        // Each callback takes the zone id from the ad or zone object and forwards a call to the
        // listener without that object, except onRequestFilled, which passes the ad so the adapter
        // can show it later.
        mGlobalInterstitialListener = new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(final AdColonyInterstitial ad) {
                execWithListenerIfExists(ad.getZoneID(), new IListenerTask() {
                    @Override
                    public void exec(IListener listener) {
                        listener.onRequestFilled(ad);
                    }
                });
            }

            @Override
            public void onRequestNotFilled(final AdColonyZone zone) {
                super.onRequestNotFilled(zone);
                execWithListenerIfExists(zone.getZoneID(), new IListenerTask() {
                    @Override
                    public void exec(IListener listener) {
                        listener.onRequestNotFilled();
                    }
                });
            }

            @Override
            public void onExpiring(final AdColonyInterstitial ad) {
                super.onExpiring(ad);
                execWithListenerIfExists(ad.getZoneID(), new IListenerTask() {
                    @Override
                    public void exec(IListener listener) {
                        listener.onExpiring();
                    }
                });
            }

            @Override
            public void onOpened(final AdColonyInterstitial ad) {
                super.onOpened(ad);
                execWithListenerIfExists(ad.getZoneID(), new IListenerTask() {
                    @Override
                    public void exec(IListener listener) {
                        listener.onOpened();
                    }
                });
            }

            @Override
            public void onClosed(final AdColonyInterstitial ad) {
                super.onClosed(ad);
                execWithListenerIfExists(ad.getZoneID(), new IListenerTask() {
                    @Override
                    public void exec(IListener listener) {
                        listener.onClosed();
                    }
                });
            }

            @Override
            public void onClicked(final AdColonyInterstitial ad) {
                super.onClicked(ad);
                execWithListenerIfExists(ad.getZoneID(), new IListenerTask() {
                    @Override
                    public void exec(IListener listener) {
                        listener.onClicked();
                    }
                });
            }
        };

        mGlobalRewardListener = new AdColonyRewardListener() {
            @Override
            public void onReward(final AdColonyReward reward) {
                // Unsuccessful rewards are dropped, so adapters hear only about rewards that were
                // earned.
                if (reward.success()) {
                    execWithListenerIfExists(reward.getZoneID(), new IListenerTask() {
                        @Override
                        public void exec(IListener listener) {
                            listener.onReward();
                        }
                    });
                }
            }
        };
    }

    @VisibleForTesting
    AdColonyAppOptions createConfiguredAppOptions(
            boolean testMode, @Nullable LorlevikAdRequestTargeting targeting) {
        // Test mode is always applied; the hashed user id and the privacy flags are added only
        // when targeting is supplied.
        AdColonyAppOptions appOptions = createEmptyAppOptions()
                .setTestModeEnabled(testMode);
        if (targeting != null) {
            appOptions = appOptions.setUserID(targeting.getHashedUserId());

            // GDPR
            if (targeting.isUnderAgeOfConsent()) {
                // For an under-age user, the GDPR framework is marked as required and
                // GDPR_TC_STRING is sent as the consent string.
                appOptions = appOptions
                        .setPrivacyFrameworkRequired(AdColonyAppOptions.GDPR, true)
                        .setPrivacyConsentString(AdColonyAppOptions.GDPR, GDPR_TC_STRING);
            }
            // COPPA
            if (targeting.isChildDirectedTreatmentRequired()) {
                // Checked separately from the GDPR branch, so both frameworks can be set at the
                // same time.
                appOptions = appOptions.setPrivacyFrameworkRequired(
                        AdColonyAppOptions.COPPA, true);
            }
        }
        return appOptions;
    }

    @VisibleForTesting
    AdColonyAppOptions createEmptyAppOptions() {
        return new AdColonyAppOptions();
    }

    @VisibleForTesting
    Object getCurrentConfiguredAppId() {
        // Reads AdColony's current options directly instead of going through deps;
        // reconfigureIfNeeded uses it to explain a failed configure.
        return AdColony.getAppOptions().getOption(KEY_ADCOLONY_APPOPTIONS_APP_ID);
    }

    void reconfigureIfNeeded(final String appId,
                             final String[] allZoneIds,
                             final Activity context,
                             final Boolean debugMode, final Boolean testMode,
                             @Nullable final LorlevikAdRequestTargeting targeting) {
        // Arrays.equals compares element by element in order, so {"a","b"} against a stored
        // {"b","a"} counts as different and triggers a new configure; the first call always
        // configures because nothing is stored yet.
        final boolean isZoneIdsSame = mLastConfiguredAllZoneIds != null && Arrays.equals(allZoneIds, mLastConfiguredAllZoneIds);
        final boolean isTargetingSame = LorlevikUtils.objectsEquals(mLastConfiguredTargeting, targeting);
        if (isZoneIdsSame && isTargetingSame) {
            if (debugMode) {
                LorlevikInternalLog.d(TAG, "AllZoneIds and Targeting are same. Do nothing.");
            }
            return;
        }

        final AdColonyAppOptions appOptions = createConfiguredAppOptions(testMode, targeting);
        // A false result is tolerated: a warning is logged only when AdColony already holds a
        // different app_id, and the caller carries on with loading either way.
        if (!deps.configureAdColony(context, appOptions, appId, allZoneIds)) {
            final Object currentConfiguredAppId = getCurrentConfiguredAppId();
            if (!appId.equals(currentConfiguredAppId)) {
                LorlevikInternalLog.w(TAG, "`AdColony::configure` was failed. Different app_id detected: " + currentConfiguredAppId);
            }
        }

        // Stored even after a failed configure, so a later call with the same inputs is skipped
        // rather than retried.
        mLastConfiguredAllZoneIds = allZoneIds;
        mLastConfiguredTargeting = targeting;
    }

    boolean addListener(String zoneId, IListener listener) {
        // The zone's listener is stored before the reward listener check, so it stays registered
        // even when this method returns false.
        mListeners.put(zoneId, listener);
        final AdColonyRewardListener rewardListener = deps.getRewardListener();
        // Compared by identity, so only this manager's own listener counts as installed; a
        // listener set elsewhere is replaced with a warning, and an empty slot is filled without
        // one.
        if (rewardListener != mGlobalRewardListener) {
            if (rewardListener != null) {
                LorlevikInternalLog.w(TAG, "Different `AdColony::getRewardListener` was detected. Will be overwritten.");
            }
            return deps.setRewardListener(mGlobalRewardListener);
        }

        return true;
    }

    boolean load(final String zoneId, AdColonyAdOptions options) {
        // The fill or no-fill result for zoneId arrives later on mGlobalInterstitialListener.
        return deps.requestInterstitial(zoneId, mGlobalInterstitialListener, options);
    }
}
