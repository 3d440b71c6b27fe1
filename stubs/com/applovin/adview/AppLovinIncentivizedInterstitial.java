/*
 * Stand-in for the AppLovin SDK's rewarded ad. It makes no network call: an SDK with a non-empty
 * key receives an ad, and a shown ad plays once, fully watched, with no video.
 */
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;

public class AppLovinIncentivizedInterstitial {
    /**
     * The stand-in's own error code for an SDK without a key.
     */
    public static final int ERROR_NO_SDK_KEY = -1;

    private final AppLovinSdk sdk;
    private AppLovinAd readyAd;

    /**
     * The zone id is dropped, so every zone gets the same ad; AppLovin loads ads per zone.
     */
    public AppLovinIncentivizedInterstitial(String zoneId, AppLovinSdk sdk) {
        this.sdk = sdk;
    }

    public boolean isAdReadyToDisplay() {
        return readyAd != null;
    }

    public void preload(final AppLovinAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                final String sdkKey = sdk.getSdkKey();
                if (sdkKey == null || sdkKey.isEmpty()) {
                    listener.failedToReceiveAd(ERROR_NO_SDK_KEY);
                    return;
                }
                readyAd = new AppLovinAd();
                listener.adReceived(readyAd);
            }
        });
    }

    public void show(Context context,
                     AppLovinAdRewardListener rewardListener,
                     AppLovinAdVideoPlaybackListener playbackListener,
                     AppLovinAdDisplayListener displayListener,
                     AppLovinAdClickListener clickListener) {
        final AppLovinAd ad = readyAd;
        if (ad == null) {
            return;
        }
        readyAd = null;
        displayListener.adDisplayed(ad);
        playbackListener.videoPlaybackBegan(ad);
        playbackListener.videoPlaybackEnded(ad, 100, true);
        rewardListener.userRewardVerified(ad, new HashMap<String, String>());
        displayListener.adHidden(ad);
    }
}
