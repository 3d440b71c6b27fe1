/*
 * Test double for the event bus subscriber that appends one label per callback to a list, so tests
 * can compare the whole sequence in order; onClosed's activity and onFailedToPlay's reason are not
 * recorded.
 */
package jp.lorlevik.fluctsdk.fullscreenads.internal;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Records each call as text, e.g. "onOpened" or "onFailedToPlay".
 */
class RecordingSubscriber implements LorlevikRewardedVideoLorlevikEventBus.Subscriber {
    /**
     * Package-visible and mutable so tests can read or clear it directly.
     */
    final List<String> events = new ArrayList<>();

    @Override
    public void onOpened() {
        events.add("onOpened");
    }

    @Override
    public void onShouldReward() {
        events.add("onShouldReward");
    }

    @Override
    public void onClosed(Activity fullscreenVideoActivity) {
        events.add("onClosed");
    }

    @Override
    public void onFailedToPlay(String reason) {
        events.add("onFailedToPlay");
    }

    @Override
    public void onClicked() {
        events.add("onClicked");
    }

    @Override
    public void onStarted() {
        events.add("onStarted");
    }
}
