/*
 * Plays a cached VAST video in full screen for one group id and unit id pair. onCreate reads both
 * ids from the intent, looks up the subscriber on the event bus and takes the assets out of
 * FullscreenVideoAssetHolder. It then builds a PlayerView and a VastPlayer, and playerListener
 * turns player events into subscriber calls and tracking GETs. onResume, onPause and onDestroy
 * drive the player only when it was created. Failure paths never set a result, so the caller sees
 * RESULT_CANCELED for them.
 */
package jp.lorlevik.fluctsdk.fullscreenads.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ui.PlayerView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import jp.lorlevik.fluctsdk.LorlevikInternalLog;
import jp.lorlevik.fluctsdk.internal.j0.e.BlankUrlChecker;
import jp.lorlevik.fluctsdk.shared.vast.ErrorContainer;

/**
 * Plays a fullscreen VAST video that {@link FullscreenVideoAssetHolder} holds, and reports to the
 * subscriber of {@link LorlevikRewardedVideoLorlevikEventBus}. It finishes with RESULT_OK once the
 * video is over.
 */
public class LorlevikFullscreenVideoActivity extends Activity {
    private static final String TAG = "LorlevikFullscreenVideoActivity";

    /**
     * Prefixed with the class name, so the keys belong to this activity's intents.
     */
    private static final String EXTRA_GROUP_ID = LorlevikFullscreenVideoActivity.class.getName() + ".EXTRA_GROUP_ID";
    private static final String EXTRA_UNIT_ID = LorlevikFullscreenVideoActivity.class.getName() + ".EXTRA_UNIT_ID";

    /**
     * Replaced in each error-reporting URI by the numeric VAST error; for example,
     * ...?e=[ERRORCODE] becomes ...?e=400 for VAST_ERROR_GENERAL_LINEAR_ERROR.
     */
    private static final String MACRO_ERROR_CODE = "[ERRORCODE]";

    /**
     * Null when the holder had no assets for the ids; player then stays null as well.
     */
    @Nullable
    private FullscreenVideoAssetHolder.Container container;
    /**
     * May be null when nothing is subscribed for the ids, and failToPlay checks it before calling.
     */
    private LorlevikRewardedVideoLorlevikEventBus.Subscriber subscriber;
    @Nullable
    private VastPlayer player;

    /**
     * The two ids carried here are the keys that onCreate uses for both the event bus and the
     * asset holder.
     */
    static Intent createIntent(@NonNull Context context, @NonNull String groupId, @NonNull String unitId) {
        return new Intent(context, LorlevikFullscreenVideoActivity.class)
                .putExtra(EXTRA_GROUP_ID, groupId)
                .putExtra(EXTRA_UNIT_ID, unitId);
    }

