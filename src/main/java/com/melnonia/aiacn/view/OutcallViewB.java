/*
 * Builds the floating window shown during an outgoing call. It holds a looping local video sized
 * to fill the screen height, the contact's name and number, and buttons to rotate, mute and hang
 * up. All setup happens once in initView, which the constructor calls after reading the screen
 * size and drag threshold. The view never removes itself: hang-up, a playback error and a long
 * enough drag each send the ACTION_CALL_FLOATVIEW broadcast with action 0, and the rotate button
 * sends action 4 with the current position. Mute state lives in the CallVolumeManager singleton
 * and is read and reapplied at several points.
 */
package com.melnonia.aiacn.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.utils.LogUtils;
import com.blankj.utilcode.utils.ScreenUtils;
import com.melnonia.aiacn.R;
import com.melnonia.aiacn.utils.CallAnswerHelper;
import com.melnonia.aiacn.utils.CallVolumeManager;
import com.melnonia.aiacn.utils.FloatViewController;
import com.melnonia.aiacn.entity.CallRecordInfo;
import com.melnonia.aiacn.entity.VideoInfo;

import java.io.File;

/**
 * 通话浮动窗口
 *
 * 负责视频播放、通话界面和相关事件监听操作
 *
 */
public class OutcallViewB extends FrameLayout implements View.OnClickListener {

    public static String defaultTag = "";

    // 浮动窗口头部布局控件：联系人姓名
    private TextView nameView;

    // 浮动窗口头部布局控件：联系人电话号码
    private TextView phoneView;

    // 浮动窗口底部布局控件：转屏按钮
    private ImageView screenButton;

    // 浮动窗口底部布局控件：静音按钮
    private ImageView volumeButton;

    // 浮动窗口底部布局控件：挂断按钮
    private Button hangupButton;

    // 浮动窗口主体布局控件：视频播放控件
    private android.widget.VideoView videoView;

    // 视频资源对象
    private VideoInfo videoInfo = null;
    private boolean audioEnabled = true;
    // 控制视频缩放的矩阵
    private Matrix transformMatrix = new Matrix();
    private Matrix tempMatrix = new Matrix();
    // 存储按下事件时在X,Y坐标的值
    private float downX;
    private float downY;
    // 拖动过程中X/Y轴偏移量的较大值
    private float dragDistance = 0.0f;
    // 拖动确认关闭的阈值
    private float dragThreshold;
    // 记录上一次最后的位置
    private int lastPosition = -1;
    // 计数器标记
    private int counter = 0;

    // 当前通话记录对象
    private CallRecordInfo callRecord = null;

    // 联系人姓名
    private String contactName = "";
    // 联系人电话
    private String phoneNumber = "";

    // 手机屏幕宽度
    private int screenWidth;
    // 手机屏幕高度
    private int screenHeight;

    // 上下文对象
    private Context context;

    public OutcallViewB(Context context, String name, String number,
                        VideoInfo video) {
        super(context, null, 0);
        this.context = context;
        this.videoInfo = video;
        this.contactName = name;
        this.phoneNumber = number;

        // 初始化屏幕大小
        screenWidth = ScreenUtils.getScreenWidth(context);
        // screenWidth and screenHeight feed both the drag threshold and the video sizing in
        // initView; the threshold uses integer division, e.g. 1080 / 4 = 270 px.
        screenHeight = ScreenUtils.getScreenHeight(context);
        // A drag closes the window past a quarter of the screen width, as in IncomingViewE.
        dragThreshold = screenWidth / 4;

        // Runs last because it reads screenWidth, screenHeight, videoInfo and the contact fields
        // set above.
        initView();
    }

