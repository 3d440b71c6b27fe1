package jp.lorlevik.fluctsdk;

import androidx.annotation.Nullable;

/**
 * Whether the ad request is treated as directed to children.
 */
public class ChildDirectedConfigs {

    /**
     * Fixed at construction; changing the treatment takes a new instance.
     */
    private final boolean childDirectedTreatmentRequired;

    /**
     * The flag is kept as given; only a null instance reads as false through the static check.
     */
    public ChildDirectedConfigs(boolean childDirectedTreatmentRequired) {
        this.childDirectedTreatmentRequired = childDirectedTreatmentRequired;
    }

    /**
     * No configs means no child-directed treatment.
     */
    public static boolean isChildDirectedTreatmentRequired(@Nullable ChildDirectedConfigs configs) {
        return configs != null && configs.childDirectedTreatmentRequired;
    }
}
