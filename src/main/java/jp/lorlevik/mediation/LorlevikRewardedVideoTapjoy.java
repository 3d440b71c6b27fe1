/*
 * Adapts Tapjoy's limited-connection placement API to the rewarded video custom event contract.
 * load() refuses child-directed requests, allows a single load per instance, and asks the shared
 * manager to connect before creating the placement and requesting content. Tapjoy callbacks,
 * marked as worker-thread, update mAdnetworkStatus where they arrive and then post the matching
 * mListener call through mRunner. The status moves from NOT_LOADED to LOADING, then to LOADED or
 * NOT_DISPLAYABLE. show() plays only when that status is LOADED and the placement also reports
 * ready content.
 */
package jp.lorlevik.mediation;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.Tapjoy;

import java.util.Locale;
import java.util.Map;

import jp.lorlevik.fluctsdk.ChildDirectedConfigs;
import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.LorlevikInternalLog;
import jp.lorlevik.fluctsdk.LorlevikRewardedVideoCustomEvent;
import jp.lorlevik.fluctsdk.shared.AdnetworkStatus;

public class LorlevikRewardedVideoTapjoy extends LorlevikRewardedVideoCustomEvent {

    // region: member var

    private static final String NAME = "Tapjoy";

    /**
     * Log tag used by the default ILogger built in the public constructor.
     */
    private static final String TAG = "LorlevikRewardedVideoTapjoy";

    /**
     * Mediation name stamped on every placement created in onConnectSuccess().
     */
    private static final String TAPJOY_MEDIATION_NAME = "lorlevik";

    /**
     * Video playback callbacks, registered on the placement in onConnectSuccess(); each one
     * forwards to mListener through mRunner rather than calling it directly.
     */
    @VisibleForTesting
    final TJPlacementVideoListener videoListener = new TJPlacementVideoListener() {
        @WorkerThread
        @Override
        public void onVideoStart(final TJPlacement tjPlacement) {
            mRunner.run(new Runnable() {
                @Override
                public void run() {
                    mListener.onStarted(LorlevikRewardedVideoTapjoy.this);
                }
            });
        }

        @WorkerThread
        @Override
        public void onVideoError(final TJPlacement tjPlacement, final String s) {
            // Set before posting, so loadStatus() already reports the failure while the listener
            // call is still queued.
            mAdnetworkStatus = AdnetworkStatus.NOT_DISPLAYABLE;
            mRunner.run(new Runnable() {
                @Override
                public void run() {
                    mListener.onFailedToPlay(LorlevikRewardedVideoTapjoy.this, LorlevikErrorCode.VIDEO_PLAY_FAILED, s);
                }
            });
        }

        @WorkerThread
        @Override
        public void onVideoComplete(final TJPlacement tjPlacement) {
            mRunner.run(new Runnable() {
                @Override
                public void run() {
                    // Completion of the video is the only path in this class that grants the
                    // reward.
                    mListener.onShouledReward(LorlevikRewardedVideoTapjoy.this);
                }
            });
        }
    };

