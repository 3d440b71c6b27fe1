/*
 * Plays a cached VAST video file with ExoPlayer inside a PlayerView and turns player events into
 * callbacks on a Listener. The constructor builds a paused player at full volume and a file-backed
 * media source; load prepares it. The first READY moves state from INITIALIZED to LOADED, creates
 * a progress tracker from the duration and the ad's offset trackings, and reports readiness. play
 * and pause act only in LOADED, toggling playback and the tracker together, and the first end
 * while LOADED moves to ENDED. Load and playback errors call release first, which sets RELEASED
 * and frees everything before the listener is told.
 */
package jp.lorlevik.fluctsdk.fullscreenads.internal;

import android.net.Uri;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.DefaultMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.FileDataSourceFactory;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import jp.lorlevik.fluctsdk.LorlevikInternalLog;
import jp.lorlevik.fluctsdk.LorlevikUtils;
import jp.lorlevik.fluctsdk.shared.vast.ErrorContainer;
import jp.lorlevik.fluctsdk.shared.vast.VastAd;
import jp.lorlevik.fluctsdk.shared.vast.models.VastHasOffsetTracking;

class VastPlayer {
    private static final String TAG = "VastPlayer";

    @NonNull
    private final Handler handler;
    @NonNull
    private final Listener listener;
    @NonNull
    private final VastAd vastAd;

    private SimpleExoPlayer exoPlayer;
    @Nullable
    private VastProgressTracker progressTracker;

    @NonNull
    private final PlayerView playerView;
    /**
     * Kept so that load can pass it to prepare and release can detach the load-error listener; it
     * is null after release.
     */
    private ExtractorMediaSource mediaSource;

    /**
     * Forwards each progress milestone from the tracker to the outer listener unchanged, logging
     * it first.
     */
    @NonNull
    private final VastProgressTracker.Listener progressListener = new VastProgressTracker.Listener() {
        @Override
        public void videoViewStarted() {
            LorlevikInternalLog.d(TAG, "videoViewStarted");
            listener.vastPlayerStarted();
        }

        @Override
        public void videoViewReachedFirstQuartile() {
            LorlevikInternalLog.d(TAG, "videoViewReachedFirstQuartile");
            listener.vastPlayerReachedFirstQuartile();
        }

        @Override
        public void videoViewReachedMidpoint() {
            LorlevikInternalLog.d(TAG, "videoViewReachedMidpoint");
            listener.vastPlayerReachedMidpoint();
        }

        @Override
        public void videoViewReachedThirdQuartile() {
            LorlevikInternalLog.d(TAG, "videoViewReachedThirdQuartile");
            listener.vastPlayerReachedThirdQuartile();
        }

        @Override
        public void videoViewReachedComplete() {
            LorlevikInternalLog.d(TAG, "videoViewReachedComplete");
            listener.vastPlayerReachedComplete();
        }

        @Override
        public void videoViewReachedProgressOffset(@NonNull List<String> uriList) {
            LorlevikInternalLog.d(TAG, "videoViewReachedProgressOffset");
            listener.vastPlayerReachedProgressOffset(uriList);
        }
    };

    /**
     * Lets the tracker poll the playback position; it throws once release has cleared the player,
     * and release stops the tracker before clearing it.
     */
    @NonNull
    private final VastProgressTracker.VideoPlayer progressVideoPlayerDelegate = new VastProgressTracker.VideoPlayer() {
        @Override
        public long getCurrentPosition() {
            if (exoPlayer == null) {
                throw new IllegalStateException("Player already released");
            }
            return exoPlayer.getCurrentPosition();
        }
    };

    /**
     * プレイヤー状態管理
     */
    @NonNull
    private State state = State.INITIALIZED;

    /**
     * Transitions: INITIALIZED to LOADED on the first READY, LOADED to ENDED on playback end, and
     * any state to RELEASED on release; nothing leaves RELEASED.
     */
    private enum State {
        // 初期化直後
        INITIALIZED,
        // READYを通過した後、再生中・一時停止中に遷移する前
        LOADED,
        // 再生一通り終わったとき
        ENDED,
        // 解放済
        RELEASED;
    }

