/*
 * A VideoView that takes the full size its parent's specs offer (keeping its current size when a
 * spec is UNSPECIFIED) and ignores the video's aspect ratio.
 */
package com.melnonia.aiacn.view;

import android.content.Context;
import android.util.AttributeSet;

public class MyVideoView extends android.widget.VideoView {
	
	public MyVideoView(Context context) {
	     super(context);
	 }

	 public MyVideoView(Context context, AttributeSet attrs) {
	     super(context, attrs);
	 }

	 public MyVideoView(Context context, AttributeSet attrs, int defStyle) {
	     super(context, attrs, defStyle);
	 }

	 @Override
	 protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	     //在此处改变大小尺寸
	     int width = getDefaultSize(getWidth(), widthMeasureSpec);
	     int height = getDefaultSize(getHeight(), heightMeasureSpec);

	     setMeasuredDimension(width, height);
	 }
}
