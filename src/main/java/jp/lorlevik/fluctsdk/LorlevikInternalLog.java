/*
 * Static wrappers that pass tag and message straight to android.util.Log at debug and warning
 * level.
 */
package jp.lorlevik.fluctsdk;

import android.util.Log;

public final class LorlevikInternalLog {
    private LorlevikInternalLog() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }
}
