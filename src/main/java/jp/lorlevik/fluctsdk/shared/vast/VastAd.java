package jp.lorlevik.fluctsdk.shared.vast;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import jp.lorlevik.fluctsdk.shared.vast.models.VastHasOffsetTracking;

/**
 * A VAST ad, as the player needs it: its error-reporting URIs and its offset trackings.
 */
public class VastAd {
    /**
     * These URIs may hold the [ERRORCODE] macro, which the activity fills in before sending.
     */
    @NonNull
    public final List<String> errors;
    @NonNull
    private final Map<String, List<VastHasOffsetTracking>> offsetTrackings;

    /**
     * @param offsetTrackings the offset trackings by VAST tracking event, such as "progress"
     */
    public VastAd(@NonNull List<String> errors,
                  @NonNull Map<String, List<VastHasOffsetTracking>> offsetTrackings) {
        this.errors = errors;
        this.offsetTrackings = offsetTrackings;
    }

    @NonNull
    public List<VastHasOffsetTracking> getOffsetTrackingEventUris(@NonNull String event) {
        // An unknown event yields an empty list, never null, so callers can loop over it without
        // checks.
        final List<VastHasOffsetTracking> trackings = offsetTrackings.get(event);
        return trackings != null ? trackings : Collections.<VastHasOffsetTracking>emptyList();
    }
}
