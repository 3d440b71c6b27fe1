/*
 * Stands in for the mediation listener in tests. Every callback appends one line of text to
 * events, so a test can drive a custom event and then compare the recorded sequence, in call
 * order, with the one it expects.
 */
package jp.lorlevik.mediation;

import java.util.ArrayList;
import java.util.List;

import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.LorlevikRewardedVideoCustomEvent;

/**
 * Records each call as text, e.g. "onLoaded" or "onFailedToLoad NO_ADS NOT_FILLED".
 */
class RecordingListener implements LorlevikRewardedVideoCustomEvent.Listener {
    /**
     * All callbacks share this list and nothing here clears it, so a repeated callback shows up as
     * a repeated entry, and reusing one listener keeps the earlier entries.
     */
    final List<String> events = new ArrayList<>();

    @Override
    public void onLoaded(LorlevikRewardedVideoCustomEvent customEvent) {
        events.add("onLoaded");
    }

    @Override
    public void onFailedToLoad(LorlevikRewardedVideoCustomEvent customEvent, LorlevikErrorCode errorCode, String adnetworkError) {
        // The error code goes in through its toString, and the network's text goes in as given, so
        // a null message reads as "null" in the entry.
        events.add("onFailedToLoad " + errorCode + " " + adnetworkError);
    }

    @Override
    public void onFailedToPlay(LorlevikRewardedVideoCustomEvent customEvent, LorlevikErrorCode errorCode, String adnetworkError) {
        events.add("onFailedToPlay " + errorCode + " " + adnetworkError);
    }

    @Override
    public void onOpened(LorlevikRewardedVideoCustomEvent customEvent) {
        events.add("onOpened");
    }

    @Override
    public void onStarted(LorlevikRewardedVideoCustomEvent customEvent) {
        events.add("onStarted");
    }

    @Override
    public void onShouledReward(LorlevikRewardedVideoCustomEvent customEvent) {
        events.add("onShouledReward");
    }

    @Override
    public void onClosed(LorlevikRewardedVideoCustomEvent customEvent) {
        events.add("onClosed");
    }

    @Override
    public void onClicked(LorlevikRewardedVideoCustomEvent customEvent) {
        events.add("onClicked");
    }
}
