// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library): pull-down / pull-up container.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Holds one refreshable view. Unless the mode is DISABLED, pulling down past a threshold while the
 * view is at its top calls a(...), pulling up at its bottom calls b(...); j() ends the refresh.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED,
        BOTH
    }

    public interface OnRefreshListener2<V extends View> {
        /** Pulled down: refresh. */
        void a(PullToRefreshBase<V> refreshView);

        /** Pulled up: load more. */
        void b(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final int touchSlop;
    private final float threshold;
    private Mode mode = Mode.BOTH;
    private OnRefreshListener2<T> listener;
    private boolean refreshing;
    private boolean dragging;
    private float initialY;
    private float pullDistance;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = 60 * context.getResources().getDisplayMetrics().density;
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** The refreshable view is at its top, so a pull down may start. */
    protected abstract boolean isReadyForPullStart();

    /** The refreshable view is at its bottom, so a pull up may start. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    /** Refresh complete. */
    public void j() {
        refreshing = false;
        dragging = false;
        refreshableView.setTranslationY(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - initialY;
                if ((dy > touchSlop && isReadyForPullStart()) || (dy < -touchSlop && isReadyForPullEnd())) {
                    dragging = true;
                    pullDistance = dy;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                pullDistance = event.getY() - initialY;
                if (!dragging) {
                    dragging = (pullDistance > touchSlop && isReadyForPullStart())
                            || (pullDistance < -touchSlop && isReadyForPullEnd());
                }
                if (dragging) {
                    refreshableView.setTranslationY(pullDistance / 2);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                refreshableView.setTranslationY(0);
                if (event.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.abs(pullDistance) >= threshold && listener != null) {
                    refreshing = true;
                    if (pullDistance > 0) {
                        listener.a(this);
                    } else {
                        listener.b(this);
                    }
                }
                return true;
        }
        return false;
    }
}
