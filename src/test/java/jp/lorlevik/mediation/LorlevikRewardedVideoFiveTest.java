/*
 * Tests the LorlevikRewardedVideoFive adapter in two ways: with its default dependencies, and
 * through createWithState, which injects dependencies that forward to the SDK but can pin the
 * state reported by the reward object. The constructor throws to reject child-directed targeting
 * and a missing slot id. Load results arrive after the main looper is idled, while show emits its
 * events synchronously. Warnings from the adapter are captured so that a repeated load can be
 * checked.
 */
package jp.lorlevik.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.five_corp.ad.FiveAd;
import com.five_corp.ad.FiveAdConfig;
import com.five_corp.ad.FiveAdState;
import com.five_corp.ad.FiveAdVideoReward;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.lorlevik.fluctsdk.ChildDirectedConfigs;
import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.shared.AdnetworkCreativeParseException;
import jp.lorlevik.fluctsdk.shared.AdnetworkStatus;

@RunWith(RobolectricTestRunner.class)
public class LorlevikRewardedVideoFiveTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).create().get();
    private final RecordingListener listener = new RecordingListener();
    /**
     * Filled by the instance initializer, so each test gets a fresh map and may edit it, as
     * loadsAndShowsAndRefusesWrongParams does.
     */
    private final Map<String, String> params = new HashMap<>();
    /**
     * Every message passed to logWarn by adapters built with createWithState.
     */
    private final List<String> warnings = new ArrayList<>();

    {
        params.put("app_id", "app-1");
        params.put("slot_id", "slot-1");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private LorlevikRewardedVideoFive createWithState(final FiveAdState forcedState) {
        return new LorlevikRewardedVideoFive(params, activity, true, false, listener, null,
                new LorlevikRewardedVideoFive.IDependencies() {
                    @Override
                    public void logWarn(String message) {
                        warnings.add(message);
                    }

                    @Override
                    public FiveAdConfig createAdConfig(String applicationId) {
                        return new FiveAdConfig(applicationId);
                    }

                    @Override
                    public FiveAdVideoReward createReward(Activity activity, String slotId) {
                        return new FiveAdVideoReward(activity, slotId) {
                            @Override
                            public FiveAdState getState() {
                                // A null forcedState falls back to the SDK's own state, so only
                                // the error test changes behaviour here.
                                return forcedState != null ? forcedState : super.getState();
                            }
                        };
                    }

                    @Override
                    public int getSdkVersion() {
                        return FiveAd.getSdkVersion();
                    }

                    @Override
                    public boolean isChildDirectedTreatmentRequired(LorlevikAdRequestTargeting targeting) {
                        return targeting.isChildDirectedTreatmentRequired();
                    }

                    @Override
                    public boolean isInitialized() {
                        return FiveAd.isInitialized();
                    }

                    @Override
                    public void initializeAd(Activity activity, FiveAdConfig adConfig) {
                        FiveAd.initialize(activity, adConfig);
                    }
                });
    }

    @Test
    public void loadsAndShowsAndRefusesWrongParams() {
        final LorlevikRewardedVideoFive ad = new LorlevikRewardedVideoFive(params, activity, true, false, listener, null);
        ad.load(params, activity);
        idle();
        assertEquals(Arrays.asList("onLoaded"), listener.events);

        ad.show(activity);
        assertEquals(Arrays.asList("onLoaded", "onOpened", "onStarted", "onShouledReward", "onClosed"), listener.events);

        final LorlevikAdRequestTargeting childDirected = new LorlevikAdRequestTargeting();
        childDirected.setChildDirectedConfigs(new ChildDirectedConfigs(true));
        try {
            // Child-directed targeting is refused in the constructor with
            // NOT_CERTIFIED_ADNETWORK_BY_GOOGLE_PLAY; this runs before slot_id is removed, so the
            // parameters are otherwise complete.
            new LorlevikRewardedVideoFive(params, activity, true, false, listener, childDirected);
            fail();
        } catch (AdnetworkCreativeParseException e) {
            assertEquals(LorlevikErrorCode.NOT_CERTIFIED_ADNETWORK_BY_GOOGLE_PLAY, e.errorCode);
        }
        // This changes the shared map, so every later line in this test sees parameters without a
        // slot id.
        params.remove("slot_id");
        try {
            new LorlevikRewardedVideoFive(params, activity, true, false, listener, null);
            fail();
        } catch (AdnetworkCreativeParseException e) {
            assertEquals(LorlevikErrorCode.WRONG_CONFIGURATION, e.errorCode);
        }
    }

    @Test
    public void showBeforeLoadIsAnIllegalState() {
        final LorlevikRewardedVideoFive ad = createWithState(null);

        ad.show(activity);

        // Showing before loading fails with ILLEGAL_STATE and a null detail, and the status
        // becomes NOT_DISPLAYABLE.
        assertEquals(Arrays.asList("onFailedToPlay ILLEGAL_STATE null"), listener.events);
        assertEquals(AdnetworkStatus.NOT_DISPLAYABLE, ad.loadStatus());
    }

    @Test
    public void closeInErrorStateFailsWithoutReward() {
        final LorlevikRewardedVideoFive failing = createWithState(FiveAdState.ERROR);
        failing.load(params, activity);
        idle();
        // Drops the load events so the assertion covers only what show() emits.
        listener.events.clear();

        failing.show(activity);

        // With the state pinned to ERROR, playback opens and starts but then fails with the
        // state's integer code, and no reward or close is reported.
        assertEquals(Arrays.asList("onOpened", "onStarted",
                "onFailedToPlay VIDEO_PLAY_FAILED " + FiveAdState.ERROR.toInt()), listener.events);
    }

    @Test
    public void secondLoadOnlyWarns() {
        final LorlevikRewardedVideoFive ad = createWithState(null);
        ad.load(params, activity);
        // The second call comes before the looper has run the first load, yet it produces no
        // second onLoaded and only logs a warning; the assertion checks the most recent warning.
        ad.load(params, activity);
        idle();

        assertEquals(Arrays.asList("onLoaded"), listener.events);
        assertEquals("LorlevikRewardedVideoFive#load already fired.", warnings.get(warnings.size() - 1));
    }
}
