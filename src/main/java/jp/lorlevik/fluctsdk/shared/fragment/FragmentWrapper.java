/*
 * Gives platform and AndroidX fragments one shared type. The two from overloads each return an
 * anonymous subclass that forwards getActivity, getContext and startActivityForResult to the
 * wrapped fragment. Because the constructor is private, only code inside this class can create a
 * subclass. Calling code can therefore launch an activity for result without knowing which
 * fragment kind it holds.
 */
package jp.lorlevik.fluctsdk.shared.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * One face for {@code android.app.Fragment} and {@code androidx.fragment.app.Fragment}: each call
 * is handed to the wrapped fragment.
 */
public abstract class FragmentWrapper<T> {
    @NonNull
    protected final T fragment;

    /**
     * Private, so only code inside this class, such as the two from factories, can subclass it.
     */
    private FragmentWrapper(@NonNull T fragment) {
        this.fragment = fragment;
    }

    public static FragmentWrapper<android.app.Fragment> from(@NonNull android.app.Fragment fragment) {
        return new FragmentWrapper<android.app.Fragment>(fragment) {
            @Override
            public Activity getActivity() {
                // this.fragment has type T, so each anonymous class calls the matching fragment
                // API without a cast.
                return this.fragment.getActivity();
            }

            @Override
            public Context getContext() {
                return this.fragment.getContext();
            }

            @Override
            public void startActivityForResult(@NonNull Intent intent, int requestCode) {
                // The result goes to the wrapped fragment's onActivityResult, not to the wrapper.
                this.fragment.startActivityForResult(intent, requestCode);
            }
        };
    }

    public static FragmentWrapper<androidx.fragment.app.Fragment> from(@NonNull androidx.fragment.app.Fragment fragment) {
        return new FragmentWrapper<androidx.fragment.app.Fragment>(fragment) {
            @Override
            public Activity getActivity() {
                return this.fragment.getActivity();
            }

            @Override
            public Context getContext() {
                return this.fragment.getContext();
            }

            @Override
            public void startActivityForResult(@NonNull Intent intent, int requestCode) {
                this.fragment.startActivityForResult(intent, requestCode);
            }
        };
    }

    /**
     * Null while the fragment is not attached to an activity.
     */
    @Nullable
    public abstract Activity getActivity();

    @Nullable
    public abstract Context getContext();

    public abstract void startActivityForResult(@NonNull Intent intent, int requestCode);
}