    /**
     * 初始化通话浮动窗口和视频控件
     */
    public void initView() {

        // 视频资源文件必须存在于本地
        if (!new File(videoInfo.getLocalPath()).exists()) {
            // Returning here leaves nothing inflated and every widget field null, so no playback
            // or listener is set up.
            LogUtils.e("OutcallViewA", "视频资源文件不存在");
            return;
        }

        // 填充视图
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the layout's children become children of this view and
        // findViewById below finds them.
        inflater.inflate(R.layout.phone_outcall_b, OutcallViewB.this, true);

        // 重新测量布局
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        // 初始化控件
        nameView = (TextView) findViewById(R.id.tv_name);
        phoneView = (TextView) findViewById(R.id.tv_phone);
        screenButton = (ImageView) findViewById(R.id.btn_screen);
        volumeButton = (ImageView) findViewById(R.id.btn_volume);
        hangupButton = (Button) findViewById(R.id.btn_hangup);

        // 设置联系人的号码和姓名等信息
        nameView.setText(contactName);
        phoneView.setText(phoneNumber);

        // 已处于静音状态时重新执行静音并显示静音图标
        if (CallVolumeManager.getInstance().muted) {
            CallVolumeManager.getInstance().muteMusic();
            volumeButton.setImageResource(R.drawable.volume_no);
        }

        // The pixel size is read from the file itself; it chooses the sizing branch below and
        // whether the rotate button shows.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoInfo.getLocalPath());
        // 取得视频的宽度(像素)
        String widthText = retriever
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        // 取得视频的高度(像素)
        String heightText = retriever
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        // release() declares IOException from API 29 on.
        try {
            retriever.release();
        } catch (Exception e) {
        }
        // extractMetadata returns null when the file has no such entry, and Integer.valueOf then
        // throws NumberFormatException, so the file must carry width and height metadata.
        final int width = Integer.valueOf(widthText);
        final int height = Integer.valueOf(heightText);

        // 半屏视频或竖屏视频隐藏转屏按钮
        if (videoInfo.getIs_halfsize().equals("1") || width < height) {
            // Rotation is offered only for a full-size video that is not taller than wide: a
            // 1280x720 video with is_halfsize other than "1" keeps the button, while a 720x1280
            // video hides it.
            screenButton.setVisibility(GONE);
        }

        // The layout params are cast to AbsoluteLayout.LayoutParams below, so the video's parent
        // in phone_outcall_b must be an AbsoluteLayout, whose x and y place the video.
        videoView = (MyVideoView) findViewById(R.id.videoView);

        // 计算流媒体播放宽和高
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) videoView
                .getLayoutParams();

        // 设置高度布满屏幕高度
        lp.height = screenHeight;

        // Example on a 1080x1920 screen with a 1280x720 video: width = 1280 * 1920 / 720 = 3413
        // and x = -(3413 - 1080) / 2 = -1166. The frame overflows both sides equally and the
        // centre shows; multiplying before dividing keeps int precision.
        if (width > height) {

            // 宽屏视频按屏幕高度等比放大，并水平居中
            lp.width = width * screenHeight / height;
            lp.x = -(lp.width - screenWidth) / 2;
            lp.y = 0;

        } else {

            // 竖屏视频宽度铺满屏幕
            lp.width = screenWidth;
            // Portrait and square videos get a box of exactly the screen's size with no offset.
            lp.x = 0;
            lp.y = 0;
        }

        videoView.setLayoutParams(lp);

