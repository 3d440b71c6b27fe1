/*
 * An androidx Fragment that hosts the shared delegate, mirroring the framework fragment variant.
 * createInstance stores the group and unit IDs as arguments, onCreate reads them back and builds
 * the delegate with any saved state, and the lifecycle callbacks forward to it. If the delegate
 * declines to start the video activity on resume, the fragment removes itself through the support
 * fragment manager.
 */
package jp.lorlevik.fluctsdk.fullscreenads.internal;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import jp.lorlevik.fluctsdk.shared.fragment.FragmentWrapper;

/**
 * VideoのRewardedVideoを表示する,
 * {@code androidx.fragment.app.Fragment}として表現されるラッパクラス.
 */
// NOTE: パッケージプライベートとしたい
public class LorlevikFullscreenVideoFragmentSupport extends Fragment {
    public static LorlevikFullscreenVideoFragmentSupport createInstance(@NonNull String groupId,
                                                                     @NonNull String unitId) {
        Bundle args = new Bundle();
        args.putString(
                EXTRA_GROUP_ID,
                groupId
        );
        args.putString(
                EXTRA_UNIT_ID,
                unitId
        );
        final LorlevikFullscreenVideoFragmentSupport f = new LorlevikFullscreenVideoFragmentSupport();
        f.setArguments(args);
        return f;
    }

    /**
     * Argument keys are prefixed with the class name, keeping them apart from other argument keys.
     */
    private static final String EXTRA_GROUP_ID = LorlevikFullscreenVideoFragmentSupport.class.getName() + ".GROUP_ID";
    private static final String EXTRA_UNIT_ID = LorlevikFullscreenVideoFragmentSupport.class.getName() + ".UNIT_ID";

    @NonNull
    private FullscreenVideoFragmentDelegate delegate;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs on every creation, including after recreation, so the delegate reads the started
        // flag from savedInstanceState and the IDs from the arguments each time.
        delegate = new FullscreenVideoFragmentDelegate(
                FragmentWrapper.from(this),
                savedInstanceState,
                getArguments().getString(EXTRA_GROUP_ID),
                getArguments().getString(EXTRA_UNIT_ID)
        );
    }

    @Override
    public void onResume() {
        super.onResume();

        // After the video activity returns, the delegate reports it as already started, so this
        // removal also clears the fragment once the ad is closed.
        if (!delegate.onResumeTryStartingActivity()) {
            // FullscreenVideoActivityを開始しなかった場合、
            // Fragmentの消し忘れを防ぐため、このFragmentを削除しておく
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        delegate.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        delegate.onActivityResult(requestCode, resultCode, data);
    }
}
