/*
 * Drives VastPlayer through Robolectric's paused main looper, using tiny files written to a
 * temporary folder and a listener that appends one label per callback to a shared list. Each test
 * builds a player with player(), which also calls load(), then advances virtual time with
 * idleFor() and checks the exact order of labels, including the URI lists passed with offset and
 * error callbacks. The ad fixture puts its progress and timeSpentViewing trackings at 1 s and 3 s,
 * so a 4 s movie reaches them alongside the quartiles.
 */
package jp.lorlevik.fluctsdk.fullscreenads.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.lorlevik.fluctsdk.shared.vast.ErrorContainer;
import jp.lorlevik.fluctsdk.shared.vast.VastAd;
import jp.lorlevik.fluctsdk.shared.vast.models.VastHasOffsetTracking;

@RunWith(RobolectricTestRunner.class)
public class VastPlayerTest {
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /**
     * Shared by every player built in one test; JUnit creates a new test instance for each method,
     * so each test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * A file with just an MP4 movie header ('mvhd', version 0) of the given duration.
     */
    static File writeMovie(File file, int durationMs) throws IOException {
        // The 28 bytes follow the version-0 mvhd layout: size, type, version and flags, creation
        // and modification times, a timescale of 1000 units per second, then the duration, so
        // durationMs is read as milliseconds; for example, 4000 gives a 4 s movie.
        final ByteBuffer box = ByteBuffer.allocate(28).putInt(28).put("mvhd".getBytes(StandardCharsets.US_ASCII))
                .putInt(0).putInt(0).putInt(0).putInt(1000).putInt(durationMs);
        Files.write(file.toPath(), box.array());
        return file;
    }

    /**
     * Trackings at 1 s and 3 s, and an error uri, all under the given base.
     */
    static VastAd vastAd(String base) {
        final Map<String, List<VastHasOffsetTracking>> trackings = new HashMap<>();
        trackings.put("progress", Arrays.asList(new VastHasOffsetTracking(1000L, base + "/1")));
        trackings.put("timeSpentViewing", Arrays.asList(new VastHasOffsetTracking(3000L, base + "/3")));
        // The error URI keeps its [ERRORCODE] macro, and the headerless test shows the listener
        // receiving it unexpanded.
        return new VastAd(Arrays.asList(base + "/e/[ERRORCODE]"), trackings);
    }

    private VastPlayer player(File file) {
        final VastPlayer player = new VastPlayer(new PlayerView(RuntimeEnvironment.getApplication()), Uri.fromFile(file),
                new Handler(Looper.getMainLooper()), new VastPlayer.Listener() {
            @Override
            public void vastPlayerBecameReady() {
                events.add("ready");
            }

            @Override
            public void vastPlayerFailedReady(Exception error) {
                events.add("failedReady");
            }

            @Override
            public void vastPlayerStarted() {
                events.add("started");
            }

            @Override
            public void vastPlayerReachedFirstQuartile() {
                events.add("firstQuartile");
            }

            @Override
            public void vastPlayerReachedMidpoint() {
                events.add("midpoint");
            }

            @Override
            public void vastPlayerReachedThirdQuartile() {
                events.add("thirdQuartile");
            }

            @Override
            public void vastPlayerReachedComplete() {
                events.add("complete");
            }

            @Override
            public void vastPlayerReachedProgressOffset(List<String> uriList) {
                events.add("offset " + uriList);
            }

            @Override
            public void vastPlayerErrorOccurred(ErrorContainer error, List<String> errorReportingUri) {
                events.add("error " + error.code.vastErrorCode + " " + errorReportingUri);
            }

            @Override
            public void vastPlayerEnded() {
                events.add("ended");
            }
        }, vastAd("http://t"));
        // Loading starts here, so readiness or failure arrives on the next idleFor.
        player.load();
        return player;
    }

    /**
     * Runs the tasks posted to the main looper while advancing the virtual clock; idleFor(0) runs
     * only the tasks that are already due.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void playsToTheEndWithEveryProgressEvent() throws IOException {
        final VastPlayer player = player(writeMovie(folder.newFile(), 4000));
        idleFor(0);
        assertEquals(Arrays.asList("ready"), events);

        player.play();
        // With a 4000 ms movie the quartiles fall at 1000, 2000 and 3000 ms; the 1000 ms progress
        // tracking comes after firstQuartile, the 3000 ms timeSpentViewing tracking comes after
        // thirdQuartile, and ended comes before complete.
        idleFor(5000);

        assertEquals(Arrays.asList("ready", "started", "firstQuartile", "offset [http://t/1]", "midpoint",
                "thirdQuartile", "offset [http://t/3]", "ended", "complete"), events);
        assertTrue(player.isEnded());
    }

    @Test
    public void unreadableOrHeaderlessFilesFail() throws IOException {
        final VastPlayer missing = player(new File(folder.getRoot(), "missing.mp4"));
        idleFor(0);
        assertEquals(Arrays.asList("failedReady"), events);
        // A missing file reaches only vastPlayerFailedReady and leaves the player released, with
        // no error callback.
        assertTrue(missing.isReleased());

        events.clear();
        final File headerless = folder.newFile();
        Files.write(headerless.toPath(), "not a movie".getBytes(StandardCharsets.US_ASCII));
        player(headerless);
        idleFor(0);
        // A readable file without a movie header reaches the error callback instead, with code 400
        // and the ad's error URIs.
        assertEquals(Arrays.asList("error 400 [http://t/e/[ERRORCODE]]"), events);
    }

    @Test
    public void pauseHoldsProgressBackUntilPlay() throws IOException {
        final VastPlayer player = player(writeMovie(folder.newFile(), 4000));
        idleFor(0);
        player.play();
        idleFor(1500);
        player.pause();
        // Playback is paused at 1500 ms, so only the 1000 ms events have fired, and 5 more seconds
        // add none.
        idleFor(5000);
        assertEquals(Arrays.asList("ready", "started", "firstQuartile", "offset [http://t/1]"), events);

        player.play();
        // Resuming for 1000 ms reaches 2500 ms, which is past the 2000 ms midpoint but short of
        // the 3000 ms third quartile.
        idleFor(1000);
        assertEquals(Arrays.asList("ready", "started", "firstQuartile", "offset [http://t/1]", "midpoint"), events);
    }

    @Test
    public void playBeforeReadyIsIgnored() throws IOException {
        final VastPlayer player = player(writeMovie(folder.newFile(), 4000));
        // play() runs before the looper has processed the load, so the player is not ready yet and
        // the call is dropped; nothing starts even after 5 s.
        player.play();
        idleFor(5000);
        assertEquals(Arrays.asList("ready"), events);
    }
}
