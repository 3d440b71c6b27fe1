/*
 * Holds one process-wide entry point for connecting Tapjoy in limited mode, shared by every Tapjoy
 * rewarded video instance. connectIfNeeded() reports success at once when a limited connection
 * already exists. Otherwise it starts a connection whose TJConnectListener result is forwarded to
 * the IConnectionListener, with alreadyConnected false.
 */
package jp.lorlevik.mediation;

import android.content.Context;

import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.tapjoy.TJConnectListener;
import com.tapjoy.Tapjoy;

import jp.lorlevik.fluctsdk.LorlevikInternalLog;

public class LorlevikRewardedVideoTapjoyManager {

    // region: member var

    private static final String TAG = "LorlevikRewardedVideoTapjoyManager";

    /**
     * Eagerly created singleton, returned by getInstance().
     */
    private static final LorlevikRewardedVideoTapjoyManager sInstance = new LorlevikRewardedVideoTapjoyManager();

    // endregion: member var

    public interface IConnectionListener {
        @WorkerThread
        void onConnectSuccess(boolean alreadyConnected);

        @WorkerThread
        void onConnectFailure();
    }

    public static LorlevikRewardedVideoTapjoyManager getInstance() {
        return sInstance;
    }

    private LorlevikRewardedVideoTapjoyManager() {
    }

    /**
     * Production overload; it supplies a TJConnectListener that maps Tapjoy's connect result onto
     * the caller's listener.
     */
    public void connectIfNeeded(Context context, String sdkKey, boolean debugEnabled, final IConnectionListener listener) {
        connectIfNeeded(context, sdkKey, debugEnabled, listener, new TJConnectListener() {
            @WorkerThread
            @Override
            public void onConnectSuccess() {
                listener.onConnectSuccess(false);
            }

            @WorkerThread
            @Override
            public void onConnectFailure() {
                listener.onConnectFailure();
            }
        });
    }

    @VisibleForTesting
    void connectIfNeeded(Context context, String sdkKey, boolean debugEnabled, IConnectionListener listener, TJConnectListener tjConnectListener) {
        // Debug logging is only switched on here, never off, so one debug request keeps it enabled
        // for the process.
        if (debugEnabled) {
            Tapjoy.setDebugEnabled(debugEnabled);
        }

        // When already connected, success is reported synchronously on the caller's thread, with
        // alreadyConnected true.
        if (Tapjoy.isLimitedConnected()) {
            logWarn("Connection skipped. Tapjoy is already connected.");
            listener.onConnectSuccess(true);
            return;
        }

        // A false return means the connection did not start, so failure is reported synchronously
        // instead of through tjConnectListener.
        if (!Tapjoy.limitedConnect(context, sdkKey, tjConnectListener)) {
            listener.onConnectFailure();
        }
    }

    void logWarn(String message) {
        LorlevikInternalLog.w(TAG, message);
    }
}