        // 准备完成后开始循环播放
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // Each setVideoPath opens a new player that reaches this listener again on
                // prepare, so looping is set again every time.
                mp.start();
                // 循环播放
                mp.setLooping(true);
            }
        });

        // 播放完毕事件监听
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // Restarts by reloading the file, and reapplies mute afterwards whenever the
                // shared state says muted.
                videoView.setVideoPath(videoInfo.getLocalPath());
                videoView.start();

                // 静音状态下重新执行静音
                if (CallVolumeManager.getInstance().muted) {
                    CallVolumeManager.getInstance().muteMusic();
                }
            }
        });

        // 播放出错，则直接关闭视频
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            // 参数错误返回false,则会调用onCompletion()
            @Override
            public boolean onError(MediaPlayer mp,
                                   int what, int extra) {

                // An error closes the window with the same action 0 broadcast that hang-up sends.
                // Returning true marks the error handled, so the completion listener does not
                // restart playback.
                context.sendBroadcast(new Intent(FloatViewController.ACTION_CALL_FLOATVIEW)
                        .putExtra("action", 0));
                return true;
            }
        });

        // 设置播放路径
        videoView.setVideoPath(videoInfo.getLocalPath());
        // 从上次保存的播放位置继续播放
        videoView.seekTo(FloatViewController.savedPosition);
        // Playback starts at FloatViewController.savedPosition, a static field read when the
        // window is built; a value of 0 starts from the beginning.
        videoView.start();

        // 点击转屏按钮，通知服务切换并传递当前播放位置
        screenButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(
                        FloatViewController.ACTION_CALL_FLOATVIEW);
                intent.putExtra("action",
                        4);
                // The position is read at click time and sent under play_position with action 4.
                intent.putExtra("play_position",
                        videoView.getCurrentPosition());
                context.sendBroadcast(intent);
            }
        });

        // 静音按钮功能实现
        volumeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The toggle follows the shared muted flag in CallVolumeManager, and the icon is
                // switched to match the new state.
                if (CallVolumeManager.getInstance().muted) {
                    CallVolumeManager.getInstance().unmuteMusic();
                    // 设置非静音模式
                    volumeButton.setImageResource(R.drawable.volume_yes);
                } else {
                    CallVolumeManager.getInstance().muteMusic();
                    volumeButton.setImageResource(R.drawable.volume_no);
                }
            }
        });

        // 挂断按钮功能实现
        hangupButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // 调用挂断方法
                CallAnswerHelper.hangUp(context);
                // 关闭浮动窗口
                context.sendBroadcast(new Intent(FloatViewController.ACTION_CALL_FLOATVIEW)
                        .putExtra("action", 0));
            }
        });

        // 设置浮动窗口的拖动事件监听
        this.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: // 按下事件
                        // The down point is the origin for every later move distance.
                        downX = event.getX();
                        downY = event.getY();
                        LogUtils.i("OutcallViewA",
                                "----------------->按下 x:" + downX + "    downY:"
                                        + downY);
                        break;
                    case MotionEvent.ACTION_UP: // 抬起事件，拖动超过阈值时关闭窗口
                        LogUtils.i("OutcallViewA", "----------------->抬起 ");
                        // Closes only when the last move went farther than dragThreshold along
                        // either axis. For example, a down at (100,200) and a last move at
                        // (450,260) give max(350,60) = 350, which is above 270 on a 1080 px wide
                        // screen.
                        if (dragDistance > dragThreshold) {
                            context.sendBroadcast(new Intent(FloatViewController.ACTION_CALL_FLOATVIEW)
                                    .putExtra("action", 0));
                        }
                        // The reset stops a later tap without movement from closing the window
                        // with a stale distance.
                        dragDistance = 0.0f;
                        break;
                    case MotionEvent.ACTION_MOVE: // 滑动事件
                        float currentX = event.getX();
                        float currentY = event.getY();
                        // Distance is measured from the down point, not accumulated, so moving
                        // back toward the start shrinks it again.
                        float dx = currentX - downX;
                        float dy = currentY - downY;
                        // 记录X/Y轴偏移量中较大的值
                        dragDistance = Math.abs(dx) > Math.abs(dy) ? Math
                                .abs(dx) : Math.abs(dy);
                        break;
                    default:
                        break;
                }

                // 返回true消费事件，否则只会收到ACTION_DOWN事件
                return true;
            }
        });

        LogUtils.i("OutcallViewA", "-----------创建对话框完毕");

        if (!CallVolumeManager.getInstance().muted) {
            CallVolumeManager.getInstance().release();
        }

    }

    /**
     * Answers only btn_close, and only by logging; the buttons wired in initView use their own
     * listeners.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_close:
                LogUtils.i("OutcallViewA", "-----------------你点击了关闭按钮 ");
                break;
            default:
                break;
        }
    }

}
