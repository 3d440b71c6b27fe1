/*
 * Exercises the LorlevikRewardedVideoAdColony adapter and its manager on Robolectric, with
 * callbacks collected as labels by a RecordingListener. Loading is asynchronous: load() switches
 * the status to LOADING at once, and the result arrives only after the main looper is idled.
 * show() delivers its whole sequence from open to close synchronously. One test injects its own
 * dependency object to count when the manager calls configureAdColony again.
 */
package jp.lorlevik.mediation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyRewardListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.shared.AdnetworkStatus;

/**
 * AdColony's stand-in and the manager live for the whole run, so every test has its own zone ids.
 */
@RunWith(RobolectricTestRunner.class)
public class LorlevikRewardedVideoAdColonyTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).create().get();

    /**
     * all_zone_ids_processed is a comma-separated list of zones; the unfilled case below uses a
     * zone id that is not in it.
     */
    private static Map<String, String> params(String zoneId, String allZoneIds) {
        final Map<String, String> params = new HashMap<>();
        params.put("app_id", "app-1");
        params.put("zone_id", zoneId);
        params.put("all_zone_ids_processed", allZoneIds);
        return params;
    }

    /**
     * Runs every task already posted to the main looper, which is where load results are
     * delivered.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadsAndShowsAndReportsAnUnfilledZone() {
        final RecordingListener listener = new RecordingListener();
        final Map<String, String> params = params("job", "job,other");
        final LorlevikRewardedVideoAdColony ad = new LorlevikRewardedVideoAdColony(params, activity, false, true, listener, null);
        assertEquals(AdnetworkStatus.NOT_LOADED, ad.loadStatus());

        ad.load(params, activity);
        // LOADING is set synchronously inside load(), while the result is posted to the looper.
        assertEquals(AdnetworkStatus.LOADING, ad.loadStatus());
        idle();
        assertEquals(AdnetworkStatus.LOADED, ad.loadStatus());
        assertEquals(Arrays.asList("onLoaded"), listener.events);

        ad.show(activity);
        // No idle is needed here: show() emits the opened, started, reward and closed events
        // within the single call, in that order.
        assertEquals(Arrays.asList("onLoaded", "onOpened", "onStarted", "onShouledReward", "onClosed"), listener.events);

        final RecordingListener unfilled = new RecordingListener();
        final Map<String, String> unfilledParams = params("unlisted", "job,other");
        final LorlevikRewardedVideoAdColony unfilledAd = new LorlevikRewardedVideoAdColony(unfilledParams, activity, false, true, unfilled, null);
        unfilledAd.load(unfilledParams, activity);
        idle();
        // Zone "unlisted" is not in "job,other", and its load ends in NO_ADS with NOT_FILLED and a
        // NOT_DISPLAYABLE status rather than LOADED.
        assertEquals(Arrays.asList("onFailedToLoad NO_ADS NOT_FILLED"), unfilled.events);
        assertEquals(AdnetworkStatus.NOT_DISPLAYABLE, unfilledAd.loadStatus());
    }

    @Test
    public void managerRoutesEventsByZoneId() {
        final RecordingListener first = new RecordingListener();
        final RecordingListener second = new RecordingListener();
        final Map<String, String> firstParams = params("route-1", "route-1,route-2");
        final Map<String, String> secondParams = params("route-2", "route-1,route-2");
        final LorlevikRewardedVideoAdColony firstAd = new LorlevikRewardedVideoAdColony(firstParams, activity, false, true, first, null);
        final LorlevikRewardedVideoAdColony secondAd = new LorlevikRewardedVideoAdColony(secondParams, activity, false, true, second, null);

        firstAd.load(firstParams, activity);
        secondAd.load(secondParams, activity);
        idle();
        // Both zones are loaded under one manager, and only the second one is shown.
        secondAd.show(activity);

        assertEquals(Arrays.asList("onLoaded"), first.events);
        // The first listener still holds only its load event, so show callbacks reach only the
        // adapter for the shown zone.
        assertEquals(Arrays.asList("onLoaded", "onOpened", "onStarted", "onShouledReward", "onClosed"), second.events);
    }

    @Test
    public void sameZoneIdsAndTargetingSkipConfigure() {
        // A one-element array lets the anonymous dependency count configureAdColony calls.
        final int[] configures = {0};
        final LorlevikRewardedVideoAdColonyManager manager = LorlevikRewardedVideoAdColonyManager.newInstance(
                new LorlevikRewardedVideoAdColonyManager.IDependency() {
                    @Override
                    public AdColonyRewardListener getRewardListener() {
                        return null;
                    }

                    @Override
                    public boolean setRewardListener(AdColonyRewardListener listener) {
                        return true;
                    }

                    @Override
                    public boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener, AdColonyAdOptions options) {
                        return true;
                    }

                    @Override
                    public boolean configureAdColony(Activity activity, AdColonyAppOptions appOptions, String appId, String[] allZoneIds) {
                        configures[0]++;
                        return true;
                    }
                });
        final LorlevikAdRequestTargeting targeting = new LorlevikAdRequestTargeting();

        manager.reconfigureIfNeeded("app-1", new String[]{"a", "b"}, activity, false, false, targeting);
        // Same app id, zone ids and targeting object: changing only the fourth argument does not
        // reconfigure, so the count stays at 1.
        manager.reconfigureIfNeeded("app-1", new String[]{"a", "b"}, activity, true, false, targeting);
        assertEquals(1, configures[0]);

        manager.reconfigureIfNeeded("app-1", new String[]{"b", "a"}, activity, false, false, targeting);
        // The same ids in a different order count as a change, so the order of the array matters.
        assertEquals(2, configures[0]);
        manager.reconfigureIfNeeded("app-1", new String[]{"b", "a"}, activity, false, false, new LorlevikAdRequestTargeting());
        // A new targeting object, even though it is built the same way, also triggers
        // configuration and takes the count to 3.
        assertEquals(3, configures[0]);
    }

    @Test
    public void showBeforeLoadFailsToPlay() {
        final RecordingListener listener = new RecordingListener();
        final LorlevikRewardedVideoAdColony ad = new LorlevikRewardedVideoAdColony(params("early", "early"), activity, false, true, listener, null);

        ad.show(activity);

        // show() without load() reports a play failure with PRELOAD_NOT_COMPLETED and leaves the
        // status at NOT_LOADED.
        assertEquals(Arrays.asList("onFailedToPlay VIDEO_PLAY_FAILED PRELOAD_NOT_COMPLETED"), listener.events);
        assertEquals(AdnetworkStatus.NOT_LOADED, ad.loadStatus());
    }
}
