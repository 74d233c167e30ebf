/*
 * Full-screen incoming-call overlay that plays a local video behind the caller's name, location
 * text and call buttons. The constructor stores the call details, starts a blacklist lookup for
 * the number and reads the video's pixel size. initViews then inflates the layout, sizes the
 * VideoView and wires the buttons and the swipe gesture. Hanging up, accepting, swiping far enough
 * or a playback error each broadcast ACTION_CALL_FLOATVIEW with action 0, while the screen button
 * broadcasts action 2 with the play position. Mute state is read from and written to the
 * CallVolumeManager singleton.
 */
package com.melnonia.aiacn.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.blankj.utilcode.utils.LogUtils;
import com.blankj.utilcode.utils.ScreenUtils;
import com.blankj.utilcode.utils.StringUtils;
import com.melnonia.aiacn.R;
import com.melnonia.aiacn.activity.AnswerActivity;
import com.melnonia.aiacn.network.ApiRequest;
import com.melnonia.aiacn.utils.CallAnswerHelper;
import com.melnonia.aiacn.utils.CallVolumeManager;
import com.melnonia.aiacn.utils.FloatViewController;
import com.melnonia.aiacn.entity.VideoInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IncomingViewE extends FrameLayout implements View.OnClickListener {

    /**
     * Static, so it carries across instances: the screen button writes it, and each new view seeks
     * to it before playing.
     */
    public static int playPosition = 0;
    public static String lastCallNote = "";
    private String phoneNumber = "";
    private android.widget.VideoView videoView;
    private Context context;
    private int videoWidth;
    private int videoHeight;
    private int screenWidth;
    private int screenHeight;
    private TextView nameView, phoneView;
    private ImageView screenButton, volumeButton;
    private Button hangupButton, acceptButton;
    private VideoInfo videoInfo = null;
    private String displayName = "";
    private Matrix transformMatrix = new Matrix();
    private Matrix savedMatrix = new Matrix();
    private float swipeDistance = 0;
    private float downX = 0;
    private float downY = 0;
    private String locationText = "";
    /**
     * Set to a quarter of the screen width; an ACTION_UP whose swipeDistance exceeds it closes the
     * overlay.
     */
    private float swipeThreshold = 0;
    private int pendingId = -1;

    public IncomingViewE(Context context, String phoneNumber, String
            displayName, String
                             locationText, VideoInfo info) {
        super(context, null, 0);
        this.context = context;
        videoInfo = info;
        this.phoneNumber = phoneNumber;
        this.displayName = displayName;
        this.locationText = locationText;
        // The response handler writes to phoneView, which initViews assigns at the end of this
        // constructor.
        queryBlacklist(phoneNumber);
        screenWidth = ScreenUtils.getScreenWidth(context);
        screenHeight = ScreenUtils.getScreenHeight(context);
        // Integer division happens before the widening to float. For example, a width of 1082
        // gives 270.
        swipeThreshold = screenWidth / 4;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoInfo.getLocalPath());
        String widthText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        String heightText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        // release() declares IOException from API 29 on.
        try {
            retriever.release();
        } catch (Exception e) {
        }
        LogUtils.i("IncomingViewE", "视频源,width: " + widthText + "      screenHeigth:" + heightText);
        // Both sizes must arrive as decimal text; they decide the screen button's visibility and
        // the video layout, where videoHeight is a divisor.
        videoWidth = Integer.valueOf(widthText);
        videoHeight = Integer.valueOf(heightText);
        initViews();
    }

    public void initViews() {
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout
                .phone_incoming_e, this, true);
        // Measures the inflated tree with no size limits.
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec
                .UNSPECIFIED));
        nameView = ((TextView) findViewById(R.id.tv_name));
        phoneView = ((TextView) findViewById(R.id.tv_phone));
        screenButton = ((ImageView) findViewById(R.id.btn_screen));
        volumeButton = ((ImageView) findViewById(R.id.btn_volume));
        acceptButton = ((Button) findViewById(R.id.btn_accept));
        hangupButton = ((Button) findViewById(R.id.btn_hangup));
        // With no display name, the number is shown in its place.
        if (StringUtils.isEmpty(displayName)) {
            nameView.setText(phoneNumber);
        } else {
            nameView.setText(displayName);
        }
        phoneView.setText(locationText);
        // When the manager already reports muted, music is muted again and the muted icon is
        // shown, so the button matches the state.
        if (CallVolumeManager.getInstance().muted) {
            CallVolumeManager.getInstance().muteMusic();
            volumeButton.setImageResource(R.drawable.volume_no);
        }
        // Half-size or portrait videos get no screen button, so they can never send action 2.
        if (videoInfo.getIs_halfsize().equals("1") || videoWidth < videoHeight) {
            screenButton.setVisibility(View.GONE);
        }
        videoView = ((android.widget.VideoView) findViewById(R.id.videoView));
        // The cast requires the VideoView's parent in phone_incoming_e to be an AbsoluteLayout.
        AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) this.videoView.getLayoutParams();
        layoutParams.height = screenHeight;
        // Landscape videos are scaled to screen height and centred, cropping the sides. Example on
        // a 1080x1920 screen with a 1280x720 video: width = 1920*1280/720 = 3413 and x =
        // -(3413-1080)/2 = -1166. Square and portrait videos take the else branch and are
        // stretched to fill the screen.
        if (videoWidth > videoHeight) {
            layoutParams.width = (screenHeight * videoWidth / videoHeight);
            layoutParams.x = (-(layoutParams.width - screenWidth) / 2);
            layoutParams.y = 0;
        } else {
            layoutParams.width = screenWidth;
            layoutParams.x = 0;
            layoutParams.y = 0;
        }
        videoView.setLayoutParams(layoutParams);
        // Playback starts on its own once prepared and is set to loop.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                mp.setLooping(true);
            }
        });
        // Reloads the same file, restarts it and mutes music again if the manager reports muted.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoView.setVideoPath(videoInfo.getLocalPath());
                videoView.start();
                if (CallVolumeManager.getInstance().muted) {
                    CallVolumeManager.getInstance().muteMusic();
                }
            }
        });
        // Any playback error closes the overlay. Returning true marks the error as handled, so
        // VideoView shows no error dialog of its own.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                context.sendBroadcast(new Intent(FloatViewController.ACTION_CALL_FLOATVIEW).putExtra
                        ("action", 0));
                return true;
            }
        });
        videoView.setVideoPath(this.videoInfo.getLocalPath());
        videoView.requestFocus();
        // Resumes from the shared position rather than from the start.
        videoView.seekTo(playPosition);
        videoView.start();
        screenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the position before broadcasting, so the next instance resumes from it.
                playPosition = videoView.getCurrentPosition();
                Intent intent = new Intent(FloatViewController.ACTION_CALL_FLOATVIEW);
                intent.putExtra("action", 2);
                intent.putExtra("play_position", videoView.getCurrentPosition());
                context.sendBroadcast(intent);
            }
        });
        volumeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the manager's mute state and swaps the icon to match.
                if (CallVolumeManager.getInstance().muted) {
                    CallVolumeManager.getInstance().unmuteMusic();
                    volumeButton.setImageResource(R.drawable.volume_yes);
                } else {
                    CallVolumeManager.getInstance().muteMusic();
                    volumeButton.setImageResource(R.drawable.volume_no);
                }
            }
        });
        // Closes the overlay before ending the call.
        hangupButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FloatViewController.ACTION_CALL_FLOATVIEW);
                intent.putExtra("action", 0);
                context.sendBroadcast(intent);
                CallAnswerHelper.endCall(context);
            }
        });
        acceptButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // API 16 and below accept through acceptCall, 17 and 18 through a key event, and
                // later versions by starting AnswerActivity. That start needs
                // FLAG_ACTIVITY_NEW_TASK because it is launched from the application context.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                    CallAnswerHelper.getInstance().acceptCall(context);
                } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    CallAnswerHelper.getInstance().acceptCallKeyEvent(context);
                } else {
                    Intent intent = new Intent(context.getApplicationContext(), AnswerActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                // Whichever path accepted the call, the overlay is then closed.
                Intent intent = new Intent(FloatViewController.ACTION_CALL_FLOATVIEW);
                intent.putExtra("action", 0);
                context.sendBroadcast(intent);
            }
        });
        // A swipe counts by the larger of the horizontal and vertical distance from the down
        // point. For example, with a threshold of 270, a drag of 300 px sideways and 40 px down
        // closes the overlay. Returning true consumes every event, so this view keeps receiving
        // MOVE and UP.
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        LogUtils.i("IncomingViewE", "----------------->按下 ");
                        downX = event.getX();
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // 滑动的距离
                        float x = event.getX() - downX;
                        float y = event.getY() - downY;
                        float xD = Math.abs(x);
                        float yD = Math.abs(y);
                        swipeDistance = xD > yD ? xD : yD;
                        break;
                    case MotionEvent.ACTION_UP:
                        LogUtils.i("IncomingViewE", "----------------->抬起 ");
                        if (swipeDistance > swipeThreshold) {
                            Intent closeIntent = new Intent(FloatViewController.ACTION_CALL_FLOATVIEW);
                            closeIntent.putExtra("action", 0);
                            context.sendBroadcast(closeIntent);
                        }
                        // Reset so the next gesture starts from zero.
                        swipeDistance = 0;
                        break;
                }
                return true;
            }
        });
    }


    /**
     * Only btn_close is matched, and it only writes a log line.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                LogUtils.i("IncomingViewE", "-----------------你点击了关闭按钮 ");
                break;
            default:
                break;
        }
    }

    /**
     * Posts the number to "get_black" and appends black_type_name to the location text. If that
     * key is absent, JSONException is caught and the text stays as it was. Request errors are
     * ignored.
     */
    private void queryBlacklist(String phone) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("phone", phone);
        new ApiRequest(context, "get_black", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.i("IncomingViewE", "[http][get_black]回复参数：" + response.toString());
                if (response != null) {
                    try {
                        String blackTypeName = response.getString("black_type_name");
                        phoneView.setText(locationText + "  " + blackTypeName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }).send();
    }
}
