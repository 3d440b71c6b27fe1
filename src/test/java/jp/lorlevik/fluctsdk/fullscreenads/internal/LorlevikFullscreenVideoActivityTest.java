/*
 * Robolectric tests of the fullscreen video activity. start registers assets and a recording
 * subscriber under group "g" before building the activity, because onCreate takes both during
 * setup. The first test plays to the end against a loopback HTTP server and checks the subscriber
 * events, the result and the tracking GETs. The other two cover a missing video file and a launch
 * with nothing registered. Both must finish without RESULT_OK.
 */
package jp.lorlevik.fluctsdk.fullscreenads.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jp.lorlevik.fluctsdk.shared.AdvertisingInfo;
import jp.lorlevik.fluctsdk.shared.PKV;
import jp.lorlevik.fluctsdk.shared.vast.models.VastMediaFile;

@RunWith(RobolectricTestRunner.class)
public class LorlevikFullscreenVideoActivityTest {
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /**
     * Collects event names in subscriber.events, in the order the calls arrive.
     */
    private final RecordingSubscriber subscriber = new RecordingSubscriber();

    /**
     * Each test passes its own unit id, so the holder and event-bus entries of one test do not
     * collide with another's.
     */
    private LorlevikFullscreenVideoActivity start(String unitId, File video, String trackingBase) {
        FullscreenVideoAssetHolder.getInstance().put("g", unitId, VastPlayerTest.vastAd(trackingBase),
                Uri.fromFile(video).toString(), null, new AdvertisingInfo(), new VastMediaFile(), new PKV(), false);
        LorlevikRewardedVideoLorlevikEventBus.getInstance().subscribe("g", unitId, subscriber);
        // setup drives create, start and resume, so onCreate has run before this returns.
        return Robolectric.buildActivity(LorlevikFullscreenVideoActivity.class,
                LorlevikFullscreenVideoActivity.createIntent(RuntimeEnvironment.getApplication(), "g", unitId)).setup().get();
    }

    @Test
    public void playsToTheEndThenRewardsAndSendsTheProgressGets() throws Exception {
        final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
        // Port 0 lets the system choose a free port on the loopback address.
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
                // Status 204 with length -1 sends no body.
                exchange.sendResponseHeaders(204, -1);
                exchange.close();
            }
        });
        server.start();
        try {
            final String base = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
            final LorlevikFullscreenVideoActivity activity = start("played", VastPlayerTest.writeMovie(folder.newFile(), 4000), base);
            // idleFor advances the main looper's clock by five seconds and runs the work posted
            // meanwhile, including the progress polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

            // Only the start and the reward reach the subscriber, because the activity ignores the
            // quartile and completion callbacks.
            assertEquals(Arrays.asList("onStarted", "onShouldReward"), subscriber.events);
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertTrue(activity.isFinishing());
            // Compared as sets because each sendGet call runs on its own thread, so the two GETs
            // may arrive in either order; poll returns null after five seconds, which fails the
            // check.
            assertEquals(new HashSet<>(Arrays.asList("GET /1", "GET /3")),
                    new HashSet<>(Arrays.asList(requests.poll(5, TimeUnit.SECONDS), requests.poll(5, TimeUnit.SECONDS))));
        } finally {
            // Stopped in finally, so a failed assertion does not leave the port bound.
            server.stop(0);
        }
    }

    @Test
    public void missingVideoFailsToPlayWithoutResultOk() {
        // This file is never created, so loading fails and the activity reports onFailedToPlay.
        final LorlevikFullscreenVideoActivity activity = start("missing", new File(folder.getRoot(), "missing.mp4"), "http://t");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("onFailedToPlay"), subscriber.events);
        // RESULT_CANCELED is the default result, because failToPlay never sets one.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void restoredWithoutSubscriberOrAssetsOnlyFinishes() {
        // Nothing was put or subscribed for unit "restored", as after a restore following process
        // death, so both container and subscriber are null.
        final LorlevikFullscreenVideoActivity activity = Robolectric.buildActivity(LorlevikFullscreenVideoActivity.class,
                LorlevikFullscreenVideoActivity.createIntent(RuntimeEnvironment.getApplication(), "g", "restored")).setup().get();

        // No callback can run, so the test checks only that the activity finishes without
        // RESULT_OK.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