    /**
     * Maps ExoPlayer playback states onto this class's state machine; only READY and ENDED change
     * state.
     */
    private final Player.EventListener eventListener = new Player.DefaultEventListener() {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            switch (playbackState) {
                case Player.STATE_IDLE:
                    LorlevikInternalLog.d(TAG, "Video Idle");
                    break;
                case Player.STATE_BUFFERING:
                    LorlevikInternalLog.d(TAG, "Video Buffering");
                    break;
                case Player.STATE_READY:
                    onReady();
                    break;
                case Player.STATE_ENDED:
                    onEnded();
                    break;
                default:
                    // Any playback state outside the four ExoPlayer constants is treated as a
                    // programming error and thrown from the callback.
                    throw new IllegalStateException("Anomaly pattern detected!");
            }
        }

        @Override
        public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
            LorlevikInternalLog.d(TAG, String.format(Locale.ROOT, "Timeline and/or manifest changed by reason of %d", reason));
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // Releases before notifying, so the state is already RELEASED when the listener runs;
            // the error goes out as a general linear error together with the ad's error URIs.
            release();
            listener.vastPlayerErrorOccurred(
                    new ErrorContainer(ErrorContainer.Code.VAST_ERROR_GENERAL_LINEAR_ERROR, error.getMessage()),
                    vastAd.errors
            );
        }
    };

    private final MediaSourceEventListener sourceListener = new DefaultMediaSourceEventListener() {
        @Override
        public void onLoadError(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
            // A failed read of the cached file frees the player and reports through
            // vastPlayerFailedReady rather than vastPlayerErrorOccurred.
            release();
            listener.vastPlayerFailedReady(error);
        }
    };

    /**
     * 動画再生状態のリスナ.
     */
    public interface Listener {
        void vastPlayerBecameReady();

        void vastPlayerFailedReady(Exception error);

        void vastPlayerStarted();

        void vastPlayerReachedFirstQuartile();

        void vastPlayerReachedMidpoint();

        void vastPlayerReachedThirdQuartile();

        void vastPlayerReachedComplete();

        void vastPlayerReachedProgressOffset(List<String> uriList);

        void vastPlayerErrorOccurred(@NonNull ErrorContainer error, @NonNull List<String> errorReportingUri);

        void vastPlayerEnded();
    }

    public VastPlayer(
            @NonNull PlayerView playerView,
            @NonNull Uri cacheUri,
            @NonNull Handler handler,
            @NonNull Listener listener,
            @NonNull VastAd vastAd
    ) {
        this.playerView = playerView;
        this.handler = handler;
        this.listener = listener;
        this.vastAd = vastAd;
        // The player starts with playWhenReady false, so load only prepares and buffers until play
        // is called.
        exoPlayer = ExoPlayerFactory.newSimpleInstance(
                // FIXME: deprecatedなので取り替える
                playerView.getContext(),
                new DefaultTrackSelector()
        );
        exoPlayer.addListener(eventListener);
        exoPlayer.setPlayWhenReady(false);

        setSoundState(SoundState.ON_FULL);

        playerView.setPlayer(exoPlayer);

        mediaSource = new ExtractorMediaSource.Factory(
                new FileDataSourceFactory()
        ).createMediaSource(cacheUri);
        // Load errors from the media source are delivered on the given handler.
        mediaSource.addEventListener(handler, sourceListener);
    }

    /**
     * Can run more than once: each resource is null-checked and cleared, so a second call only
     * resets the state and detaches the view again. The tracker is stopped first because its
     * position polling reads exoPlayer.
     */
    public void release() {
        state = State.RELEASED;

        if (progressTracker != null) {
            progressTracker.stop();
        }
        playerView.setPlayer(null);

        if (mediaSource != null) {
            mediaSource.removeEventListener(sourceListener);
            mediaSource = null;
        }

        if (exoPlayer != null) {
            exoPlayer.removeListener(eventListener);
            exoPlayer.release();
            exoPlayer = null;
        }
    }

    public void load() {
        if (exoPlayer == null) {
            throw new IllegalStateException("Player already released");
        }

        // Passing true for both reset flags starts from the beginning with fresh state; the READY
        // event that follows drives onReady.
        exoPlayer.prepare(mediaSource, true, true);
    }

    public void play() {
        // Before the first READY, after the end or after release, play only logs a warning.
        if (state != State.LOADED) {
            LorlevikInternalLog.w(TAG, String.format(Locale.ROOT, "play is not permitted, current state is %s", state));
            return;
        }

        if (exoPlayer == null) {
            throw new IllegalStateException("Player already released");
        }

        exoPlayer.setPlayWhenReady(true);
        // progressTracker is set here, because LOADED is entered only in onReady, which builds the
        // tracker right after.
        progressTracker.start();
    }

    public void pause() {
        if (state != State.LOADED) {
            LorlevikInternalLog.w(TAG, String.format(Locale.ROOT, "pause is not permitted, current state is %s", state));
            return;
        }

        if (exoPlayer == null) {
            throw new IllegalStateException("Player already released");
        }

        exoPlayer.setPlayWhenReady(false);
        progressTracker.stop();
    }

    private void onReady() {
        // ExoPlayer can report READY again, for example after buffering or on play and pause; this
        // guard lets only the first READY build the tracker and notify the listener.
        if (state != State.INITIALIZED) {
            return;
        }

        state = State.LOADED;
        configureProgressTracker();

        listener.vastPlayerBecameReady();
    }

    private void configureProgressTracker() {
        // The duration is read at the first READY, once the player has prepared the media.
        progressTracker = new VastProgressTracker(
                progressListener,
                progressVideoPlayerDelegate,
                new HandlerDispatcher(handler),
                exoPlayer.getDuration()
        );

        // Trackings of both "progress" and "timeSpentViewing" are registered the same way, with
        // each offset narrowed to an int through intValue.
        List<VastHasOffsetTracking> allTrackings = LorlevikUtils.createList(
                vastAd.getOffsetTrackingEventUris("progress"),
                vastAd.getOffsetTrackingEventUris("timeSpentViewing")
        );
        for (VastHasOffsetTracking t : allTrackings) {
            progressTracker.addCustomProgress(t.offset.intValue(), t.uri);
        }
    }

    private void onEnded() {
        // An end before READY, or after release, is logged and ignored, so vastPlayerEnded fires
        // at most once.
        if (state != State.LOADED) {
            LorlevikInternalLog.w(TAG, String.format(Locale.ROOT, "end is not permitted, current state is %s", state));
            return;
        }

        state = State.ENDED;

        listener.vastPlayerEnded();
    }

    public boolean isEnded() {
        return state == State.ENDED;
    }

    public boolean isReleased() {
        return state == State.RELEASED;
    }

    /**
     * Returns 0 after release instead of throwing, unlike the position source given to the
     * tracker.
     */
    public long getCurrentTime() {
        if (exoPlayer == null) {
            return 0;
        }
        return exoPlayer.getCurrentPosition();
    }

    /**
     * 音量調整
     */
    public enum SoundState {
        /**
         * 消音
         */
        OFF(0.0f),

        /**
         * 音量低
         */
        ON_DUCK(0.3f),

        /**
         * 通常の音量
         */
        ON_FULL(1.0f);
        /**
         * Volume handed straight to ExoPlayer's setVolume, from 0.0 for silent to 1.0 for full.
         */
        private final float volume;

        SoundState(float volume) {
            this.volume = volume;
        }

        float getVolume() {
            return this.volume;
        }
    }

    /**
     * Needs a live player: after release exoPlayer is null.
     */
    public void setSoundState(SoundState soundState) {
        exoPlayer.setVolume(soundState.getVolume());
    }
}
