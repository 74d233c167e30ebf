/*
 * Horizontal bar of four tabs, each a vertical icon-over-text view built in code, which reports
 * taps to an OnIndicateListener and repaints the selected tab. The attribute constructor builds
 * the tabs, tags each with its index and starts with tab 0 selected. onClick reads a tapped tab's
 * Integer tag, and for a tab other than the current one calls onIndicate and then setIndicator.
 * setIndicator gives the old tab its unfocused icon and COLOR_UNSELECT, and the new tab its
 * focused icon and COLOR_SELECT. The tab views and current index are static, so setIndicator works
 * without an instance and acts on the bar built most recently.
 */
package com.melnonia.aiacn.fragment;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnonia.aiacn.R;

public class FragmentIndicator extends LinearLayout implements View.OnClickListener
{
	public interface OnIndicateListener
	{
		/**
		 * Called when the selected indicator changes.
		 * 
		 * @param v
		 *            current Indicator
		 * @param index
		 *            current fragment index
		 */
		public void onIndicate(View v, int index);
	}
	
	// tags for looking up the icon and text views
	private final static String TAG_ICON_0 = "icon_tag_0";
	private final static String TAG_ICON_1 = "icon_tag_1";
	private final static String TAG_ICON_2 = "icon_tag_2";
	private final static String TAG_ICON_3 = "icon_tag_3";
	private final static String TAG_TEXT_0 = "text_tag_0";
	private final static String TAG_TEXT_1 = "text_tag_1";
	private final static String TAG_TEXT_2 = "text_tag_2";
	private final static String TAG_TEXT_3 = "text_tag_3";

	private Context context;

	/**
	 * Both colours use alpha 100 of 255, so tab text is drawn at about 39% opacity.
	 */
	private	final static int COLOR_UNSELECT     = Color.argb(100, 163, 163, 163);
	private final static int COLOR_SELECT       = Color.argb(100, 0, 146, 255);
	/**
	 * Static, so it is shared by every FragmentIndicator and reset by each call of the attribute
	 * constructor.
	 */
	private static int        mCurIndicator;
	private int               mDefaultIndicator = 0;
	// fragment indicate listener
	private OnIndicateListener mOnIndicateListener;
	// Indicators
	private static View[]     mIndicators;

	/**
	 * This constructor neither sets the orientation nor builds tabs, so it produces an empty bar.
	 */
	private FragmentIndicator(Context context)
	{
		super(context);
		this.context = context;
	}

	public FragmentIndicator(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		// mDefaultIndicator is already 0 here, because field initializers run before the
		// constructor body.
		mCurIndicator = mDefaultIndicator;
		setOrientation(HORIZONTAL);
		init();
	}


	// create an indicator with an icon above its text
	private View createIndicator(int icon, int text, int color, String iconTag, String textTag) {
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		// Weight 1 with WRAP_CONTENT width makes the four tabs split any spare width of the bar
		// evenly.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f);
		layoutParams.setMargins(2, 5, 2, 2);
		layout.setLayoutParams(layoutParams);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		ImageView iconIv = new ImageView(getContext());
		iconIv.setTag(iconTag);
		// The icon is 40 by 40 raw pixels, not dp, so its on-screen size depends on screen
		// density.
		LinearLayout.LayoutParams iconIvParams = new LinearLayout.LayoutParams(40, 40, 1f);
		iconIv.setLayoutParams(iconIvParams);
		iconIv.setImageResource(icon);
		TextView textTv = new TextView(getContext());
		// The tags let setIndicator find this tab's icon and text with findViewWithTag, without
		// keeping separate references.
		textTv.setTag(textTag);

		LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f);
		textTv.setLayoutParams(indicatorParams);

