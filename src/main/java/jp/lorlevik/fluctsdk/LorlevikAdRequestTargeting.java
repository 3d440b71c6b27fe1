/*
 * Holds the user targeting a caller sets and the adapters read: a hashed user id, an
 * under-age-of-consent flag and an optional ChildDirectedConfigs. Every field is mutable and
 * starts unset: null, false and null. isChildDirectedTreatmentRequired derives its answer from the
 * configs instead of storing a flag of its own.
 */
package jp.lorlevik.fluctsdk;

import androidx.annotation.Nullable;

/**
 * What the caller tells the adapters about the user.
 */
public class LorlevikAdRequestTargeting {

    public enum LorlevikGender {
        MALE,
        FEMALE
    }

    /**
     * Null until setHashedUserId is called, and it may be set back to null.
     */
    @Nullable
    private String hashedUserId;
    /**
     * False until setUnderAgeOfConsent is called.
     */
    private boolean underAgeOfConsent;
    @Nullable
    private ChildDirectedConfigs childDirectedConfigs;

    @Nullable
    public String getHashedUserId() {
        return hashedUserId;
    }

    public void setHashedUserId(@Nullable String hashedUserId) {
        this.hashedUserId = hashedUserId;
    }

    public boolean isUnderAgeOfConsent() {
        return underAgeOfConsent;
    }

    public void setUnderAgeOfConsent(boolean underAgeOfConsent) {
        this.underAgeOfConsent = underAgeOfConsent;
    }

    @Nullable
    public ChildDirectedConfigs getChildDirectedConfigs() {
        return childDirectedConfigs;
    }

    public void setChildDirectedConfigs(@Nullable ChildDirectedConfigs childDirectedConfigs) {
        this.childDirectedConfigs = childDirectedConfigs;
    }

    /**
     * Delegates to ChildDirectedConfigs, so a null configs, the default until the setter is
     * called, yields false.
     */
    public boolean isChildDirectedTreatmentRequired() {
        return ChildDirectedConfigs.isChildDirectedTreatmentRequired(childDirectedConfigs);
    }
}
