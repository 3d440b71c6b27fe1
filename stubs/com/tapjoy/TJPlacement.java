/*
 * Stand-in for a Tapjoy placement. Once the SDK is connected, a named placement has content, which
 * plays once, to the end, with no video.
 */
package com.tapjoy;

public class TJPlacement {
    /**
     * The stand-in's own error code for a request that it cannot serve.
     */
    public static final int ERROR_NOT_SERVED = -1;

    private final String name;
    private final TJPlacementListener listener;
    private TJPlacementVideoListener videoListener;
    private String mediationName;
    private String adapterVersion;
    private boolean contentReady;

    TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public void setMediationName(String mediationName) {
        this.mediationName = mediationName;
    }

    public void setAdapterVersion(String adapterVersion) {
        this.adapterVersion = adapterVersion;
    }

    public void setVideoListener(TJPlacementVideoListener videoListener) {
        this.videoListener = videoListener;
    }

    public void requestContent() {
        // This calls back before returning, whereas Tapjoy answers the request asynchronously.
        if (!Tapjoy.isLimitedConnected() || name == null || name.isEmpty()) {
            listener.onRequestFailure(this, new TJError(ERROR_NOT_SERVED));
            return;
        }
        contentReady = true;
        listener.onRequestSuccess(this);
        listener.onContentReady(this);
    }

    public boolean isContentAvailable() {
        return contentReady;
    }

    public boolean isContentReady() {
        return contentReady;
    }

    public void showContent() {
        if (!contentReady) {
            return;
        }
        contentReady = false;
        listener.onContentShow(this);
        if (videoListener != null) {
            videoListener.onVideoStart(this);
            videoListener.onVideoComplete(this);
        }
        listener.onContentDismiss(this);
    }
}
