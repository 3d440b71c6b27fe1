package jp.lorlevik.fluctsdk.shared.vast.models;

import androidx.annotation.NonNull;

/**
 * A tracking URI to call once playback reaches its offset.
 */
public class VastHasOffsetTracking {
    /**
     * Milliseconds from the start of the video.
     */
    @NonNull
    public final Long offset;
    @NonNull
    public final String uri;

    /**
     * Boxed Long: a null offset is kept and would throw when unboxed.
     */
    public VastHasOffsetTracking(@NonNull Long offset, @NonNull String uri) {
        this.offset = offset;
        this.uri = uri;
    }
}
