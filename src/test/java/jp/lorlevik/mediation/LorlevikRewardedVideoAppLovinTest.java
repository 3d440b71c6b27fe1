/*
 * Tests the LorlevikRewardedVideoAppLovin adapter and its consent manager on Robolectric,
 * recording listener callbacks as labels. The adapter's mAppLovinListener is visible to the
 * package, so one test feeds it error codes directly and checks how each is classified. The
 * manager test injects a dependency that records its calls, to check when consent is changed.
 */
package jp.lorlevik.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.shared.AdnetworkCreativeParseException;
import jp.lorlevik.fluctsdk.shared.AdnetworkStatus;

@RunWith(RobolectricTestRunner.class)
public class LorlevikRewardedVideoAppLovinTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).create().get();
    /**
     * A new listener for each test method, because JUnit creates a fresh test instance for each.
     */
    private final RecordingListener listener = new RecordingListener();

    private static Map<String, String> params(String zone) {
        final Map<String, String> params = new HashMap<>();
        params.put("sdk_key", "key-1");
        params.put("zone", zone);
        return params;
    }

    @Test
    public void loadsAndShowsAndRefusesAMissingZone() {
        final LorlevikRewardedVideoAppLovin ad = new LorlevikRewardedVideoAppLovin(params("zone-1"), activity, false, false, listener, null);
        ad.load(params("zone-1"), activity);
        assertEquals(AdnetworkStatus.LOADING, ad.loadStatus());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("onLoaded"), listener.events);

        ad.load(params("zone-1"), activity);
        // A load after one has completed reports onLoaded again at once, without idling the
        // looper.
        assertEquals(Arrays.asList("onLoaded", "onLoaded"), listener.events);

        ad.show(activity);
        assertEquals(Arrays.asList("onLoaded", "onLoaded", "onOpened", "onStarted", "onShouledReward", "onClosed"), listener.events);

        try {
            // An empty zone is rejected in the constructor with WRONG_CONFIGURATION, before any
            // load.
            new LorlevikRewardedVideoAppLovin(params(""), activity, false, false, listener, null);
            fail();
        } catch (AdnetworkCreativeParseException e) {
            assertEquals(LorlevikErrorCode.WRONG_CONFIGURATION, e.errorCode);
        }
    }

    @Test
    public void failedToReceiveAdMapsTheErrorCode() {
        final LorlevikRewardedVideoAppLovin ad = new LorlevikRewardedVideoAppLovin(params("zone-2"), activity, false, false, listener, null);

        // Calls the listener directly, as the SDK would, without any load() first.
        ad.mAppLovinListener.failedToReceiveAd(-6);
        ad.mAppLovinListener.failedToReceiveAd(-300);
        ad.mAppLovinListener.failedToReceiveAd(204);
        ad.mAppLovinListener.failedToReceiveAd(-1);

        // -6 and -300 become play failures, 204 becomes a NO_ADS load failure and -1 a LOAD_FAILED
        // one; afterwards the status is NOT_DISPLAYABLE.
        assertEquals(Arrays.asList(
                "onFailedToPlay VIDEO_PLAY_FAILED -6",
                "onFailedToPlay VIDEO_PLAY_FAILED -300",
                "onFailedToLoad NO_ADS 204",
                "onFailedToLoad LOAD_FAILED -1"), listener.events);
        assertEquals(AdnetworkStatus.NOT_DISPLAYABLE, ad.loadStatus());
    }

    @Test
    public void showWithoutReadyAdFailsToPlay() {
        final LorlevikRewardedVideoAppLovin ad = new LorlevikRewardedVideoAppLovin(params("zone-3"), activity, false, false, listener, null);

        ad.show(activity);

        // With no ad loaded, show() reports the same -300 code seen in the listener mapping above.
        assertEquals(Arrays.asList("onFailedToPlay VIDEO_PLAY_FAILED -300"), listener.events);
    }

    @Test
    public void consentIsWithdrawnOnceAndNeverRestored() {
        final List<String> calls = new ArrayList<>();
        final LorlevikRewardedVideoAppLovinManager manager = new LorlevikRewardedVideoAppLovinManager(
                new LorlevikRewardedVideoAppLovinManager.IDependency() {
                    @Override
                    public void setHasUserConsent(Context context, boolean value) {
                        calls.add("consent " + value);
                    }

                    @Override
                    public void setIsAgeRestrictedUser(Context context, boolean value) {
                        calls.add("ageRestricted " + value);
                    }

                    @Override
                    public void logDebug(String message) {
                        calls.add("log");
                    }
                });

        manager.setUnderAgeOfConsentIfCan(activity, false);
        // Passing false before any true makes no dependency call at all.
        assertEquals(new ArrayList<String>(), calls);
        manager.setUnderAgeOfConsentIfCan(activity, true);
        manager.setUnderAgeOfConsentIfCan(activity, false);
        // Passing true withdraws consent once and logs it, without ever touching the
        // age-restricted flag, and the later false restores nothing.
        assertEquals(Arrays.asList("consent false", "log"), calls);
    }
}
