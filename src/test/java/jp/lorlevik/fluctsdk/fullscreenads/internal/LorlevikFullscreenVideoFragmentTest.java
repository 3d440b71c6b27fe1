/*
 * Robolectric tests of the support and platform video fragments. A fragment added for a subscribed
 * unit must launch LorlevikFullscreenVideoActivity for result, and the subscriber must see
 * onOpened. A RESULT_OK result must then add onClosed. Without a subscriber, both fragment kinds
 * must remove themselves without launching anything. A support fragment restored by recreate must
 * not launch the activity again.
 */
package jp.lorlevik.fluctsdk.fullscreenads.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LorlevikFullscreenVideoFragmentTest {
    private final RecordingSubscriber subscriber = new RecordingSubscriber();
    /**
     * setup brings the host to resumed, so a fragment added with commitNow runs its lifecycle at
     * once.
     */
    private final ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
    private final FragmentActivity activity = controller.get();

    /**
     * Shared check for both fragment kinds: the video activity was launched for result and
     * onOpened was seen, then a RESULT_OK result adds onClosed.
     */
    private void assertStartedThenClosed(Activity host) {
        // getNextStartedActivityForResult also takes the entry off the queue, so later calls see
        // only newer launches.
        final Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(LorlevikFullscreenVideoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Arrays.asList("onOpened"), subscriber.events);

        // receiveResult matches the request code the intent was started with and delivers
        // RESULT_OK through the host.
        shadowOf(host).receiveResult(started, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("onOpened", "onClosed"), subscriber.events);
    }

    @Test
    public void supportFragmentStartsThePlayerAndReportsItsClose() {
        LorlevikRewardedVideoLorlevikEventBus.getInstance().subscribe("g", "support", subscriber);
        activity.getSupportFragmentManager().beginTransaction()
                .add(LorlevikFullscreenVideoFragmentSupport.createInstance("g", "support"), "video").commitNow();

        assertStartedThenClosed(activity);
    }

    @Test
    public void platformFragmentStartsThePlayerAndReportsItsClose() {
        LorlevikRewardedVideoLorlevikEventBus.getInstance().subscribe("g", "platform", subscriber);
        // Platform fragments go through getFragmentManager on a plain Activity instead of the
        // support manager.
        final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        host.getFragmentManager().beginTransaction()
                .add(LorlevikFullscreenVideoFragmentPlatform.createInstance("g", "platform"), "video").commitNow();

        assertStartedThenClosed(host);
    }

    @Test
    public void fragmentsWithoutSubscriberRemoveThemselves() {
        final LorlevikFullscreenVideoFragmentSupport support = LorlevikFullscreenVideoFragmentSupport.createInstance("g", "nobody");
        final LorlevikFullscreenVideoFragmentPlatform platform = LorlevikFullscreenVideoFragmentPlatform.createInstance("g", "nobody");
        activity.getSupportFragmentManager().beginTransaction().add(support, "video").commitNow();
        // Both kinds are added to the same FragmentActivity, one through each fragment manager.
        activity.getFragmentManager().beginTransaction().add(platform, "video").commitNow();
        // Idling lets any work the fragments posted run before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(support.isAdded());
        assertFalse(platform.isAdded());
        // Neither fragment launched the video activity.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void recreatedFragmentDoesNotStartThePlayerTwice() {
        LorlevikRewardedVideoLorlevikEventBus.getInstance().subscribe("g", "recreated", subscriber);
        activity.getSupportFragmentManager().beginTransaction()
                .add(LorlevikFullscreenVideoFragmentSupport.createInstance("g", "recreated"), "video").commitNow();
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());

        // recreate builds a new activity that restores the support fragment from saved state.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        // controller.get() now returns the new activity, which must have no pending launch.
        assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());
        // Still a single onOpened, so the restored fragment did not report opening a second time.
        assertEquals(Arrays.asList("onOpened"), subscriber.events);
    }
}
