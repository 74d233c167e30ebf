/*
 * Shows a full-screen recommendation screen that counts down and closes itself, filling a content
 * area with items fetched from the server. On each resume it sends the video_id extra as
 * resource_id to hangup_recommend. The Volley listener parses the reply into videoList or
 * resourceUrl and posts the resource type to messageHandler, which replaces contentLayout's
 * children with a list, a web page or a video view. The close button, taps on the top or bottom
 * bar, and a type-1 broadcast set closeRequested, which halts the countdown at its next tick. A
 * second close tap or a type-2 broadcast finishes the activity at once.
 */
package com.melnonia.aiacn.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.blankj.utilcode.utils.EmptyUtils;
import com.blankj.utilcode.utils.LogUtils;
import com.blankj.utilcode.utils.StringUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.melnonia.aiacn.R;
import com.melnonia.aiacn.network.ApiRequest;
import com.melnonia.aiacn.utils.ButtonAnimator;
import com.melnonia.aiacn.entity.VideoInfo;
import com.melnonia.aiacn.view.MyWebView;
import com.melnonia.aiacn.view.RemmendVideoView;
import com.melnonia.aiacn.view.RemmendView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reacts to its own view clicks through onClick; the close button and the top and bottom bars all
 * route there.
 */
public class RecommendActivity extends Activity implements OnClickListener {
    private LinearLayout topLayout, bottomLayout;
    private FrameLayout recommendLayout;
    private LinearLayout contentLayout;
    /**
     * Seconds left on the auto-close timer. It is shown and then decremented, so the label reads 8
     * down to 1 on ticks one to eight, countdown reaches 0, and the ninth tick, about 9 s after
     * setup, finishes the activity.
     */
    private int countdown = 8;
    private Button closeButton;
    /**
     * Once set to true nothing here resets it. It stops the timer from reposting and turns the
     * next close-button tap into a finish.
     */
    private boolean closeRequested = false;
    private TextView callTimeView;
    private TextView phoneText;
    private String videoId = "";
    /**
     * Filled from resource_url only for resource types 2 and 4. messageHandler reads it, so a
     * stale value from an earlier reply can be shown again.
     */
    private String resourceUrl = "";
    /**
     * Replaced only when a type-1 reply has a non-empty resultlist. Otherwise it keeps its
     * previous contents, or stays null before the first such reply.
     */
    private List<VideoInfo> videoList;