		textTv.setTextColor(color);
		textTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		textTv.setText(text);
		textTv.setVisibility(VISIBLE);
		layout.addView(iconIv);
		layout.addView(textTv);
		return layout;
	}

	private void init()
	{
		// The static array is replaced, so setIndicator updates the views of the bar built most
		// recently.
		mIndicators = new View[4];

		// Find indicator
		mIndicators[0] = createIndicator(R.drawable.tab_find_f, R.string.tab_find, COLOR_SELECT, TAG_ICON_0, TAG_TEXT_0);
		// Tab 0 starts with its focused icon and COLOR_SELECT to match mCurIndicator being 0, and
		// its Integer tag is the value onClick switches on.
		mIndicators[0].setTag(0);
		mIndicators[0].setOnClickListener(this);
		addView(mIndicators[0]);

		// Category indicator
		mIndicators[1] = createIndicator(R.drawable.tab_category_n, R.string.tab_category, COLOR_UNSELECT, TAG_ICON_1, TAG_TEXT_1);
		// Color.alpha(0) is 0, so this background is fully transparent, the same value
		// setIndicator gives a tab it deselects.
		mIndicators[1].setBackgroundColor(Color.alpha(0));
		mIndicators[1].setTag(1);
		mIndicators[1].setOnClickListener(this);
		addView(mIndicators[1]);

		// My indicator
		mIndicators[2] = createIndicator(R.drawable.tab_my_n, R.string.tab_my, COLOR_UNSELECT, TAG_ICON_2, TAG_TEXT_2);
		mIndicators[2].setBackgroundColor(Color.alpha(0));
		mIndicators[2].setTag(2);
		mIndicators[2].setOnClickListener(this);
		addView(mIndicators[2]);

		// Setting indicator
		mIndicators[3] = createIndicator(R.drawable.tab_setting_n, R.string.tab_setting, COLOR_UNSELECT, TAG_ICON_3, TAG_TEXT_3);
		mIndicators[3].setBackgroundColor(Color.alpha(0));
		mIndicators[3].setTag(3);
		mIndicators[3].setOnClickListener(this);
		addView(mIndicators[3]);

	}

	// reset Indicator icon and text color.
	public static void setIndicator(int which)
	{
		// Only the previously current tab's background is cleared; the newly chosen tab's
		// background is left as it is.
		mIndicators[mCurIndicator].setBackgroundColor(Color.alpha(0));
		// The tab recorded in mCurIndicator is reverted first. For example, with tab 0 current,
		// setIndicator(2) turns tab 0 back to tab_find_n and COLOR_UNSELECT, then gives tab 2
		// tab_my_f and COLOR_SELECT.
		switch (mCurIndicator){
			case 0:
				((ImageView)mIndicators[mCurIndicator].findViewWithTag(TAG_ICON_0)).setImageResource(R.drawable.tab_find_n);
				((TextView)mIndicators[mCurIndicator].findViewWithTag(TAG_TEXT_0)).setTextColor(COLOR_UNSELECT);
				break;
			case 1:
				((ImageView)mIndicators[mCurIndicator].findViewWithTag(TAG_ICON_1)).setImageResource(R.drawable.tab_category_n);
				((TextView)mIndicators[mCurIndicator].findViewWithTag(TAG_TEXT_1)).setTextColor(COLOR_UNSELECT);
				break;
			case 2:
				((ImageView)mIndicators[mCurIndicator].findViewWithTag(TAG_ICON_2)).setImageResource(R.drawable.tab_my_n);
				((TextView)mIndicators[mCurIndicator].findViewWithTag(TAG_TEXT_2)).setTextColor(COLOR_UNSELECT);
				break;
			case 3:
				((ImageView)mIndicators[mCurIndicator].findViewWithTag(TAG_ICON_3)).setImageResource(R.drawable.tab_setting_n);
				((TextView)mIndicators[mCurIndicator].findViewWithTag(TAG_TEXT_3)).setTextColor(COLOR_UNSELECT);
				break;
	    }

		// 设置选中状态
		switch (which){
			case 0:
				((ImageView)mIndicators[which].findViewWithTag(TAG_ICON_0)).setImageResource(R.drawable.tab_find_f);
				((TextView)mIndicators[which].findViewWithTag(TAG_TEXT_0)).setTextColor(COLOR_SELECT);
				break;
			case 1:
				((ImageView)mIndicators[which].findViewWithTag(TAG_ICON_1)).setImageResource(R.drawable.tab_category_f);
				((TextView)mIndicators[which].findViewWithTag(TAG_TEXT_1)).setTextColor(COLOR_SELECT);
				break;
			case 2:
				((ImageView)mIndicators[which].findViewWithTag(TAG_ICON_2)).setImageResource(R.drawable.tab_my_f);
				((TextView)mIndicators[which].findViewWithTag(TAG_TEXT_2)).setTextColor(COLOR_SELECT);
				break;
			case 3:
				((ImageView)mIndicators[which].findViewWithTag(TAG_ICON_3)).setImageResource(R.drawable.tab_setting_f);
				((TextView)mIndicators[which].findViewWithTag(TAG_TEXT_3)).setTextColor(COLOR_SELECT);
				break;
		}

		// Stored last, so the next call knows which tab to revert; onClick compares each tap
		// against this value.
		mCurIndicator = which;
	}

	// sets the listener notified when another indicator is clicked
	public void setOnIndicateListener(OnIndicateListener listener)
	{
		this.mOnIndicateListener = listener;
	}

	@Override
	public void onClick(View v)
	{
		// With no listener set, taps do nothing, and the tabs are not repainted either.
		if (mOnIndicateListener != null)
		{
			// init tags each tab with an Integer index from 0 to 3, and the unboxed value picks
			// the case.
			switch ((Integer) v.getTag())
			{
				case 0:
					if (mCurIndicator != 0)
					{
						// The listener is called before the bar repaints; a tap on the tab that is
						// already selected triggers neither.
						mOnIndicateListener.onIndicate(v, 0);
						setIndicator(0);
					}
					break;
				case 1:
					if (mCurIndicator != 1)
					{
						mOnIndicateListener.onIndicate(v, 1);
						setIndicator(1);
					}
					break;
				case 2:
					if (mCurIndicator != 2)
					{
						mOnIndicateListener.onIndicate(v, 2);
						setIndicator(2);
					}
					break;
				case 3:
					if (mCurIndicator != 3)
					{
						mOnIndicateListener.onIndicate(v, 3);
						setIndicator(3);
					}
					break;
			}
		}
	}

}
