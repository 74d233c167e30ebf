/*
 * Shows a video preview with a full-screen toggle, a download button and a back button, all
 * answered by one onClick. The toggle swaps the video's AbsoluteLayout params between a
 * container-width box and a container-height box. It sizes the other side from the video's aspect
 * ratio, or from 16:9 when the video width is 0.
 */
package com.melnonia.aiacn.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.blankj.utilcode.utils.LogUtils;
import com.melnonia.aiacn.R;
import com.melnonia.aiacn.download.DownloadManager2;
import com.melnonia.aiacn.entity.VideoInfo;

/**
 * 视频预览窗口
 * */
public class PreviewView extends LinearLayout implements View.OnClickListener {

	// 上下文对象
	private Context context;
	
	// 视频资源对象
	private VideoInfo videoInfo;
	
	// 流媒体播放器
	private MyVideoView videoView;
	
	// 全屏按钮
	private ImageView screenButton;
	
	// 是否全屏显示状态
	private boolean isFullScreen;
	
	// 视频宽高及容器宽高
	private int videoWidth, videoHeight, containerWidth, containerHeight;
	
	// 屏幕的方向
	private int orientation;

	protected PreviewView(Context context) {
		super(context);
		this.context = context;
		// The preview screen's layout: the video and the buttons onClick answers.
		View.inflate(context, R.layout.activity_preview, this);
		videoView = (MyVideoView) findViewById(R.id.videoView);
		screenButton = (ImageView) findViewById(R.id.iv_screen);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_screen:

			toggleFullScreen();
			break;

		// 下载按钮
		case R.id.btn_download:
			LogUtils.d("下载视频文件");
			// 开始下载
			if (videoInfo != null) {
				DownloadManager2.getInstance().addDownload(videoInfo);
			}
			
			break;

		case R.id.btn_back:
			// Sends the back request with type 0 to any receiver registered for that action
			// string.
			Intent remmendIntent = new Intent("com.melnonia.aiaen.ACTION_REMMEND_PREVIEW");
			remmendIntent.putExtra("type", 0);
			this.context.sendBroadcast(remmendIntent);
			LogUtils.e("PreviewView","-------------11111111111111111111111111---btn_back---------");
			break;

		}
	}

	/**
	 * 全屏显示的转换
	 */
	private void toggleFullScreen() {

		// isFullScreen starts false, so the first call takes the else branch and goes full screen.
		if (isFullScreen) {

			isFullScreen = false;

			// 半屏显示
			screenButton.setImageResource(R.drawable.screen_full);

			// 改变全屏布局宽高为默认的大小
			AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) videoView
					.getLayoutParams();

			// 设置开始宽高
			lp.width = containerWidth;

			// 重新计算播放视频的高度
			if (videoWidth == 0) {
				// With no video width the height falls back to 16:9, e.g. 1080 * 9 / 16 = 607 px.
				lp.height = containerWidth * 9 / 16;
			} else {
				// Keeps the aspect ratio: a 1280x720 video in a 1080 px container gives 720 * 1080
				// / 1280 = 607 px.
				lp.height = videoHeight * containerWidth / videoWidth;
			}

			lp.x = 0;
			lp.y = 0;
			videoView.setLayoutParams(lp);

		} else {

			isFullScreen = true;

			// 全屏显示
			screenButton.setImageResource(R.drawable.screen_half);

			// 改变全屏布局
			AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) videoView
					.getLayoutParams();

			lp.height = containerHeight;

			// 方向标记为0时按视频比例计算宽度并水平居中
			if (orientation == 0) {

				if (videoWidth == 0) {
					lp.width = containerHeight * 16 / 9;
				} else {
					// With a 1920 px container height, a 1280x720 video is 1920 * 1280 / 720 =
					// 3413 px wide. The x offset below then centres it at -1166 on a 1080 px
					// container.
					lp.width = containerHeight * videoWidth / videoHeight;
				}

				lp.x = -(lp.width - containerWidth) / 2;
				lp.y = 0;
			} else {

				lp.width = containerWidth;
				lp.x = 0;
				lp.y = 0;
			}
			videoView.setLayoutParams(lp);
		}

	}

}
