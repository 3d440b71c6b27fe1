/*
 * Stand-in for ExoPlayer 2.8's MediaSourceEventListener.
 */
package com.google.android.exoplayer2.source;

import java.io.IOException;

public interface MediaSourceEventListener {
    final class LoadEventInfo {
    }

    final class MediaLoadData {
    }

    /**
     * Only onLoadError is declared here; ExoPlayer's interface has more callbacks.
     */
    void onLoadError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo,
                     MediaLoadData mediaLoadData, IOException error, boolean wasCanceled);
}
