/*
 * A title bar with a centred title and a left and a right button, all hidden until a setter shows
 * them. The setters store a left or right listener, and onClick forwards each button's click to
 * the matching listener by view id.
 */
package com.melnonia.aiacn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melnonia.aiacn.R;

/**
 * 主界面Title 
 *
 */
public class TitleView extends FrameLayout implements View.OnClickListener {
    private TextView titleView;
    private TextView leftButton;
    private TextView rightButton;
    private LeftClickListener leftListener;

    private RightClickListener rightListener;

    /**
     * Changes only the text; the button stays hidden unless setRightButton has shown it.
     */
    public void setRightButtonText(String text) {
    	rightButton.setText(text);
    }
    
    public void setLeftButton(String text, LeftClickListener listener) {
        leftButton.setText(text);
        leftButton.setVisibility(View.VISIBLE);
        leftListener = listener;
    }

    /**
     * Shows the left button with a background image and replaces any earlier left listener.
     */
    public void setLeftIconAction(int resId, LeftClickListener action) {
        leftButton.setBackgroundResource(resId);
        leftButton.setVisibility(View.VISIBLE);
        leftListener = action;
    }

    public void setRightButton(String text, RightClickListener listener) {
    	rightButton.setText(text);
    	rightButton.setVisibility(View.VISIBLE);
        rightListener = listener;
    }

    /**
     * INVISIBLE keeps the button's space in the layout, and its listener stays set.
     */
    public void hideRightButton() {
    	rightButton.setVisibility(View.INVISIBLE);
    }

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both button clicks are routed to this view's onClick. The title and both buttons start
     * INVISIBLE, keeping their space in the layout.
     */
    public TitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.title_view, this, true);

        leftButton = (TextView)findViewById(R.id.left_btn);
        leftButton.setVisibility(View.INVISIBLE);
        leftButton.setOnClickListener(this);
        rightButton = (TextView)findViewById(R.id.right_btn);
        rightButton.setVisibility(View.INVISIBLE);
        rightButton.setOnClickListener(this);
        titleView = (TextView)findViewById(R.id.title_text);
        titleView.setVisibility(View.INVISIBLE);
    }

    // 设置右侧图标
    public void setRightBottonIcon(int resId) {
    	// Sets only the background; visibility and listener are unchanged.
    	rightButton.setBackgroundResource(resId);
    }

    // 设置左侧图标
    public void setLeftBottonIcon(int resId) {
    	leftButton.setBackgroundResource(resId);
    }

    public void setTitle(String title) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
    }

    public void setTitle(int titleId) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(titleId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:

                // A click before any listener is set is ignored.
                if (leftListener != null) {
                	leftListener.onLeftClick(v);
                }

                break;
            case R.id.right_btn:

                if (rightListener != null) {
                    rightListener.onRightClick(v);
                }

                break;
        }
    }

    /**
     * Callers implement this to receive the left button's clicks, along with the clicked view.
     */
    public static interface LeftClickListener {
        void onLeftClick(View v);
    }

    public static interface RightClickListener {

        void onRightClick(View v);
    }
}
