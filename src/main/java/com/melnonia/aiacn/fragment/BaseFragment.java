/*
 * Base for the app's fragments: onCreate replaces the default TAG with the runtime subclass's
 * simple name, and onActivityCreated stores the host activity in mActivity.
 */
package com.melnonia.aiacn.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public class BaseFragment extends Fragment {
    /**
     * Names BaseFragment itself until onCreate runs, so it does not name the subclass if read
     * earlier.
     */
    protected String TAG = BaseFragment.class.getSimpleName();

    /**
     * Fragment所在activity，在 {@link #onActivityCreated(android.os.Bundle)}中赋值
     */
    public FragmentActivity mActivity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = getClass().getSimpleName();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

}
