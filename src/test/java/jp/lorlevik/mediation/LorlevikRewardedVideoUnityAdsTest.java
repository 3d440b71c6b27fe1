/*
 * Tests the LorlevikRewardedVideoUnityAds adapter by driving the shared manager's
 * IUnityAdsListener directly, so that SDK callbacks such as errors and finish states can be
 * injected after a load. Each helper builds an adapter for one game id and placement id. loaded()
 * also loads the adapter and drains the main looper, where the load result is delivered.
 */
package jp.lorlevik.mediation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Unity Ads' stand-in and the manager live for the whole run: the empty game id must be tried
 * before any initialization, so the tests run in name order, and each has its own placements.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LorlevikRewardedVideoUnityAdsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).create().get();
    private final RecordingListener listener = new RecordingListener();

    /**
     * Taken from the singleton manager, so every adapter in the run sees the callbacks sent
     * through it.
     */
    private final IUnityAdsListener unity = LorlevikRewardedVideoUnityAdsManager.getInstance().mUnityAdsListener;

    private LorlevikRewardedVideoUnityAds create(String gameId, String placementId, RecordingListener listener) {
        final Map<String, String> params = new HashMap<>();
        params.put("game_id", gameId);
        params.put("placement_id", placementId);
        return new LorlevikRewardedVideoUnityAds(params, activity, true, false, listener, null);
    }

    private LorlevikRewardedVideoUnityAds loaded(String gameId, String placementId, RecordingListener listener) {
        final LorlevikRewardedVideoUnityAds ad = create(gameId, placementId, listener);
        // load() is given null parameters; the ids come only from the map passed to the
        // constructor.
        ad.load(null, activity);
        shadowOf(Looper.getMainLooper()).idle();
        return ad;
    }

    @Test
    public void emptyGameIdFailsToInitializeThenAGameIdLoadsAndShows() {
        final RecordingListener uninitialized = new RecordingListener();
        loaded("", "no-game", uninitialized);
        assertEquals(Arrays.asList("onFailedToLoad LOAD_FAILED INITIALIZE_FAILED"), uninitialized.events);

        final LorlevikRewardedVideoUnityAds ad = loaded("game-1", "job", listener);
        assertEquals(Arrays.asList("onLoaded"), listener.events);

        ad.show(activity);
        assertEquals(Arrays.asList("onLoaded", "onOpened", "onStarted", "onShouledReward", "onClosed"), listener.events);
    }

    @Test
    public void playbackErrorIsAPlayFailureAndALaterLoadErrorIsNotReported() {
        loaded("game-1", "error", listener);

        unity.onUnityAdsError(UnityAds.UnityAdsError.VIDEO_PLAYER_ERROR, "playback");
        // After the VIDEO_PLAYER_ERROR becomes a play failure, the following INITIALIZE_FAILED
        // adds nothing to this listener.
        unity.onUnityAdsError(UnityAds.UnityAdsError.INITIALIZE_FAILED, "load");

        assertEquals(Arrays.asList("onLoaded", "onFailedToPlay VIDEO_PLAY_FAILED VIDEO_PLAYER_ERROR"), listener.events);
    }

    @Test
    public void showBeforeReadyFailsToLoad() {
        create("game-1", "early", listener).show(activity);

        // A show before the placement is ready is reported through onFailedToLoad rather than
        // onFailedToPlay, with NOT_LOADED.
        assertEquals(Arrays.asList("onFailedToLoad LOAD_FAILED NOT_LOADED"), listener.events);
    }

    @Test
    public void skippedFinishClosesWithoutReward() {
        loaded("game-1", "skip", listener);

        // A SKIPPED finish closes the ad without onShouldReward; there is no onOpened or onStarted
        // because the callback is injected without any show() call.
        unity.onUnityAdsFinish("skip", UnityAds.FinishState.SKIPPED);

        assertEquals(Arrays.asList("onLoaded", "onClosed"), listener.events);
    }

    @Test
    public void twoPlacementsEachGetOnlyTheirOwnReady() {
        final RecordingListener other = new RecordingListener();
        final LorlevikRewardedVideoUnityAds second = create("game-1", "second", other);
        loaded("game-1", "first", listener);
        // Loading the first placement does not notify the second adapter, even though that adapter
        // already exists.
        assertEquals(Collections.emptyList(), other.events);

        second.load(null, activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("onLoaded"), listener.events);
        // Each adapter gets exactly one onLoaded, from its own load.
        assertEquals(Arrays.asList("onLoaded"), other.events);
    }
}
