/*
 * Stand-in for ExoPlayer 2.8's ExtractorMediaSource: the Uri of a local file, and the listener that
 * hears of its load errors.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.upstream.FileDataSourceFactory;

import java.io.IOException;

public final class ExtractorMediaSource implements MediaSource {
    public final Uri uri;
    private Handler eventHandler;
    private MediaSourceEventListener eventListener;

    private ExtractorMediaSource(Uri uri) {
        this.uri = uri;
    }

    /**
     * Keeps only one listener and replaces any earlier one, unlike ExoPlayer, which adds each
     * listener to a list.
     */
    public void addEventListener(Handler handler, MediaSourceEventListener listener) {
        eventHandler = handler;
        eventListener = listener;
    }

    public void removeEventListener(MediaSourceEventListener listener) {
        if (eventListener == listener) {
            eventListener = null;
        }
    }

    /**
     * Reports the error on the listener's handler.
     */
    public void dispatchLoadError(final IOException error) {
        final MediaSourceEventListener listener = eventListener;
        if (listener == null) {
            return;
        }
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reports window 0, a null period id and empty load info, unlike ExoPlayer, which
                // fills these in.
                listener.onLoadError(0, null, new MediaSourceEventListener.LoadEventInfo(),
                        new MediaSourceEventListener.MediaLoadData(), error, false);
            }
        });
    }

    public static final class Factory {
        public Factory(FileDataSourceFactory dataSourceFactory) {
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(uri);
        }
    }
}
