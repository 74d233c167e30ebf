/*
 * Shows at most one call window over other apps and rebuilds it on request. showIncoming and
 * showOutcall first close any earlier window, keep the caller details and video in fields, add the
 * new view full screen, and only then set viewType and start the proximity listener. The receiver
 * registered in the constructor reads viewType, fullScreen and those fields to rebuild the view,
 * so a toggle sent for the other view type, or after close, does nothing. close can run any number
 * of times; release unregisters the receiver and belongs once at the end, as in
 * PhoneService.onDestroy.
 */
package com.melnonia.aiacn.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.blankj.utilcode.utils.SPUtils;
import com.blankj.utilcode.utils.ScreenUtils;
import com.melnonia.aiacn.R;
import com.melnonia.aiacn.entity.VideoInfo;
import com.melnonia.aiacn.view.IncomingViewE;
import com.melnonia.aiacn.view.OutcallViewB;

/**
 * Owns the one call window: adds the call view to the WindowManager as an overlay and removes
 * it. The views ask for changes with the broadcast ACTION_CALL_FLOATVIEW: action 0 closes the
 * window, 2 (IncomingViewE) and 4 (OutcallViewB) switch between full screen and a small window
 * by building the view anew at "play_position". While a window shows and the distance-sensor
 * switch is on, the proximity sensor reporting near closes it.
 */
public class FloatViewController {
    /**
     * The receiver is registered for this action only; the call views send it with an int extra
     * "action".
     */
    public static final String ACTION_CALL_FLOATVIEW = "com.melnonia.aiacn.service.ACTION_CALL_FLOATVIEW";
    /**
     * Where OutcallViewB starts playing, in milliseconds.
     */
    public static int savedPosition = 0;

    /**
     * Values of viewType, which is 0 while no window shows; action 2 is honoured only with
     * VIEW_INCOMING and action 4 only with VIEW_OUTCALL.
     */
    private static final int VIEW_INCOMING = 1;
    private static final int VIEW_OUTCALL = 2;

    private Context context;
    private WindowManager windowManager;
    private View floatView = null;
    /**
     * Size that the next show builds; each toggle flips it before replace, so show picks the other
     * size.
     */
    private boolean fullScreen = true;
    private int viewType = 0;
    /**
     * Kept so that a toggle can build the same view again with the same caller and video.
     */
    private String number;
    private String name;
    private String area;
    private VideoInfo video;
    /**
     * Set only while startProximity found a sensor; close treats a non-null proximitySensor as the
     * sign that the listener is registered.
     */
    private SensorManager sensorManager = null;
    private Sensor proximitySensor = null;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            int action = intent.getIntExtra("action", -1);
            // Action 0 closes whatever shows, even with no window; a missing action reads as -1
            // and matches no branch.
            if (action == 0) {
                close();
            } else if (action == 2 && viewType == VIEW_INCOMING && floatView != null) {
                // Stored before the new view is built, so the rebuilt IncomingViewE resumes where
                // the old one played (4000 ms in CallTest).
                IncomingViewE.playPosition = intent.getIntExtra("play_position", 0);
                fullScreen = !fullScreen;
                replace(new IncomingViewE(context, number, name, area, video));
            } else if (action == 4 && viewType == VIEW_OUTCALL && floatView != null) {
                savedPosition = intent.getIntExtra("play_position", 0);
                fullScreen = !fullScreen;
                replace(new OutcallViewB(context, name, number, video));
            }
        }
    };

    private SensorEventListener proximityListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // A reading below the maximum range counts as near: with a range of 5, a value of 0
            // closes the window, and a reading equal to the range does not.
            if (event.values[0] < proximitySensor.getMaximumRange()) {
                close();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public FloatViewController(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        IntentFilter filter = new IntentFilter(ACTION_CALL_FLOATVIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 a runtime receiver must state its export; not exported keeps it to this
            // app's own broadcasts.
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Shows a full screen IncomingViewE playing from the start.
     */
    public void showIncoming(String number, String name, String area, VideoInfo video) {
        // Drops any window and sensor listener left from an earlier call, so only one window is
        // ever added.
        close();
        this.number = number;
        this.name = name;
        this.area = area;
        this.video = video;
        IncomingViewE.playPosition = 0;
        fullScreen = true;
        show(new IncomingViewE(context, number, name, area, video));
        viewType = VIEW_INCOMING;
        startProximity();
    }

    /**
     * Shows a full screen OutcallViewB playing from the start; name is its title line.
     */
    public void showOutcall(String name, String number, VideoInfo video) {
        close();
        this.number = number;
        this.name = name;
        this.video = video;
        savedPosition = 0;
        fullScreen = true;
        show(new OutcallViewB(context, name, number, video));
        viewType = VIEW_OUTCALL;
        startProximity();
    }

    public void close() {
        if (floatView != null) {
            // floatView is cleared after removal, so a second close skips removeView.
            windowManager.removeView(floatView);
            floatView = null;
        }
        viewType = 0;
        if (proximitySensor != null) {
            sensorManager.unregisterListener(proximityListener);
            proximitySensor = null;
        }
    }

    /**
     * Closes the window and stops listening for the broadcast.
     */
    public void release() {
        close();
        context.unregisterReceiver(receiver);
    }

    private void show(View view) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Overlays from API 26 must use TYPE_APPLICATION_OVERLAY; older systems take
            // TYPE_PHONE.
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        params.format = PixelFormat.TRANSLUCENT;
        // Not focusable leaves key input to the windows below while touches still reach the view's
        // buttons.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        if (fullScreen) {
            params.gravity = Gravity.LEFT | Gravity.TOP;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
        } else {
            // The small window takes a third of the screen each way, in the top right corner.
            params.gravity = Gravity.RIGHT | Gravity.TOP;
            // For example, a 1080x1920 screen gives a 360x640 window.
            params.width = ScreenUtils.getScreenWidth(context) / 3;
            params.height = ScreenUtils.getScreenHeight(context) / 3;
        }
        windowManager.addView(view, params);
        floatView = view;
    }

    private void replace(View view) {
        // The receiver checks floatView is not null before calling this, since removeView needs
        // the view that is attached.
        windowManager.removeView(floatView);
        floatView = null;
        show(view);
    }

    private void startProximity() {
        // The distance-sensor switch counts as on while never set.
        if (!SPUtils.getInstance().getBoolean(context.getString(R.string.key_setting_distance_sensor), true)) {
            return;
        }
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        // On a device without a proximity sensor no listener is registered and proximitySensor
        // stays null, so close skips unregistering.
        if (proximitySensor != null) {
            sensorManager.registerListener(proximityListener, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }
}
