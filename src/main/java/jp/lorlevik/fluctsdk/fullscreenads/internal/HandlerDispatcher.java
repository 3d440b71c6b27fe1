/*
 * Wraps an android.os.Handler behind two calls, postDelayed and remove, which the progress tracker
 * uses to schedule and cancel its poll.
 */
package jp.lorlevik.fluctsdk.fullscreenads.internal;

import android.os.Handler;

import androidx.annotation.NonNull;

/**
 * Schedules the progress tracker's work on a Handler.
 */
class HandlerDispatcher {
    @NonNull
    private final Handler handler;

    HandlerDispatcher(@NonNull Handler handler) {
        this.handler = handler;
    }

    void postDelayed(@NonNull Runnable runnable, long delayMs) {
        handler.postDelayed(runnable, delayMs);
    }

    void remove(@NonNull Runnable runnable) {
        // Removes every pending post of this runnable, not just the next one.
        handler.removeCallbacks(runnable);
    }
}
