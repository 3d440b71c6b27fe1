/*
 * Shared logic for the two fragment wrappers that open the fullscreen video activity. On resume it
 * uses the event bus subscriber registered for the group and unit IDs, starts the video activity
 * for result, and reports opening. When that activity returns RESULT_OK for this request code, it
 * reports closing. A started flag saved into the instance-state bundle keeps a recreated fragment
 * from launching the activity twice. The wrapper must build the delegate in onCreate and forward
 * onResume, onSaveInstanceState and onActivityResult to it.
 */
package jp.lorlevik.fluctsdk.fullscreenads.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.lorlevik.fluctsdk.LorlevikInternalLog;
import jp.lorlevik.fluctsdk.shared.fragment.FragmentWrapper;

/**
 * Videoのフルスクリーン広告を表示する
 * {@code android.app.Fragment}と{@code androidx.fragment.app.Fragment}に共通のロジックを内包する。
 */
class FullscreenVideoFragmentDelegate {
    // FIXME: 意味なく定義したので値をよく考える
    private final static int REQUEST_CODE = 23724;

    private static final String TAG = FullscreenVideoFragmentDelegate.class.getSimpleName();

    /**
     * Bundle key under which the started flag survives the system recreating the fragment.
     */
    private static final String STATE_ACTIVITY_STARTED = "FullscreenVideoFragmentDelegate.STATE_ACTIVITY_STARTED";

    @NonNull
    private final FragmentWrapper<?> self;
    @NonNull
    private final String groupId;
    @NonNull
    private final String unitId;

    @Nullable
    private final LorlevikRewardedVideoLorlevikEventBus.Subscriber eventBusSubscriber;

    private boolean isFullscreenVideoActivityStarted;

    FullscreenVideoFragmentDelegate(
            @NonNull FragmentWrapper<?> self,
            @Nullable Bundle savedInstanceState,
            @NonNull String groupId,
            @NonNull String unitId
    ) {
        // Looks up the subscriber once, at construction, so a subscriber registered later for the
        // same IDs is never seen by this delegate.
        this(
                self,
                savedInstanceState,
                groupId,
                unitId,
                LorlevikRewardedVideoLorlevikEventBus.getInstance().getSubscriber(groupId, unitId)
        );
    }

    FullscreenVideoFragmentDelegate(
            @NonNull FragmentWrapper<?> self,
            @Nullable Bundle savedInstanceState,
            @NonNull String groupId,
            @NonNull String unitId,
            @Nullable LorlevikRewardedVideoLorlevikEventBus.Subscriber eventBusSubscriber
    ) {
        this.self = self;
        this.groupId = groupId;
        this.unitId = unitId;

        // True only when a saved bundle exists and recorded a start; a freshly created fragment
        // begins as not started.
        isFullscreenVideoActivityStarted = savedInstanceState != null && savedInstanceState.getBoolean(STATE_ACTIVITY_STARTED);

        this.eventBusSubscriber = eventBusSubscriber;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK for the request started here, with a subscriber and an attached
        // activity, triggers onClosed; any other result is ignored without a log.
        if (resultCode == Activity.RESULT_OK &&
                requestCode == REQUEST_CODE &&
                eventBusSubscriber != null &&
                self.getActivity() != null)
            eventBusSubscriber.onClosed(self.getActivity());
    }

    /**
     * FragmentのonResumeが呼ばれたときに
     * {@link LorlevikFullscreenVideoActivity}を自動的に起動するかどうかを決める
     *
     * @return IntentでFluctFullscreenVideoActivityを実際に開始したらtrue
     * 開始しなかったらfalse
     */
    public boolean onResumeTryStartingActivity() {
        if (eventBusSubscriber == null) {
            LorlevikInternalLog.d(TAG, "onResume: No subscriber found");
            return false;
        }

        if (isFullscreenVideoActivityStarted) {
            LorlevikInternalLog.d(TAG, "onResume: Already started");
            return false;
        }
        // The flag is set before launching, so a later resume will not try again even if the
        // context check below throws.
        isFullscreenVideoActivityStarted = true;

        Context context = self.getContext();
        if (context == null) {
            throw new IllegalStateException("Context already released.");
        }

        // Launching through the wrapper routes the result back to the hosting fragment's
        // onActivityResult; onOpened fires right after the launch call, not when the activity
        // appears.
        self.startActivityForResult(LorlevikFullscreenVideoActivity.createIntent(context, groupId, unitId), REQUEST_CODE);
        eventBusSubscriber.onOpened();

        return true;
    }

    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putBoolean(STATE_ACTIVITY_STARTED, isFullscreenVideoActivityStarted);
    }
}
