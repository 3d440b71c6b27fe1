/*
 * A framework android.app.Fragment that hosts the shared delegate. createInstance puts the group
 * and unit IDs into the arguments; onCreate reads them back and builds the delegate with the saved
 * state. The resume, save-state and activity-result callbacks forward to the delegate. When the
 * delegate does not start the video activity on resume, the fragment removes itself from its
 * activity.
 */
package jp.lorlevik.fluctsdk.fullscreenads.internal;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.lorlevik.fluctsdk.shared.fragment.FragmentWrapper;

/**
 * VideoのRewardedVideoを表示する,
 * {@code android.app.Fragment}として表現されるラッパクラス.
 */
// NOTE: パッケージプライベートとしたい
public class LorlevikFullscreenVideoFragmentPlatform extends Fragment {

    /**
     * The arguments bundle is the only path by which the IDs reach onCreate, and it is kept when
     * the system recreates the fragment.
     */
    public static LorlevikFullscreenVideoFragmentPlatform createInstance(@NonNull String groupId,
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
        final LorlevikFullscreenVideoFragmentPlatform f = new LorlevikFullscreenVideoFragmentPlatform();
        f.setArguments(args);
        return f;
    }

    private static final String EXTRA_GROUP_ID = LorlevikFullscreenVideoFragmentPlatform.class.getName() + ".EXTRA_GROUP_ID";
    private static final String EXTRA_UNIT_ID = LorlevikFullscreenVideoFragmentPlatform.class.getName() + ".EXTRA_UNIT_ID";

    @NonNull
    private FullscreenVideoFragmentDelegate delegate;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments must be non-null here; a fragment built without createInstance would fail
        // with a NullPointerException in onCreate.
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

        // No start happens when no subscriber is registered or the activity was already launched,
        // as on returning from the video activity, so the fragment then removes itself.
        if (!delegate.onResumeTryStartingActivity()) {
            // FullscreenVideoActivityを開始しなかった場合、
            // Fragmentの消し忘れを防ぐため、このFragmentを削除しておく
            getActivity().getFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        delegate.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        delegate.onActivityResult(requestCode, resultCode, data);
    }
}
