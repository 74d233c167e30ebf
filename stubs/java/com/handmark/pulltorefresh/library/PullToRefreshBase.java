// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library): pull-down / pull-up container.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Holds one refreshable view. The app's callers turn the pull off (Mode.DISABLED) or set no
 * listener, so this stand-in has no pull gesture: no refresh ever starts.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED
    }

    public interface OnRefreshListener2<V extends View> {
        /** Pulled down: refresh. */
        void a(PullToRefreshBase<V> refreshView);

        /** Pulled up: load more. */
        void b(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return refreshableView;
    }

    /** The pull is always off here, as DISABLED asks. */
    public void setMode(Mode mode) {
    }

    /** Never called back: no pull starts a refresh. */
    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
    }

    /** Refresh complete: no refresh is ever in progress. */
    public void onRefreshComplete() {
    }
}