    /**
     * The only listener handed to the player; it maps player events onto the subscriber and onto
     * tracking GETs.
     */
    private final VastPlayer.Listener playerListener = new VastPlayer.Listener() {
        @Override
        public void vastPlayerBecameReady() {
            // Playback starts as soon as the player is ready; after that, onResume and onPause
            // play and pause it.
            player.play();
        }

        @Override
        public void vastPlayerFailedReady(Exception error) {
            // String.valueOf turns a null error into "null" instead of throwing.
            failToPlay(String.valueOf(error));
        }

        @Override
        public void vastPlayerStarted() {
            subscriber.onStarted();
        }

        @Override
        public void vastPlayerReachedFirstQuartile() {
            // The VAST ad carries no quartile trackings.
        }

        @Override
        public void vastPlayerReachedMidpoint() {
            // The VAST ad carries no quartile trackings.
        }

        @Override
        public void vastPlayerReachedThirdQuartile() {
            // The VAST ad carries no quartile trackings.
        }

        @Override
        public void vastPlayerReachedComplete() {
            // The reward comes with vastPlayerEnded.
        }

        @Override
        public void vastPlayerReachedProgressOffset(List<String> uriList) {
            // These URIs are already due, so they are sent as they are, with no macro
            // substitution.
            sendGet(uriList);
        }

        @Override
        public void vastPlayerErrorOccurred(@NonNull ErrorContainer error, @NonNull List<String> errorReportingUri) {
            // A new list is built, so the player's errorReportingUri list is not changed;
            // String.replace is literal and replaces every occurrence of the macro.
            final List<String> uris = new ArrayList<>();
            for (String uri : errorReportingUri) {
                uris.add(uri.replace(MACRO_ERROR_CODE, String.valueOf(error.code.vastErrorCode)));
            }
            // The error GETs are queued before failToPlay finishes the activity; they run on their
            // own thread, which finishing does not stop.
            sendGet(uris);
            // The reason is the VAST number, then the message, as in "400: decoder error"; a null
            // message shows up as "null".
            failToPlay(error.code.vastErrorCode + ": " + error.message);
        }

        @Override
        public void vastPlayerEnded() {
            // The reward is reported first, then RESULT_OK is set, then the activity finishes;
            // this is the only path that sets RESULT_OK after playing to the end.
            subscriber.onShouldReward();
            setResult(RESULT_OK);
            finish();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String groupId = getIntent().getStringExtra(EXTRA_GROUP_ID);
        final String unitId = getIntent().getStringExtra(EXTRA_UNIT_ID);
        // Looked up before the asset check, so that failToPlay can still notify the subscriber
        // when the assets are missing.
        subscriber = LorlevikRewardedVideoLorlevikEventBus.getInstance().getSubscriber(groupId, unitId);
        // The assets are handed over once: the holder forgets them here.
        container = FullscreenVideoAssetHolder.getInstance().getAndDelete(groupId, unitId);
        // With no assets, the activity reports a failure and finishes; player stays null, so the
        // lifecycle methods skip it.
        if (container == null) {
            failToPlay("No assets for " + groupId + "_" + unitId);
            return;
        }

        final PlayerView playerView = new PlayerView(this);
        // Any tap anywhere on the player view is reported to the subscriber as a click.
        playerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                subscriber.onClicked();
            }
        });
        setContentView(playerView);

        // The cached URI string is parsed as given, for example a file URI built by Uri.fromFile
        // as in the tests.
        player = new VastPlayer(playerView, Uri.parse(container.getCachedVideoUri()),
                new Handler(Looper.getMainLooper()), playerListener, container.getVastAd());
        // The outcome comes back through vastPlayerBecameReady or vastPlayerFailedReady.
        player.load();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // player is null when the assets were missing, so resuming does nothing then.
        if (player != null) {
            player.play();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            player.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the player only if onCreate created one; this is done before super.onDestroy.
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }

    /**
     * A skippable ad may be closed before its end: it is closed without the reward.
     */
    @Override
    public void onBackPressed() {
        // A non-skippable ad, or one with no assets, ignores the back key, because
        // super.onBackPressed is never called.
        if (container != null && container.isSkippable()) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * After the process was killed and the activity restored, neither the subscriber nor the assets
     * are left: it only finishes then.
     */
    private void failToPlay(@NonNull String reason) {
        // The subscriber is told before finish; with no subscriber, the activity just finishes and
        // the result stays RESULT_CANCELED.
        if (subscriber != null) {
            subscriber.onFailedToPlay(reason);
        }
        finish();
    }

    /**
     * Sends a GET to each valid uri, off the main thread. The responses are not read.
     */
    private static void sendGet(@NonNull final List<String> uris) {
        // One thread per call; its URIs are sent one after another, and a failure on one is logged
        // without stopping the rest.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String uri : uris) {
                    // URIs that BlankUrlChecker rejects are skipped without a log line.
                    if (!BlankUrlChecker.isValidUrl(uri)) {
                        continue;
                    }
                    try {
                        final HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
                        // getResponseCode forces the request to be sent and waits for the status,
                        // which is then ignored.
                        connection.getResponseCode();
                        connection.disconnect();
                    } catch (IOException e) {
                        LorlevikInternalLog.w(TAG, "GET failed: " + uri + " " + e);
                    }
                }
            }
        }).start();
    }
}