    private Handler countdownHandler = new Handler();
    /**
     * Ticks once a second by reposting itself. A pending close request ends the chain without
     * finishing, and a count of zero finishes the activity.
     */
    private Runnable countdownTask = new Runnable() {
        public void run() {
            if (countdown > 0) {
                if (closeRequested) {
                    closeButton.setText("关闭");
                } else {
                    closeButton.setText("暂停 (" + countdown-- + ")");
                    countdownHandler.postDelayed(countdownTask, 1000);
                }
            } else {
                // Clears any tick still queued so nothing runs against a finishing activity.
                countdownHandler.removeCallbacks(countdownTask);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // show over the lock screen and wake the display
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        );
        this.initViews();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.melnonia.aiaen.ACTION_REMMEND_PREVIEW");
        // The receiver writes to closeButton, which initViews has already assigned by this point.
        this.registerReceiver(receiver, filter);
    }

    private void initViews() {
        this.setContentView(R.layout.activity_recommend);
        callTimeView = (TextView) this.findViewById(R.id.tv_time);
        phoneText = (TextView) this.findViewById(R.id.tv_phone);
        // The call time is read once, half a second after setup, and is not refreshed afterward.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                callTimeView.setText("Calling time: " + ButtonAnimator.getCallingTime(RecommendActivity.this));
            }
        }, 500);
        phoneText.setText(this.getIntent().getStringExtra("phone"));
        closeButton = (Button) this.findViewById(R.id.btn_close);
        // Placeholder label only; the first tick, one second later, overwrites it with the running
        // count.
        closeButton.setText("PAUSE (" + countdown + ")");
        closeButton.setOnClickListener(this);
        topLayout = (LinearLayout) this.findViewById(R.id.ll_top);
        bottomLayout = (LinearLayout) this.findViewById(R.id.ll_bottom);
        contentLayout = (LinearLayout) this.findViewById(R.id.ll_recommend_content);
        // Bar taps land in onClick's default branch, which requests a close without finishing.
        topLayout.setOnClickListener(this);
        bottomLayout.setOnClickListener(this);
        // Starts the first tick; this runs once per onCreate, so the timer is not restarted on
        // resume.
        countdownHandler.postDelayed(countdownTask, 1000);
        recommendLayout = (FrameLayout) this.findViewById(R.id.layout_recommend);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_close:
            // Closing takes two taps: the first stops the countdown and relabels the button, and
            // the second removes the queued tick and finishes.
            if (!closeRequested) {
                closeRequested = true;
                closeButton.setText("关闭");
            } else {
                countdownHandler.removeCallbacks(countdownTask);
                RecommendActivity.this.finish();
            }
            break;
        default:
            // Same effect as a first close-button tap, but a later bar tap never finishes the
            // activity.
            closeRequested = true;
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
        // This is read on every resume, so each return to the foreground sends a new request. Null
        // becomes "" before it reaches EmptyUtils.isNotEmpty.
        videoId = this.getIntent().getStringExtra("video_id");
        if (videoId == null) {
            videoId = "";
        }
        this.requestRecommend();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(receiver);
        // Drops a pending tick so it cannot call finish or touch views after destruction.
        countdownHandler.removeCallbacks(countdownTask);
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
     * Type 1 is handled like a first close tap and type 2 finishes right away. A missing type
     * extra reads as 0 and does nothing.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.melnonia.aiaen.ACTION_REMMEND_PREVIEW")) {
                if (intent.getIntExtra("type", 0) == 1) {
                    closeRequested = true;
                    closeButton.setText("关闭");
                } else if (intent.getIntExtra("type", 0) == 2) {// 关闭
                    countdownHandler.removeCallbacks(countdownTask);
                    RecommendActivity.this.finish();
                }
            }
        }
    };

    /**
     * Built as a field initializer, so it is bound to the thread creating the activity, and
     * handleMessage runs there. msg.what carries the resource_type from the server reply.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message clears the content area first, including type 3 and unknown values,
            // which add nothing back.
            contentLayout.removeAllViews();

            if (msg.what == 1) {
                if (videoList != null && videoList.size() > 0) {
                    RemmendView remmendView = new RemmendView(RecommendActivity.this, videoList);
                    remmendView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    contentLayout.addView(remmendView);
                } else {
                    ToastUtils.showLongToast(RecommendActivity.this, "数据错误!");
                }
            } else if (msg.what == 2) {
                if (StringUtils.isEmpty(resourceUrl)) {
                    ToastUtils.showLongToast(RecommendActivity.this, "The URL is wrong!");
                } else {
                    MyWebView webView = new MyWebView(RecommendActivity.this, resourceUrl);
                    webView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 2));
                    contentLayout.addView(webView);
                }
            } else if (msg.what == 3) { // 多视频广告

            } else if (msg.what == 4) { // 单视频广告
                LogUtils.i("----------------单视频广告-------------");
                if (StringUtils.isEmpty(resourceUrl)) {
                    ToastUtils.showLongToast(RecommendActivity.this, "视频地址错误!");
                } else {
                    RemmendVideoView remmendVideoView = new RemmendVideoView(RecommendActivity.this, resourceUrl);
                    remmendVideoView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 2));
                    contentLayout.addView(remmendVideoView);
                }
            }
        }
    };

    /**
     * Asks hangup_recommend for content related to videoId. Nothing is sent unless EmptyUtils.isNotEmpty(videoId)
     * holds.
     */
    private void requestRecommend() {
        if (EmptyUtils.isNotEmpty(videoId)) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("resource_id", videoId);
            ApiRequest request = new ApiRequest(this, "hangup_recommend", params, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    LogUtils.i("RecommendActivity", "[http][hangup_recommend]回复参数：" + response.toString());
                    if (response != null) {
                        try {
                            int errorCode = response.getInt("errorcode");
                            // A non-zero errorcode sends no message, so the content area keeps
                            // whatever it showed before.
                            if (errorCode == 0) {
                            	int resourceType = response.getInt("resource_type"); // 资源类型
                            	 if(resourceType == 1) {//1->多视频
                            		 JSONArray jsonArray = response.getJSONArray("resultlist");
                                     if (jsonArray != null && jsonArray.length() > 0) {
                                         JSONObject item;
                                         VideoInfo videoInfo;
                                         videoList = new ArrayList<VideoInfo>();
                                         // At most six entries are kept: a list of 10 yields 6, a
                                         // list of 4 yields 4.
                                         int size = jsonArray.length() < 6 ? jsonArray.length() : 6;
                                         for (int i = 0; i < size; i++) {
                                             // getString throws if a key is missing. The catch
                                             // below then leaves videoList holding only the
                                             // earlier items, and no message is sent. For example,
                                             // if item 2 lacks "icon", the list holds items 0 and
                                             // 1 and the screen is unchanged.
                                             item = jsonArray.getJSONObject(i);
                                             videoInfo = new VideoInfo();
                                             videoInfo.setId(item.getString("id"));
                                             videoInfo.setIcon(item.getString("icon"));
                                             videoInfo.setName(item.getString("name"));
                                             videoInfo.setDownNum(item.getString("downNum"));
                                             videoInfo.setPraiseNum(item.getString("praiseNum"));
                                             videoInfo.setFilesize(item.getString("filesize"));
                                             videoInfo.setVoiceUrl(item.getString("voiceurl"));
                                             videoInfo.setIsDefaultVideo(0);
                                             videoInfo.setIs_halfsize(item.getString("is_halfsize"));
                                             videoList.add(videoInfo);
                                         }
                                     }
                            	 }else if(resourceType == 2 || resourceType == 4) {// 2->网络视频广告, 4->单视频广告
                            		 resourceUrl = response.getString("resource_url");
                            	 }
                            	 // Types 1, 2 and 4 match display branches in messageHandler. Any
                            	 // other value only clears the content area.
                            	 messageHandler.sendEmptyMessage(resourceType);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            // Nothing is sent unless EmptyUtils.isNotEmpty(videoId) holds, so without a video_id
            // extra the screen shows only the timer and call details.
            request.send();
        }
    }

}
