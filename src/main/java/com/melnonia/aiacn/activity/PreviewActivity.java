/*
 * Plays one video from the intent's "video" extra as a looping preview, using a cached downloaded
 * copy, a local file path or the streamed URL. onCreate wires the views and player listeners and
 * starts a spinning loader, then loadVideo resolves videoUrl, reads the source's width and height,
 * sizes the video view inside its AbsoluteLayout, records the play and starts playback. The
 * resolved URL, screen and video sizes, halfSize and fullScreen are kept in fields so
 * toggleScreenSize can later switch between the full-height layout and a screen-width window. The
 * download button queues the same VideoInfo and is hidden whenever a local file is played.
 */
package com.melnonia.aiacn.activity;

import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.blankj.utilcode.utils.FileUtils;
import com.blankj.utilcode.utils.LogUtils;
import com.blankj.utilcode.utils.ScreenUtils;
import com.blankj.utilcode.utils.StringUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.melnonia.aiacn.AIAApplication;
import com.melnonia.aiacn.R;
import com.melnonia.aiacn.dao.LocalDataDao;
import com.melnonia.aiacn.utils.ButtonAnimator;
import com.melnonia.aiacn.data.Constant;
import com.melnonia.aiacn.download.DownloadManager2;
import com.melnonia.aiacn.entity.BehaviourInfo;
import com.melnonia.aiacn.entity.VideoInfo;
import com.melnonia.aiacn.view.MyVideoView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PreviewActivity extends BaseActivity implements View.OnClickListener {

	private VideoInfo videoInfo;
	private String videoId = "";
	private String videoUrl = "";// 要显示的视频链接
	private Uri videoUri;
	private MyVideoView videoView;// 视频播放控件
	private ImageView screenImage;
	private ImageButton backButton;
	private ImageButton downloadButton;
	private LinearLayout loadingLayout;// 转圈圈的布局
	private int screenWidth = 0;// 屏幕的宽度
	private int screenHeight = 0;// 屏幕的高度
	private int videoWidth = 0;// 视频源的宽度
	private int videoHeight = 0;// 视频源的高度
	private boolean fullScreen = true;// 当前是否全屏
	/**
	 * Parsed from the video's is_halfsize text in loadVideo; 0 scales to full screen height at the
	 * video's ratio, cropping the sides, and any other value fills screen width.
	 */
	private int halfSize = 1;// 0为按视频比例拉伸，1为铺满屏幕宽度
	/**
	 * Cleared once a cached or local file is chosen; loadVideo then hides the download button.
	 */
	private boolean streaming = true;// 是否是在线播放

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview);

		videoView = (MyVideoView) findViewById(R.id.videoView);
		screenImage = (ImageView) findViewById(R.id.iv_screen);
		backButton = (ImageButton) findViewById(R.id.btn_back);
		downloadButton = (ImageButton) findViewById(R.id.btn_download);

		screenImage.setOnClickListener(this);
		backButton.setOnClickListener(this);
		downloadButton.setOnClickListener(this);

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// The loader is hidden only when the player is prepared, so it stays up during
				// buffering or if preparation fails.
				loadingLayout.setVisibility(View.GONE);
				mp.start();// 播放视频
				mp.setLooping(true);
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// Restarts by setting the same URI again, so playback begins from the start.
				startPlayback();
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				ToastUtils.showLongToast(PreviewActivity.this, "亲，视频文件错误");
				// Returning true marks the error as handled, so the completion listener is not
				// called after the toast and playback is not retried.
				return true;
			}
		});
		// 加载转圈圈
		loadingLayout = (LinearLayout) findViewById(R.id.layout_loading);
		ImageView loadingImage = (ImageView) findViewById(R.id.loading);
		LinearInterpolator interpolator = new LinearInterpolator();
		Animation rotate = AnimationUtils.loadAnimation(this, R.anim.rotate_animation);
		rotate.setInterpolator(interpolator);
		loadingImage.startAnimation(rotate);
		LogUtils.i("PreviewActivity", "--------onCreate");
		// Runs after every view is found, because loadVideo hides buttons and resizes videoView.
		loadVideo();
	}

	private void loadVideo() {
		videoInfo = getIntent().getParcelableExtra("video");
		if (videoInfo != null) {
			videoId = videoInfo.getId();
			videoUrl = videoInfo.getVoiceUrl();

			String halfSizeText = videoInfo.getIs_halfsize();
			// The digit check keeps parseInt from throwing: "0" gives 0, while "" or "a" falls
			// back to 1.
			if (!TextUtils.isEmpty(halfSizeText) && TextUtils.isDigitsOnly(halfSizeText)) {
				halfSize = Integer.parseInt(halfSizeText);
			} else {
				halfSize = 1;
			}

		} else {
			LogUtils.i("PreviewActivity", "--------videoinfo is null");
			ToastUtils.showLongToast(this, "亲，视频文件错误");
			finish();
			return;
		}

		/**
		 * 判断本地文件是否存在
		 */
		if (videoInfo.getIsLocalVideo() == 0) {
			// The cached file replaces the URL only when a local record for this id exists and the
			// file named from the URL plus ".aia" is in the video folder; otherwise the video
			// streams.
			if (LocalDataDao.getInstance().getCallVideoById(videoInfo.getId()) != null) {
				String name = ButtonAnimator.toFileName(videoUrl);
				File file = new File(Constant.getVideoPath() + name + ".aia");
				boolean exists = FileUtils.isFileExists(file);
				if (exists) {
					videoUrl = Constant.getVideoPath() + name + ".aia";
					streaming = false;
				}
			}
		} else {
			streaming = false;
			videoUrl = videoInfo.getLocalPath();
		}

		LogUtils.i("PreviewActivity", "--------videoUrl: " + videoUrl);

		// On an empty URL nothing below runs, so the loader keeps spinning and no playback starts.
		if (!StringUtils.isEmpty(videoUrl)) {
			if (!streaming) {
				downloadButton.setVisibility(View.GONE);
			}
			screenWidth = ScreenUtils.getScreenWidth(PreviewActivity.this);
			screenHeight = ScreenUtils.getScreenHeight(PreviewActivity.this);
			LogUtils.d("屏幕尺寸,width: " + screenWidth + "      screenHeigth:" + screenHeight);

			videoUri = Uri.parse(videoUrl);
			/************************************************
			 * 打开视频文件，获取该视频的真实宽度和高度
			 ***********************************************/
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {
				/** 增加头信息 */
				Map<String, String> header = new HashMap<String, String>();
				header.put("User-Agent","Mozilla/5.0 (Linux; U; Android 4.4.2; zh-CN; MW-KW-001 Build/JRO03C) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 UCBrowser/1.0.0.001 U4/0.8.0 Mobile Safari/533.1");
				// The header map is used only for http URLs; file paths go through the plain
				// overload.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && videoUrl.contains("http://"))
					retriever.setDataSource(videoUrl, header);  
				else
					retriever.setDataSource(videoUrl);  
				
				String widthText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
				String heightText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
				// Missing metadata makes valueOf throw, so the catch leaves both sizes at 0 and
				// the layouts below fall back to a 16:9 ratio.
				videoWidth = Integer.valueOf(widthText);
				videoHeight = Integer.valueOf(heightText);
				LogUtils.d("视频源尺寸,width: " + widthText + "      screenHeigth:" + heightText);

			} catch (Exception e) {
				Log.e("PreviewActivity", "MediaMetadataRetriever exception " + e);
				videoWidth = 0;
				videoHeight = 0;
			} finally {
				// release() declares IOException from API 29 on.
				try {
					retriever.release();
				} catch (Exception e) {
				}
			}
			// The size toggle only makes sense for a landscape video scaled by ratio. With unknown
			// sizes (0 and 0) the button stays visible when halfSize is 0.
			if (halfSize == 1 || videoWidth < videoHeight) {// 铺满宽度或竖向视频时隐藏切换按钮
				screenImage.setVisibility(View.GONE);
			}
			AbsoluteLayout.LayoutParams layout = (AbsoluteLayout.LayoutParams) videoView.getLayoutParams();

			layout.height = screenHeight;

			// Example on a 1080x1920 screen with a 1280x720 video: width = 1920*1280/720 = 3413, x
			// = -(3413-1080)/2 = -1166, which centres the video and crops both sides.
			if (halfSize == 0) { // 按视频比例拉伸
				int width = 0;
				if (videoWidth == 0) {
					width = screenHeight * 16 / 9;
				} else {
					width = screenHeight * videoWidth / videoHeight;
				}
				layout.width = width;
				layout.x = -(width - screenWidth) / 2;
				layout.y = 0;
			} else {
				layout.width = screenWidth;
				layout.x = 0;
				layout.y = 0;
			}

			videoView.setLayoutParams(layout);

			// Sends a "play" analytics event tagged with the video id and whether it is local.
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", videoInfo.getId());
			map.put("isLocal", String.valueOf(videoInfo.getIsLocalVideo()));
			MobclickAgent.onEvent(AIAApplication.getInstance(), "play", map);

			// A play behaviour is stored each time a preview loads.
			LocalDataDao.getInstance().saveBehaviour(new BehaviourInfo(BehaviourInfo.BEHAV_PLAY, videoInfo.getId()));
			startPlayback();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_screen:
				toggleScreenSize();
				break;
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_download:
				LogUtils.d("下载视频文件");
				if(videoInfo != null) DownloadManager2.getInstance().addDownload(videoInfo);
				break;

			default:
				break;
		}

	}

	/**
	 * 启动视频播放
	 */
	private void startPlayback() {
		// loadVideo only calls this after its empty check, so the toast branch matters only if the
		// URL changes later.
		if (videoUrl.equals("")) {
			ToastUtils.showLongToast(this, "亲，视频文件不存在");
		} else {
			try {
				Uri uri = Uri.parse(videoUrl);
				videoView.setVideoURI(uri);
				videoView.requestFocus();
				videoView.start();
			} catch (Exception e) {
				ToastUtils.showLongToast(this, "亲，视频文件错误");
			}
		}
	}

	/** 变化尺寸大小 */
	private void toggleScreenSize() {
		// Window mode fits the screen width at the video's ratio: a 1080-wide screen with 1280x720
		// gives 1080*720/1280 = 607, and unknown sizes give 1080*9/16 = 607.
		if (fullScreen) { // 全屏变为窗口
			fullScreen = false;
			screenImage.setImageResource(R.drawable.screen_full);

			AbsoluteLayout.LayoutParams layout = (AbsoluteLayout.LayoutParams) videoView.getLayoutParams();
			layout.width = screenWidth;

			if (videoWidth == 0) {
				layout.height = screenWidth * 9 / 16;
			} else {
				layout.height = screenWidth * videoHeight / videoWidth;
			}
			layout.x = 0;
			layout.y = 0;
			videoView.setLayoutParams(layout);
		} else {// 窗口变为全屏
			fullScreen = true;
			screenImage.setImageResource(R.drawable.screen_half);

			// The return to full screen uses the same sizing rules as loadVideo, so both paths
			// give the same layout.
			AbsoluteLayout.LayoutParams layout = (AbsoluteLayout.LayoutParams) videoView.getLayoutParams();
			layout.height = screenHeight;
			if (halfSize == 0) {
				int width = 0;
				if (videoWidth == 0) {
					width = screenHeight * 16 / 9;
				} else {
					width = screenHeight * videoWidth / videoHeight;
				}

				layout.width = width;
				layout.x = -(width - screenWidth) / 2;
				layout.y = 0;
			} else {
				layout.width = screenWidth;
				layout.x = 0;
				layout.y = 0;
			}
			videoView.setLayoutParams(layout);
		}
	}
}
