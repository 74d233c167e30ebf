package com.melnonia.aiacn.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.blankj.utilcode.utils.LogUtils;
import com.blankj.utilcode.utils.SPUtils;
import com.blankj.utilcode.utils.StringUtils;
import com.melnonia.aiacn.R;
import com.melnonia.aiacn.activity.RecommendActivity;
import com.melnonia.aiacn.dao.ContactLoader;
import com.melnonia.aiacn.dao.LocalDataDao;
import com.melnonia.aiacn.dao.PhoneAreaLookup;
import com.melnonia.aiacn.entity.ContactInfo;
import com.melnonia.aiacn.entity.VideoInfo;
import com.melnonia.aiacn.utils.ButtonAnimator;
import com.melnonia.aiacn.utils.CallVolumeManager;
import com.melnonia.aiacn.utils.FloatViewController;

import java.io.File;
import java.util.List;

/**
 * Follows the call state. A ringing number shows IncomingViewE, a dialled call (off-hook with no
 * ringing before) shows OutcallViewB, each with its video and volumes, when the video-ring switch
 * is on and a video is present. When a call that showed a window ends, the window closes, the
 * volumes are restored and RecommendActivity opens.
 */
public class PhoneService extends Service {

    private TelephonyManager telephonyManager;
    private FloatViewController floatViewController;
    /**
     * The number from the last outgoing-call broadcast.
     */
    private String outgoingNumber = null;
    private boolean ringing = false;
    private boolean offhook = false;
    private long callStartTime = 0;
    /**
     * The video shown for the current call, or null when nothing was shown.
     */
    private VideoInfo playedVideo = null;
    private String callNumber = null;

    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            LogUtils.i("PhoneService", "call state: " + state + "  number: " + phoneNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    onRinging(phoneNumber);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    onOffhook();
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    onIdle();
                    break;
                default:
                    break;
            }
        }
    };

    private BroadcastReceiver outgoingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            outgoingNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        CallVolumeManager.getInstance().init(this);
        floatViewController = new FloatViewController(this);
        registerReceiver(outgoingReceiver, new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL));
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        unregisterReceiver(outgoingReceiver);
        floatViewController.release();
        super.onDestroy();
    }

    /**
     * The system may report ringing twice, the first time without the number; the window is
     * shown once, for the report that has it.
     */
    private void onRinging(String phoneNumber) {
        if (!ringing) {
            ringing = true;
            callStartTime = System.currentTimeMillis();
        }
        if (StringUtils.isEmpty(phoneNumber) || playedVideo != null || !switchOn()) {
            return;
        }
        VideoInfo video = ButtonAnimator.getDefaultVideo();
        if (video == null) {
            video = firstPresent(LocalDataDao.getInstance().getCallVideoList(3));
        }
        if (video == null) {
            return;
        }
        CallVolumeManager.getInstance().saveCurrentVolumes();
        floatViewController.showIncoming(phoneNumber, findName(phoneNumber),
                PhoneAreaLookup.getInstance().getLocation(phoneNumber), video);
        CallVolumeManager.getInstance().applyIncomingVolume();
        CallVolumeManager.getInstance().silenceRing(this);
        playedVideo = video;
        callNumber = phoneNumber;
    }

    /**
     * Off-hook after ringing is an answered call and leaves the window as it is; off-hook with
     * no ringing before is a dialled call.
     */
    private void onOffhook() {
        if (ringing || offhook) {
            return;
        }
        offhook = true;
        callStartTime = System.currentTimeMillis();
        if (!switchOn()) {
            return;
        }
        VideoInfo video = firstPresent(LocalDataDao.getInstance().getCallVideoList(4));
        if (video == null) {
            return;
        }
        String number = outgoingNumber == null ? "" : outgoingNumber;
        String name = findName(number);
        CallVolumeManager.getInstance().saveCurrentVolumes();
        floatViewController.showOutcall(StringUtils.isEmpty(name) ? number : name, number, video);
        CallVolumeManager.getInstance().applyOutcallVolume();
        playedVideo = video;
        callNumber = number;
    }

    private void onIdle() {
        if (playedVideo != null) {
            floatViewController.close();
            CallVolumeManager.getInstance().restoreVolumesDelayed(this);
            ButtonAnimator.setCallTimes(callStartTime, System.currentTimeMillis());
            Intent intent = new Intent(this, RecommendActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("phone", callNumber);
            intent.putExtra("video_id", playedVideo.getId());
            startActivity(intent);
        }
        ringing = false;
        offhook = false;
        outgoingNumber = null;
        callStartTime = 0;
        playedVideo = null;
        callNumber = null;
    }

    private boolean switchOn() {
        return SPUtils.getInstance().getBoolean(getString(R.string.key_app_open_mode), true);
    }

    private VideoInfo firstPresent(List<VideoInfo> videos) {
        for (VideoInfo video : videos) {
            if (video.getLocalPath() != null && new File(video.getLocalPath()).exists()) {
                return video;
            }
        }
        return null;
    }

    /**
     * The contact name for a number, compared as digits without spaces, dashes and +86; "" when
     * the number is not in the contacts.
     */
    private String findName(String number) {
        String wanted = plainNumber(number);
        if (wanted.length() == 0) {
            return "";
        }
        List<ContactInfo> contacts = new ContactLoader(this).getContacts();
        for (ContactInfo contact : contacts) {
            if (wanted.equals(plainNumber(contact.getPhone()))) {
                return contact.getName() == null ? "" : contact.getName();
            }
        }
        return "";
    }

    private String plainNumber(String number) {
        if (number == null) {
            return "";
        }
        return number.replace(" ", "").replace("-", "").replace("+86", "");
    }
}
