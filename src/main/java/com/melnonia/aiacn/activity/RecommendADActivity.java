/*
 * Shows a full-screen recommendation page over the lock screen, with the phone number from the
 * "phone" extra and the call duration read half a second later. A close button counts down from 8
 * once a second through countdownTask and finishes the activity at 0. A tap anywhere, a tap on the
 * button or a broadcast of type 1 sets canClose, which stops the countdown so that the next button
 * tap closes. A broadcast of type 2 closes at once. Content comes from the ad SDK's callback in
 * loadAd; messageHandler can instead fill the same contentLayout by message code. The receiver
 * registered in onCreate is unregistered in onDestroy.
 */
package com.melnonia.aiacn.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.utils.LogUtils;
import com.blankj.utilcode.utils.StringUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.melnonia.aiacn.R;
import com.melnonia.aiacn.dao.LocalDataDao;
import com.melnonia.aiacn.utils.ButtonAnimator;
import com.melnonia.aiacn.entity.BehaviourInfo;
import com.melnonia.aiacn.entity.VideoInfo;
import com.melnonia.aiacn.view.MyWebView;
import com.melnonia.aiacn.view.RemmendVideoView;
import com.melnonia.aiacn.view.RemmendView;
import com.jallerix.lm.ad.ADType;
import com.jallerix.lm.ad.DRAgent;
import com.jallerix.lm.ad.IAdSuccessBack;

import java.util.List;

public class RecommendADActivity extends Activity implements View.OnClickListener {

	private TextView timeView;
	private TextView phoneView;
	private Button closeButton;
	private LinearLayout topLayout;
	private LinearLayout bottomLayout;
	private LinearLayout contentLayout;

	private FrameLayout recommendLayout;// 广告布局

	/**
	 * Decremented only by countdownTask; the button reads "暂停 (8)" at start and again on the first
	 * tick.
	 */
	private int countdown = 8;// 关闭按钮的倒计时
	private boolean canClose = false;// 当前是否可以关闭预览页面
	private String videoId = "";
	private String adUrl = "";// 推荐广告的URL地址
	private String phoneNumber = "";//传递过来的电话号码
	

	private Handler handler = new Handler();
	/**
	 * Tick trace from 8: each second shows the value and decrements, showing 8 down to 1. The
	 * ninth tick sees 0 and finishes, about nine seconds after initViews. Once canClose is set,
	 * the tick shows "关闭" and does not repost, so the countdown stops.
	 */
	private Runnable countdownTask = new Runnable() {

		@Override
		public void run() {
			if (countdown > 0) {
				if (canClose) {
					closeButton.setText("关闭");
				} else {
					closeButton.setText("暂停 (" + (countdown--) + ")");
					handler.postDelayed(countdownTask, 1000);
				}

			} else {
				handler.removeCallbacks(countdownTask);
				finish();
			}
		}
	};

