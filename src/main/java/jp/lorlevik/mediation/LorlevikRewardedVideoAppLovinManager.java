/*
 * Holds AppLovin privacy settings that apply to the whole process, so every AppLovin adapter goes
 * through the one shared instance returned by getInstance. Calls reach AppLovinPrivacySettings
 * through an IDependency, so tests can build their own manager with fakes. Its single state flag
 * makes the under-age-of-consent setting one-way: once consent is turned off it stays off for the
 * life of this object, and later requests to undo it are only logged.
 */
package jp.lorlevik.mediation;

import android.content.Context;

import androidx.annotation.NonNull;

import com.applovin.sdk.AppLovinPrivacySettings;

import jp.lorlevik.fluctsdk.LorlevikInternalLog;

/**
 * {@link LorlevikRewardedVideoAppLovin} の staticメソッドを管理するクラス.
 */
class LorlevikRewardedVideoAppLovinManager {
    private static final String TAG = "LorlevikRewardedVideoAppLovinManager";

    /**
     * Eagerly created singleton wired to the real AppLovin privacy API and internal logging.
     */
    private static final LorlevikRewardedVideoAppLovinManager instance = new LorlevikRewardedVideoAppLovinManager(
            new IDependency() {
                @Override
                public void setHasUserConsent(@NonNull Context context, boolean hasUserConsent) {
                    AppLovinPrivacySettings.setHasUserConsent(hasUserConsent, context);
                }

                @Override
                public void setIsAgeRestrictedUser(@NonNull Context context, boolean isAgeRestrictedUser) {
                    AppLovinPrivacySettings.setIsAgeRestrictedUser(isAgeRestrictedUser, context);
                }

                @Override
                public void logDebug(@NonNull String message) {
                    LorlevikInternalLog.d(TAG, message);
                }
            }
    );

    private final IDependency dependencies;

    /**
     * Becomes true on the first under-age request and is never cleared.
     */
    private boolean userConsentFlagAlreadyDefined = false;

    /**
     * Package-private so tests can build a manager with their own dependencies instead of using
     * the singleton.
     */
    LorlevikRewardedVideoAppLovinManager(@NonNull IDependency dependencies) {
        this.dependencies = dependencies;
    }

    static LorlevikRewardedVideoAppLovinManager getInstance() {
        return instance;
    }

    /**
     * Child-directed treatment is mapped onto AppLovin's age-restricted-user flag; unlike consent,
     * this flag is overwritten on every call, whether true or false.
     */
    void setChildDirectedTreatmentRequired(final @NonNull Context context, boolean value) {
        dependencies.setIsAgeRestrictedUser(context, value);
    }

    void setUnderAgeOfConsentIfCan(final @NonNull Context context, boolean value) {
        // Once user consent has been set to false, it is never set back.
        if (value) {
            // For example, a call with true and then one with false leave consent false; the
            // second call only logs.
            dependencies.setHasUserConsent(context, false);
            userConsentFlagAlreadyDefined = true;
            return;
        }

        // A false request before any true one does nothing at all, leaving consent at whatever
        // AppLovin already holds.
        if (userConsentFlagAlreadyDefined) {
            dependencies.logDebug("AppLovin is can't reset `isUnderAgeOfConsent` flag.");
        }
    }

    interface IDependency {
        void setHasUserConsent(@NonNull Context context, boolean value);

        void setIsAgeRestrictedUser(@NonNull Context context, boolean value);

        void logDebug(@NonNull String message);
    }
}
