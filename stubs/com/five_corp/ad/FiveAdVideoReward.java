/*
 * Stand-in for the Five SDK's rewarded video. It makes no network call: an initialized SDK loads an
 * ad for a non-empty slot id, and a loaded ad plays once, watched through, with no video.
 */
package com.five_corp.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class FiveAdVideoReward implements FiveAdInterface {
    private final String slotId;
    private FiveAdListener listener;
    private String fiveAdTag;
    private FiveAdState state = FiveAdState.NOT_LOADED;

    public FiveAdVideoReward(Activity activity, String slotId) {
        this.slotId = slotId;
    }

    public void setListener(FiveAdListener listener) {
        this.listener = listener;
    }

    public void setFiveAdTag(String fiveAdTag) {
        this.fiveAdTag = fiveAdTag;
    }

    public FiveAdState getState() {
        return state;
    }

    public void loadAdAsync() {
        state = FiveAdState.LOADING;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!FiveAd.isInitialized() || slotId == null || slotId.isEmpty()) {
                    state = FiveAdState.ERROR;
                    listener.onFiveAdError(FiveAdVideoReward.this, FiveAd.isInitialized()
                            ? FiveAdListener.ErrorCode.NO_SLOT : FiveAdListener.ErrorCode.NOT_INITIALIZED);
                    return;
                }
                state = FiveAdState.LOADED;
                listener.onFiveAdLoad(FiveAdVideoReward.this);
            }
        });
    }

    /**
     * The activity is ignored, and start, view-through and close all fire synchronously inside
     * show(), unlike the Five SDK, which plays the ad on screen and reports its close later.
     */
    public void show(Activity activity) {
        if (state != FiveAdState.LOADED) {
            return;
        }
        state = FiveAdState.SHOWING;
        listener.onFiveAdStart(this);
        listener.onFiveAdViewThrough(this);
        state = FiveAdState.CLOSED;
        listener.onFiveAdClose(this);
    }
}