	// 消息处理
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Each message clears the content first. Code 1 shows recommendList (a null or empty
			// list gives a toast), 2 shows adUrl in a web view, 3 does nothing and 4 plays adUrl
			// in a video view.
			contentLayout.removeAllViews();
			if (msg.what == 1) { // 加载默认的MV广告
				if (recommendList != null && recommendList.size() > 0) {
					RemmendView recommendView = new RemmendView(RecommendADActivity.this, recommendList);
					recommendView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT));
					contentLayout.addView(recommendView);
				} else {
					ToastUtils.showLongToast(RecommendADActivity.this, "数据错误!");
				}
			} else if (msg.what == 2) { // 加载默认的网页广告
				if (StringUtils.isEmpty(adUrl)) {
					ToastUtils.showLongToast(RecommendADActivity.this, "The URL is wrong!");
				} else {
					MyWebView recommendView = new MyWebView(RecommendADActivity.this, adUrl);
					recommendView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT, 2));
					contentLayout.addView(recommendView);
				}
			} else if (msg.what == 3) { // 露米广告

			} else if (msg.what == 4) { // 单视频广告
				LogUtils.i("----------------单视频广告-------------");
				if (StringUtils.isEmpty(adUrl)) {
					ToastUtils.showLongToast(RecommendADActivity.this, "视频地址错误!");
				} else {
					RemmendVideoView recommendView = new RemmendVideoView(RecommendADActivity.this, adUrl);
					recommendView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT, 2));
					contentLayout.addView(recommendView);
				}
			}
		}
	};

	private BroadcastReceiver actionReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only type 1 (allow closing) and type 2 (close now) act; a missing type reads as 0
			// and is ignored.
			if (intent.getAction().equals("com.melnonia.aiaen.ACTION_REMMEND_PREVIEW")) {
				if (intent.getIntExtra("type", 0) == 1) {
					canClose = true;
					closeButton.setText("关闭");
				} else if (intent.getIntExtra("type", 0) == 2) {
					handler.removeCallbacks(countdownTask);
					finish();
				}
			}

		}
	};
	
	/**
	 * Read only by messageHandler's code 1; null there gives the "数据错误!" toast.
	 */
	private List<VideoInfo> recommendList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON // 保持屏幕常亮
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED // 锁屏时显示
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD // 解除锁屏
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON); // 唤醒屏幕
		// 接受通话号码
		phoneNumber = this.getIntent().getStringExtra("phoneNumber");
		LogUtils.v("phone:" + phoneNumber);
		initViews();// 初始化界面

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.melnonia.aiaen.ACTION_REMMEND_PREVIEW");
		registerReceiver(actionReceiver, filter);

		// On Android 6 and later the ad SDK is initialised here only if the phone-state permission
		// is already granted; otherwise both permissions are requested under code 1001 and init is
		// not called in this path.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED){
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);
			} else {
				DRAgent.getInstance().init(this, "YOUR_AD_APP_KEY", true);
			}
		} else {
			DRAgent.getInstance().init(this, "YOUR_AD_APP_KEY", true);
		}
		
		// Called on every path, whether or not init ran above.
		loadAd();
		
		// 记录行为
		LocalDataDao.getInstance().saveBehaviour(new BehaviourInfo(BehaviourInfo.BEHAV_CALLEND_RECOMMEND, ""));
	}

	private void initViews() {
		setContentView(R.layout.activity_recommend_ad);
		
		timeView = (TextView) findViewById(R.id.tv_time);
		phoneView = (TextView) findViewById(R.id.tv_phone);
		try {
			// The duration is read 500 ms after layout on a new main-thread Handler; the try
			// guards only the posting.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					timeView.setText("通话时长: " + ButtonAnimator.getCallDuration(RecommendADActivity.this));
				}
			}, 500);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The shown number comes from the "phone" extra, not the "phoneNumber" extra logged in
		// onCreate.
		phoneView.setText(getIntent().getStringExtra("phone"));
		closeButton = (Button) findViewById(R.id.btn_close);
		closeButton.setText("暂停 (" + countdown + ")");
		closeButton.setOnClickListener(this);
		topLayout = (LinearLayout) findViewById(R.id.ll_top);
		bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
		contentLayout = (LinearLayout) findViewById(R.id.ll_recommend_content);
		topLayout.setOnClickListener(this);
		bottomLayout.setOnClickListener(this);
		// Starts the countdown; the first tick comes one second after layout.
		handler.postDelayed(countdownTask, 1000);

		recommendLayout = (FrameLayout) findViewById(R.id.layout_recommend);
	}

	@Override
	public void onClick(View v) {
		// The first tap on the close button only enables closing and a second tap finishes. Taps
		// on the top or bottom layout, which reach the default branch, only enable closing.
		switch (v.getId()) {
			case R.id.btn_close:
				if (!canClose) {
					canClose = true;
					closeButton.setText("关闭");
				} else {
					handler.removeCallbacks(countdownTask);
					finish();
				}
				break;
			default:
				canClose = true;
				closeButton.setText("关闭");
				break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume; a missing extra becomes "".
		videoId = getIntent().getStringExtra("video_id");
		if (videoId == null)
			videoId = "";
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Pairs with registerReceiver in onCreate, and removing the pending tick keeps
		// countdownTask from calling finish after destroy.
		unregisterReceiver(actionReceiver);
		handler.removeCallbacks(countdownTask);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

	}

	/**
	 * Every callback except OnLoadAd only prints. OnLoadAd appends the returned view to
	 * contentLayout without clearing it, so it sits after anything messageHandler added.
	 */
	public void loadAd() {
		DRAgent.getInstance().getOpenView(this, ADType.FULL_SCREEN,false, new IAdSuccessBack() {

			@Override
			public void onError(String errorMsg) {//加载失败
				System.out.println(">>>>>>展示失败:" + errorMsg);
			}

			@Override
			public void onClick(String adPackageName) {//点击广告
				System.out.println(">>>>>用户点击:" + adPackageName);
			}

			@Override
			public void OnSuccess(String successMsg) {//加载成功
				System.out.println(">>>>>>展示成功:" + successMsg);
			}

			@Override
			public void OnLoadAd(View openAdView) {//返回广告view,直接加入到自已的视图中
				contentLayout.addView(openAdView);
			}
		});
	}
	
}
