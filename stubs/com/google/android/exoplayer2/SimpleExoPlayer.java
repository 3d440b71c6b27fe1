/*
 * Stand-in for ExoPlayer 2.8's SimpleExoPlayer, whose API no registry here serves. It stands in
 * for a renderer: it decodes no video. It reads the file's MP4 movie header ('mvhd') for the
 * duration, and while it plays, the position moves on with SystemClock.uptimeMillis() up to the
 * duration, where playback ends.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.ExtractorMediaSource;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements Player {
    private final Handler handler = new Handler(Looper.myLooper());
    private final List<EventListener> listeners = new ArrayList<>();
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private float volume = 1f;
    private long durationMs;
    /**
     * The position when playback last started or stopped.
     */
    private long positionMs;
    private long playingSinceUptimeMs;

    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            positionMs = durationMs;
            setState(STATE_ENDED);
        }
    };

    SimpleExoPlayer() {
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    private boolean isPlaying() {
        return playWhenReady && state == STATE_READY;
    }

    public long getCurrentPosition() {
        if (!isPlaying()) {
            return positionMs;
        }
        return Math.min(durationMs, positionMs + SystemClock.uptimeMillis() - playingSinceUptimeMs);
    }

    public long getDuration() {
        return durationMs;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        positionMs = getCurrentPosition();
        playingSinceUptimeMs = SystemClock.uptimeMillis();
        this.playWhenReady = playWhenReady;
        scheduleEnd();
    }

    private void scheduleEnd() {
        handler.removeCallbacks(end);
        if (isPlaying()) {
            handler.postDelayed(end, durationMs - positionMs);
        }
    }

    private void setState(int state) {
        this.state = state;
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    /**
     * Reads the file later, on this player's looper. An unreadable file is a load error of the
     * source; a file without a movie header is a player error.
     */
    public void prepare(final ExtractorMediaSource mediaSource, boolean resetPosition, boolean resetState) {
        if (resetPosition) {
            positionMs = 0;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                final byte[] bytes;
                try {
                    bytes = Files.readAllBytes(new File(mediaSource.uri.getPath()).toPath());
                } catch (IOException e) {
                    mediaSource.dispatchLoadError(e);
                    return;
                }
                final long headerDurationMs = readMovieHeaderDurationMs(bytes);
                if (headerDurationMs < 0) {
                    final ExoPlaybackException error = new ExoPlaybackException("No MP4 movie header in " + mediaSource.uri);
                    for (EventListener listener : new ArrayList<>(listeners)) {
                        listener.onPlayerError(error);
                    }
                    return;
                }
                setState(STATE_BUFFERING);
                durationMs = headerDurationMs;
                playingSinceUptimeMs = SystemClock.uptimeMillis();
                setState(STATE_READY);
                scheduleEnd();
            }
        });
    }

    /**
     * The duration of the first 'mvhd' box, in milliseconds, or -1 when there is none.
     */
    private static long readMovieHeaderDurationMs(byte[] bytes) {
        final String text = new String(bytes, StandardCharsets.ISO_8859_1);
        // This takes the first "mvhd" bytes anywhere in the file, rather than walking the box tree
        // as ExoPlayer's MP4 extractor does.
        final int box = text.indexOf("mvhd");
        final boolean version1 = box >= 0 && box + 4 < bytes.length && bytes[box + 4] == 1;
        if (box < 0 || box + (version1 ? 36 : 24) > bytes.length) {
            return -1;
        }
        final ByteBuffer buffer = ByteBuffer.wrap(bytes);
        final long timescale = buffer.getInt(box + (version1 ? 24 : 16)) & 0xFFFFFFFFL;
        final long duration = version1
                ? buffer.getLong(box + 28) : buffer.getInt(box + 20) & 0xFFFFFFFFL;
        return timescale == 0 ? -1 : duration * 1000 / timescale;
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        playWhenReady = false;
        state = STATE_IDLE;
    }
}
