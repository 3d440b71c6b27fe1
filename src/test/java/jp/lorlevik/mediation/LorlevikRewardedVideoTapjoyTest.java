/*
 * Tests the LorlevikRewardedVideoTapjoy adapter on Robolectric, with results delivered on the main
 * looper and collected as labels. The connecting test first shows an empty SDK key failing, then
 * loads and shows with a non-empty key. The other tests cover a refusal before connecting and a
 * show with nothing loaded.
 */
package jp.lorlevik.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import jp.lorlevik.fluctsdk.ChildDirectedConfigs;
import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.shared.AdnetworkStatus;

/**
 * Tapjoy's stand-in stays connected for the rest of the run, so only one test connects.
 */
@RunWith(RobolectricTestRunner.class)
public class LorlevikRewardedVideoTapjoyTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).create().get();
    private final RecordingListener listener = new RecordingListener();

    private static Map<String, String> params(String sdkKey) {
        final Map<String, String> params = new HashMap<>();
        params.put("sdk_key", sdkKey);
        params.put("placement_name", "placement");
        return params;
    }

    @Test
    public void loadsOnceAndShowsAfterAnEmptyKeyFailsToConnect() {
        final RecordingListener unconnected = new RecordingListener();
        // An empty SDK key fails to connect, so once the looper runs, the load reports LOAD_FAILED
        // with CONNECTION_FAILED.
        new LorlevikRewardedVideoTapjoy(params(""), activity, false, false, unconnected, null).load(params(""), activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("onFailedToLoad LOAD_FAILED CONNECTION_FAILED"), unconnected.events);

        final LorlevikRewardedVideoTapjoy ad = new LorlevikRewardedVideoTapjoy(params("key-1"), activity, false, true, listener, null);
        ad.load(params("key-1"), activity);
        // A second load on the same adapter is ignored and only logs under the class-name tag;
        // get(0) requires it to be the first log under that tag.
        ad.load(params("key-1"), activity);
        assertEquals("`LorlevikRewardedVideoTapjoy#load` was already fired. Do nothing.",
                ShadowLog.getLogsForTag("LorlevikRewardedVideoTapjoy").get(0).msg);
        shadowOf(Looper.getMainLooper()).idle();
        // A single onLoaded despite two load calls confirms that the repeat was dropped.
        assertEquals(Arrays.asList("onLoaded"), listener.events);

        ad.show(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("onLoaded", "onOpened", "onStarted", "onShouledReward", "onClosed"), listener.events);
    }

    @Test
    public void childDirectedTargetingIsRefusedBeforeConnecting() {
        final LorlevikAdRequestTargeting targeting = new LorlevikAdRequestTargeting();
        targeting.setChildDirectedConfigs(new ChildDirectedConfigs(true));
        final LorlevikRewardedVideoTapjoy ad = new LorlevikRewardedVideoTapjoy(params("key-1"), activity, false, false, listener, targeting);

        ad.load(params("key-1"), activity);

        // Child-directed targeting is refused inside load(), with a null detail.
        assertEquals(Arrays.asList("onFailedToLoad NOT_CERTIFIED_ADNETWORK_BY_GOOGLE_PLAY null"), listener.events);
        assertEquals(AdnetworkStatus.NOT_DISPLAYABLE, ad.loadStatus());
        // No placement is ever assigned, so the refusal comes before any placement request.
        assertTrue(ad.mPlacement == null);
    }

    @Test
    public void showWithNothingReadyCannotShow() {
        final LorlevikRewardedVideoTapjoy ad = new LorlevikRewardedVideoTapjoy(params("key-1"), activity, false, false, listener, null);

        ad.show(activity);

        // show() on an adapter that was never loaded reports CANT_SHOW and marks the adapter
        // NOT_DISPLAYABLE.
        assertEquals(Arrays.asList("onFailedToPlay VIDEO_PLAY_FAILED CANT_SHOW"), listener.events);
        assertEquals(AdnetworkStatus.NOT_DISPLAYABLE, ad.loadStatus());
    }
}
