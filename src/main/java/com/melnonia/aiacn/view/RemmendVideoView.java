/*
 * Plays one video from a URL inside a vertical LinearLayout with a black background that the
 * player fills, and loops it by reloading on completion.
 */
package com.melnonia.aiacn.view;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * 推荐视频播放视图
 * 
 **/
public class RemmendVideoView extends LinearLayout {

	private android.widget.VideoView videoView;

	// 上下文环境
	private Context context;

	// 视频播放路径
	private String videoUrl;

	public RemmendVideoView(Context context, String videoUrl) {
		super(context);
		this.context = context;
		this.videoUrl = videoUrl;
		setupPlayer();
	}

	/**
	 * 设置播放器
	 */
	private void setupPlayer() {

		// The player is built in code, so this view needs no layout resource.
		videoView = new android.widget.VideoView(context);

		// 设置视频地址
		videoView.setVideoURI(Uri.parse(videoUrl));
		videoView.requestFocus();

		// 轮播视频
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// Loops by reloading the same URL string as a path and starting again.
				videoView.setVideoPath(videoUrl);
				videoView.start();
			}
		});

		// 播放出错时不做处理
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			// 参数错误返回false,则会调用onCompletion()
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Returning true consumes the error, so the completion listener is not called and
				// a failed video is not restarted.
				return true;
			}
		});

		this.setGravity(Gravity.CENTER_VERTICAL);
		this.setOrientation(LinearLayout.VERTICAL);

		LayoutParams richLayoutParams = new LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		richLayoutParams.setMargins(0, 0, 0, 0);
		// 黑色背景，添加视频播放器
		this.setBackgroundColor(Color.BLACK);
		this.addView(videoView, richLayoutParams);
		// VideoView.start may be called before preparation ends; playback begins once the stream
		// is ready.
		videoView.start();

	}
}
