/*
 * A Gallery that moves at most one item per fling by turning each fling into a single left or
 * right key step, and stops at both ends.
 */
package com.melnonia.aiacn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class InflexibleGallery extends Gallery {

    public OnLastFlingListener lastFlingListener;

    public void setLastFlingListener(OnLastFlingListener listener) {
        this.lastFlingListener = listener;
    }

    public InflexibleGallery(Context context) {
        super(context);
    }

    public InflexibleGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InflexibleGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public InflexibleGallery(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * A finger moving right steps to the previous item, and a finger moving left steps to the next
     * one.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e2.getX() > e1.getX()) {
            if (getSelectedItemPosition() == 0) {
                return true;
            }
            onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
        } else {
            // At the last item with a listener set, the fling is reported and no step is taken.
            if (lastFlingListener != null) {
                if (getSelectedItemPosition() == getAdapter().getCount() - 1) {
                    lastFlingListener.onLastFling();
                    return false;
                }
            }
            if (getSelectedItemPosition() == getAdapter().getCount() - 1) {
                return true;
            }
            onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        }
        return false;
    }

    public interface OnLastFlingListener {
        void onLastFling();
    }
}
