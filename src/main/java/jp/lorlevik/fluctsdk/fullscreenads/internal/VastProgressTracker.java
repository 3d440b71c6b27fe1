/*
 * Turns playback position into VAST progress events, each reported once. start posts the poll
 * Runnable through the dispatcher every 100 ms. Each poll reads the player position and passes it
 * to track, which reports the start, the quartiles, the due custom offsets and the completion, in
 * that order. The poll stops posting itself after completion, and stop cancels it sooner. All
 * progress state survives stop, so a later start resumes where reporting left off.
 */
package jp.lorlevik.fluctsdk.fullscreenads.internal;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Polls the player's position while the video plays, and reports each VAST progress event once:
 * the start, the quartiles, the custom offsets and the completion.
 */
class VastProgressTracker {
    /**
     * An event can be reported up to one interval after its position is reached.
     */
    private static final long POLLING_INTERVAL_MS = 100;

    interface Listener {
        void videoViewStarted();

        void videoViewReachedFirstQuartile();

        void videoViewReachedMidpoint();

        void videoViewReachedThirdQuartile();

        void videoViewReachedComplete();

        void videoViewReachedProgressOffset(@NonNull List<String> uriList);
    }

    /**
     * The tracker needs only the position, so any player, or a test fake, can drive it.
     */
    interface VideoPlayer {
        long getCurrentPosition();
    }

    @NonNull
    private final Listener listener;
    @NonNull
    private final VideoPlayer videoPlayer;
    @NonNull
    private final HandlerDispatcher dispatcher;
    /**
     * The quartile thresholds are derived from this value; a duration of 0 makes every threshold
     * 0, so all quartiles and completion fire on the first poll.
     */
    private final long durationMs;

    /**
     * Uris that have not fired yet, by offset in milliseconds.
     */
    private final TreeMap<Long, List<String>> customProgress = new TreeMap<>();
    /**
     * Set at the first poll whose position is above 0; a position of exactly 0 never counts as
     * started.
     */
    private boolean started = false;
    /**
     * How many quarters of the duration have been reported, 4 meaning complete.
     */
    private int reachedQuarters = 0;

    /**
     * Posts itself again after each track, so one chain of polls runs until completion or stop.
     */
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            track(videoPlayer.getCurrentPosition());
            // Nothing is left to report after completion.
            if (reachedQuarters < 4) {
                dispatcher.postDelayed(this, POLLING_INTERVAL_MS);
            }
        }
    };

    VastProgressTracker(@NonNull Listener listener,
                        @NonNull VideoPlayer videoPlayer,
                        @NonNull HandlerDispatcher dispatcher,
                        long durationMs) {
        this.listener = listener;
        this.videoPlayer = videoPlayer;
        this.dispatcher = dispatcher;
        this.durationMs = durationMs;
    }

    /**
     * Several URIs may share an offset, and duplicates are kept, so each one fires; an offset at
     * or below the current position fires on the next poll.
     */
    void addCustomProgress(long offsetMs, @NonNull String uri) {
        if (!customProgress.containsKey(offsetMs)) {
            customProgress.put(offsetMs, new ArrayList<String>());
        }
        customProgress.get(offsetMs).add(uri);
    }

    /**
     * Removing first means a second start, as on resume, never leaves two polling chains.
     */
    void start() {
        dispatcher.remove(poll);
        dispatcher.postDelayed(poll, POLLING_INTERVAL_MS);
    }

    /**
     * Cancels only the pending poll; started, the quarter count and the unfired offsets are kept.
     */
    void stop() {
        dispatcher.remove(poll);
    }

    private void track(long positionMs) {
        if (!started && positionMs > 0) {
            started = true;
            listener.videoViewStarted();
        }

        // Threshold n is durationMs*n/4 in integer math; with 4000 ms the thresholds are 1000,
        // 2000 and 3000, and a jump to 2500 fires the first quartile and the midpoint in one poll.
        // With 10 ms the thresholds are 2, 5 and 7.
        while (reachedQuarters < 3 && positionMs >= durationMs * (reachedQuarters + 1) / 4) {
            reachedQuarters++;
            if (reachedQuarters == 1) {
                listener.videoViewReachedFirstQuartile();
            } else if (reachedQuarters == 2) {
                listener.videoViewReachedMidpoint();
            } else {
                listener.videoViewReachedThirdQuartile();
            }
        }

        // headMap with true is a live view of every offset up to and including the position, so
        // clearing it removes those entries from customProgress and each URI fires only once.
        final Map<Long, List<String>> reached = customProgress.headMap(positionMs, true);
        if (!reached.isEmpty()) {
            final List<String> uris = new ArrayList<>();
            for (List<String> offsetUris : reached.values()) {
                uris.addAll(offsetUris);
            }
            reached.clear();
            // All due URIs go out in one callback, in ascending offset order.
            listener.videoViewReachedProgressOffset(uris);
        }

        // Completion requires all three quartiles, so a position past the end reports the
        // quartiles first in the same poll and completion last.
        if (reachedQuarters == 3 && positionMs >= durationMs) {
            reachedQuarters = 4;
            listener.videoViewReachedComplete();
        }
    }
}
