package com.melnonia.aiacn.utils;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.telecom.TelecomManager;
import android.view.KeyEvent;

import com.blankj.utilcode.utils.LogUtils;

/**
 * Ends or answers the current call through the platform's TelecomManager, which needs the
 * ANSWER_PHONE_CALLS permission; without it the SecurityException is logged and nothing happens.
 */
public class CallAnswerHelper {
    private static CallAnswerHelper instance = null;

    public static synchronized CallAnswerHelper getInstance() {
        if (instance == null) {
            instance = new CallAnswerHelper();
        }
        return instance;
    }

    public static void hangUp(Context context) {
        endCall(context);
    }

    /**
     * TelecomManager.endCall exists from API 28; older systems are left as they are.
     */
    public static void endCall(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            try {
                telecomManager.endCall();
            } catch (SecurityException e) {
                LogUtils.e("CallAnswerHelper", "endCall: " + e.getMessage());
            }
        }
    }

    /**
     * TelecomManager.acceptRingingCall exists from API 26.
     */
    public void acceptCall(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            try {
                telecomManager.acceptRingingCall();
            } catch (SecurityException e) {
                LogUtils.e("CallAnswerHelper", "acceptCall: " + e.getMessage());
            }
        }
    }

    /**
     * A press of the headset button answers a ringing call.
     */
    public void acceptCallKeyEvent(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
    }
}
