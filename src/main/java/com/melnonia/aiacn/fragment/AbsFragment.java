package com.melnonia.aiacn.fragment;

import android.content.Intent;

/**
 * Abstract fragment, extends {@link BaseFragment}.
 */
public abstract class AbsFragment<T> extends BaseFragment {
    /**
     * Flag for refresh UI, defaults to false.
     */
    public boolean shouldRefresh = false;

    /**
     * Resets fragment ui, derived class must override this method to reload ui.
     */
    public abstract void resetUI();

    /**
     * Receives a result for this fragment; does nothing by default.
     *
     * @param requestCode The integer code passed with the result.
     * @param data        The data returned from the activity.
     */
    public void onActivityResult(int requestCode, Intent data) {
    }
}