    /**
     * Request and content lifecycle callbacks for the placement, passed to
     * Tapjoy.getLimitedPlacement().
     */
    @VisibleForTesting
    final TJPlacementListener placementListener = new TJPlacementListener() {
        @WorkerThread
        @Override
        public void onRequestSuccess(final TJPlacement tjPlacement) {
            // A successful request with content available reports nothing here; the load finishes
            // when onContentReady() sets LOADED. Only a success without content is reported as a
            // NO_ADS load failure.
            if (tjPlacement.isContentAvailable()) {
                return;
            }

            mAdnetworkStatus = AdnetworkStatus.NOT_DISPLAYABLE;
            mRunner.run(new Runnable() {
                @Override
                public void run() {
                    mListener.onFailedToLoad(LorlevikRewardedVideoTapjoy.this, LorlevikErrorCode.NO_ADS, TapjoyErrorExt.NO_ADS.adnetworkError);
                }
            });
        }

        @WorkerThread
        @Override
        public void onRequestFailure(final TJPlacement tjPlacement, final TJError tjError) {
            mAdnetworkStatus = AdnetworkStatus.NOT_DISPLAYABLE;
            mRunner.run(new Runnable() {
                @Override
                public void run() {
                    // The numeric Tapjoy error code becomes the string detail passed with
                    // LOAD_FAILED.
                    mListener.onFailedToLoad(LorlevikRewardedVideoTapjoy.this, LorlevikErrorCode.LOAD_FAILED, String.valueOf(tjError.code));
                }
            });
        }

        @WorkerThread
        @Override
        public void onContentReady(final TJPlacement tjPlacement) {
            // LOADED is what show() checks, together with the placement's own ready flag.
            mAdnetworkStatus = AdnetworkStatus.LOADED;
            mRunner.run(new Runnable() {
                @Override
                public void run() {
                    mListener.onLoaded(LorlevikRewardedVideoTapjoy.this);
                }
            });
        }

        @WorkerThread
        @Override
        public void onContentShow(final TJPlacement tjPlacement) {
            mRunner.run(new Runnable() {
                @Override
                public void run() {
                    mListener.onOpened(LorlevikRewardedVideoTapjoy.this);
                }
            });
        }

        @WorkerThread
        @Override
        public void onContentDismiss(final TJPlacement tjPlacement) {
            mRunner.run(new Runnable() {
                @Override
                public void run() {
                    mListener.onClosed(LorlevikRewardedVideoTapjoy.this);
                }
            });
        }

        @WorkerThread
        @Override
        public void onPurchaseRequest(final TJPlacement tjPlacement, final TJActionRequest tjActionRequest, final String productId) {
            mRunner.run(new Runnable() {
                @Override
                public void run() {
                    // Purchase and reward requests are only logged; no listener is notified and
                    // the status is unchanged.
                    mLogger.warn(String.format(Locale.ROOT, "`onPurchaseRequest` was fired. Do nothing. reqId: `%s`, productId: `%s`.", tjActionRequest.getRequestId(), productId));
                }
            });
        }

        @WorkerThread
        @Override
        public void onRewardRequest(final TJPlacement tjPlacement, final TJActionRequest tjActionRequest, final String itemId, final int quantity) {
            mRunner.run(new Runnable() {
                @Override
                public void run() {
                    mLogger.warn(String.format(Locale.ROOT, "`onRewardRequest` was fired. Do nothing. reqId: `%s`, itemId: `%s`, quantity: `%d`.", tjActionRequest.getRequestId(), itemId, quantity));
                }
            });
        }

        @WorkerThread
        @Override
        public void onClick(final TJPlacement tjPlacement) {
            mRunner.run(new Runnable() {
                @Override
                public void run() {
                    mListener.onClicked(LorlevikRewardedVideoTapjoy.this);
                }
            });
        }
    };

    /**
     * Hands a Runnable to the thread that should run listener calls; the public constructor posts
     * to the main looper, and tests can inject a direct runner.
     */
    @VisibleForTesting
    interface IMainRunner {
        @WorkerThread
        void run(Runnable runnable);
    }

    /**
     * Null until a successful connection; a non-null value also makes later load() calls be
     * ignored.
     */
    @Nullable
    @VisibleForTesting
    TJPlacement mPlacement = null;

    private final String mSdkKey;

    private final String mPlacementName;

    private final ILogger mLogger;

    private final IMainRunner mRunner;

    /**
     * Warning sink injected so tests can capture messages instead of writing to the internal log.
     */
    @VisibleForTesting
    interface ILogger {
        @UiThread
        void warn(String message);
    }

    // endregion: member var

    LorlevikRewardedVideoTapjoy(
            Map<String, String> params,
            Activity activity,
            Boolean testMode,
            Boolean debugMode,
            Listener listener,
            @Nullable LorlevikAdRequestTargeting targeting,
            ILogger logger,
            IMainRunner runner) {
        // sdk_key and placement_name are read once from params; a missing key leaves the field
        // null.
        super(params,
                testMode,
                debugMode,
                listener,
                targeting);
        // Every instance starts as NOT_LOADED, the only status in which load() proceeds.
        mAdnetworkStatus = AdnetworkStatus.NOT_LOADED;

        mSdkKey = params.get("sdk_key");
        mPlacementName = params.get("placement_name");

        mLogger = logger;
        mRunner = runner;
    }

    public LorlevikRewardedVideoTapjoy(
            Map<String, String> params,
            Activity activity,
            Boolean testMode,
            Boolean debugMode,
            Listener listener,
            @Nullable LorlevikAdRequestTargeting targeting) {
        // Production wiring: warnings go to LorlevikInternalLog and runnables are posted to the
        // main looper.
        this(params,
                activity,
                testMode,
                debugMode,
                listener,
                targeting,
                new ILogger() {
                    @Override
                    public void warn(String message) {
                        LorlevikInternalLog.w(TAG, message);
                    }
                },
                new IMainRunner() {
                    @WorkerThread
                    @Override
                    public void run(Runnable runnable) {
                        // A new Handler on the main looper is created for each post.
                        new Handler(Looper.getMainLooper()).post(runnable);
                    }
                });
    }

