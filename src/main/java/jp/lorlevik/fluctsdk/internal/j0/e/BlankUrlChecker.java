/*
 * Rejects a URL that is blank after trimming or that starts with "about:".
 */
package jp.lorlevik.fluctsdk.internal.j0.e;

import androidx.annotation.NonNull;

public class BlankUrlChecker {
    public static boolean isValidUrl(@NonNull String url) {
        return (url.trim().length() != 0) && !url.startsWith("about:");
    }
}
