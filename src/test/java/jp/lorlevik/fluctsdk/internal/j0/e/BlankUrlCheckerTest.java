/*
 * Checks that BlankUrlChecker.isValidUrl accepts http and https URLs and rejects both a
 * whitespace-only string and about:blank.
 */
package jp.lorlevik.fluctsdk.internal.j0.e;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BlankUrlCheckerTest {

    @Test
    public void acceptsHttpUrlsAndRefusesBlankAndAboutUrls() {
        assertTrue(BlankUrlChecker.isValidUrl("https://example.com/track"));
        assertTrue(BlankUrlChecker.isValidUrl("http://example.com/"));
        assertFalse(BlankUrlChecker.isValidUrl(" \t"));
        assertFalse(BlankUrlChecker.isValidUrl("about:blank"));
    }
}