    @UiThread
    @Override
    public void load(Map<String, String> params, Activity activity) {
        // fluctのadnetwork設定で子ども向けコンテンツに設定されている広告に対して、
        // 動画広告ネットワークを表示させないように表示可能フラグを返す
        if (mTargeting != null && ChildDirectedConfigs.isChildDirectedTreatmentRequired(mTargeting.getChildDirectedConfigs())) {
            // The child-directed check fails the load synchronously, without connecting, and its
            // return also skips Tapjoy.setActivity() below.
            mAdnetworkStatus = AdnetworkStatus.NOT_DISPLAYABLE;
            mListener.onFailedToLoad(
                    this,
                    LorlevikErrorCode.NOT_CERTIFIED_ADNETWORK_BY_GOOGLE_PLAY,
                    null);
            return;
        }

        // 同一インスタンスでの複数回ロードはサポートしない
        if (loadStatus() != AdnetworkStatus.NOT_LOADED ||
                mPlacement != null) {
            // Any status other than NOT_LOADED blocks a reload; for example, after a failure the
            // status is NOT_DISPLAYABLE, so a second load() only logs this warning and sends no
            // callback.
            mLogger.warn("`LorlevikRewardedVideoTapjoy#load` was already fired. Do nothing.");
        } else {
            // LOADING is set before connecting, so a load() call made while the connection is
            // pending is also ignored.
            mAdnetworkStatus = AdnetworkStatus.LOADING;

            LorlevikRewardedVideoTapjoyManager manager = LorlevikRewardedVideoTapjoyManager.getInstance();
            Context applicationContext = activity.getApplicationContext();
            // Connection callbacks are hopped through mRunner so that
            // onConnectSuccess()/onConnectFailure() run on the runner's thread.
            manager.connectIfNeeded(applicationContext, mSdkKey, mDebugMode, new LorlevikRewardedVideoTapjoyManager.IConnectionListener() {
                @WorkerThread
                @Override
                public void onConnectSuccess(boolean alreadyConnected) {
                    mRunner.run(new Runnable() {
                        @UiThread
                        @Override
                        public void run() {
                            LorlevikRewardedVideoTapjoy.this.onConnectSuccess();
                        }
                    });
                }

                @WorkerThread
                @Override
                public void onConnectFailure() {
                    mRunner.run(new Runnable() {
                        @UiThread
                        @Override
                        public void run() {
                            LorlevikRewardedVideoTapjoy.this.onConnectFailure();
                        }
                    });
                }
            });
        }

        // Runs for both a first load and an ignored repeat load.
        Tapjoy.setActivity(activity);
    }

    @UiThread
    @VisibleForTesting
    void onConnectFailure() {
        // A connection failure ends the load with LOAD_FAILED and the CONNECTION_FAILED detail.
        mAdnetworkStatus = AdnetworkStatus.NOT_DISPLAYABLE;
        mListener.onFailedToLoad(
                this,
                LorlevikErrorCode.LOAD_FAILED,
                TapjoyErrorExt.CONNECTION_FAILED.adnetworkError);
    }

    @UiThread
    @VisibleForTesting
    void onConnectSuccess() {
        // The placement is built only after the limited connection succeeds and is kept in
        // mPlacement for show().
        mPlacement = Tapjoy.getLimitedPlacement(mPlacementName, placementListener);
        mPlacement.setMediationName(TAPJOY_MEDIATION_NAME);
        mPlacement.setAdapterVersion("8.8.1");
        mPlacement.setVideoListener(videoListener);

        // The outcome arrives asynchronously through placementListener.
        mPlacement.requestContent();
    }

    @Override
    public AdnetworkStatus loadStatus() {
        return mAdnetworkStatus;
    }

    @UiThread
    @Override
    public void show(Activity activity) {
        // Both conditions are required: for example, a LOADED status with isContentReady() false
        // fails with CANT_SHOW and moves the status to NOT_DISPLAYABLE, which also blocks any
        // later load() on this instance.
        final boolean showable = mPlacement != null && mPlacement.isContentReady();

        if (mAdnetworkStatus == AdnetworkStatus.LOADED && showable) {
            mPlacement.showContent();
        } else {
            mAdnetworkStatus = AdnetworkStatus.NOT_DISPLAYABLE;
            mListener.onFailedToPlay(this, LorlevikErrorCode.VIDEO_PLAY_FAILED, TapjoyErrorExt.CANT_SHOW.adnetworkError);
        }
    }

    @Override
    public String getSdkVersion() {
        return Tapjoy.getVersion();
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * Adapter-defined error details, each reported as its own name string.
     */
    @VisibleForTesting
    enum TapjoyErrorExt {
        CONNECTION_FAILED("CONNECTION_FAILED"),
        NO_ADS("NO_ADS"),
        CANT_SHOW("CANT_SHOW");

        public final String adnetworkError;

        TapjoyErrorExt(String adnetworkError) {
            this.adnetworkError = adnetworkError;
        }
    }
}
