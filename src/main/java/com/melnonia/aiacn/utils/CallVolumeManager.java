/*
 * Adjusts Android audio streams around phone calls. It snapshots the user's volumes and sets music
 * and call-voice levels for an incoming or outgoing call. For outgoing calls it can fade the music
 * down to a floor. It silences the ringer by making a silent file the default ringtone, then later
 * restores the saved levels and the original ringtone. init must run first: it fetches the
 * AudioManager, reads stream maxima, picks the fade floor and records the default ringtone. All
 * state sits in one shared instance, read by the fade task and the restore task.
 */
package com.melnonia.aiacn.utils;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import com.melnonia.aiacn.R;
import com.melnonia.aiacn.data.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CallVolumeManager {

    private static CallVolumeManager instance = null;

    private AudioManager audioManager;
    private int initialMusicVolume;
    private int initialRingVolume;
    /**
     * The music level chosen for the call; the fade task lowers it and unmuteMusic returns to it.
     */
    private int currentVolume;

    //通话中播放输偿音频时，处理音量参数
    private int outcallMinVolume = 10;
    /**
     * The per-tick fade decrement, picked in changeCallVolume from the gap between the stored
     * level and the floor.
     */
    private int changeStep = 1;
    /**
     * Set by muteMusic; it makes the next fade tick hold the music at 0 and stop.
     */
    public boolean muted = false;
    /**
     * Stays -1 until an outgoing call starts a fade; the fade task acts only while this equals
     * STREAM_MUSIC.
     */
    private int fadeStream = -1;
    /**
     * Holds 1 after the incoming setup and 0 after the outgoing one; the restore and unmute paths
     * branch on it.
     */
    private int callType = 0;
    private int savedMusicVolume;
    private int savedRingVolume;
    private int initialVoiceVolume;
    private int lastVolume;

    private int maxMusicVolume;
    private int maxRingVolume;
    private int maxVoiceVolume;

    private boolean restoring = false;
    private Uri defaultRingtoneUri;

    /**
     * The Handler binds to the Looper of the thread that first calls getInstance, so that thread
     * must have one, and fade ticks run there.
     */
    private Handler handler = new Handler();
    /**
     * Each tick lowers music by changeStep and reposts itself after 500 ms while currentVolume is
     * above the floor. Example with floor 10, level 18 and step 2: the music goes 16, 14, 12, 10,
     * and then the check fails and the task stops.
     */
    private Runnable volumeFadeTask = new Runnable() {
        @Override
        public void run() {
            com.blankj.utilcode.utils.LogUtils.i("PhoneService", "系统音乐音量：currentVolume:" + currentVolume + "       changeNum:  " + changeStep + "   outcallMinVolume:" + outcallMinVolume);
            if (fadeStream == AudioManager.STREAM_MUSIC) {
                if (muted) {
                    // While muted, the fade ends here without reposting, and currentVolume is
                    // parked at the floor so unmuteMusic resumes at that level.
                    currentVolume = outcallMinVolume;
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                } else {
                    if (currentVolume > outcallMinVolume) {
                        currentVolume -= changeStep;
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
                        com.blankj.utilcode.utils.LogUtils.i("PhoneService", "系统音乐音量：" + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                        handler.postDelayed(this, 500);
                    }
                }
            }
        }
    };

    public static synchronized CallVolumeManager getInstance() {
        if (instance == null) {
            instance = new CallVolumeManager();
        }
        return instance;
    }

    public void init(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        initialMusicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        initialRingVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        com.blankj.utilcode.utils.LogUtils.i("PhoneService", "初始 音乐音量：" + initialMusicVolume + "      振铃音量：" + initialRingVolume);
        maxMusicVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        maxRingVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        com.blankj.utilcode.utils.LogUtils.i("PhoneService", "max音乐音量：" + maxMusicVolume + "      振铃音量：" + maxRingVolume);
        // Devices with 30 or more music steps get a fade floor of 15 instead of 10.
        if (maxMusicVolume >= 30) {
            outcallMinVolume = 15;
        }
        maxVoiceVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        initialVoiceVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        // With no system default ringtone, none is kept, so the restore leaves none. Only a real
        // default is stored under key_default_ringtone_uri.
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
        if (uri != null) {
            defaultRingtoneUri = uri;
            com.blankj.utilcode.utils.SPUtils.getInstance().put(context.getString(R.string.key_default_ringtone_uri), defaultRingtoneUri.toString());
        } else {
            defaultRingtoneUri = null;
        }
        saveCurrentVolumes();
    }

    /**
     * Snapshots the ring, music and voice levels and clears the mute and restore flags. Call it
     * before applying call volumes so restoreVolumesDelayed returns to these values.
     */
    public void saveCurrentVolumes() {
        savedRingVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        savedMusicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        muted = false;
        restoring = false;
        initialVoiceVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        com.blankj.utilcode.utils.LogUtils.i("PhoneService", "当前音乐音量：" + savedMusicVolume + "      振铃音量：" + savedRingVolume);
    }

    /**
     * Type 1 sets up an incoming call and any other value sets up an outgoing one. Both read the
     * user's level from preferences, with the music stream maximum as the default.
     */
    private void changeCallVolume(Context context, int type) {
        //配置来电音量
        if (type == 1) {
            currentVolume = com.blankj.utilcode.utils.SPUtils.getInstance().getInt("key_setting_volume_coming", maxMusicVolume);
            //插有线耳机且音量偏高时减半
            if (audioManager.isWiredHeadsetOn() && ((maxMusicVolume >= 30 && currentVolume > 20) || (maxMusicVolume >= 15 && currentVolume > 10))) {
                currentVolume = currentVolume / 2;
            }
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
            com.blankj.utilcode.utils.LogUtils.i("PhoneService", "系统音乐音量：" + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            callType = 1;
        } else {
            //配置外呼音量
            currentVolume = com.blankj.utilcode.utils.SPUtils.getInstance().getInt("key_setting_volume_outcall", maxMusicVolume);
            com.blankj.utilcode.utils.LogUtils.i("PhoneService", "app设置音乐音量currentVolume：" + currentVolume);
            // The fade starts only when the stored level is above the floor. The step grows with
            // the gap: 6 or less gives 1, 7 to 13 gives 2, and 14 or more gives 3. For example,
            // level 20 with floor 10 gives a gap of 10 and a step of 2.
            if (currentVolume > outcallMinVolume) {
                int gap = currentVolume - outcallMinVolume;
                if (gap <= 6) {
                    changeStep = 1;
                } else if (gap < 14) {
                    changeStep = 2;
                } else {
                    changeStep = 3;
                }
                fadeStream = AudioManager.STREAM_MUSIC;
                // The first fade tick comes 8 seconds after setup, then one every 500 ms.
                handler.postDelayed(volumeFadeTask, 8000);
            }

            // Halving happens after the fade is scheduled, so the fade later starts from the
            // halved level; if that is at or below the floor, the fade changes nothing.
            if (audioManager.isWiredHeadsetOn() && ((maxMusicVolume >= 30 && currentVolume > 20) || (maxMusicVolume >= 15 && currentVolume > 10))) {
                currentVolume = currentVolume / 2;
            }

            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
            // Outgoing calls always push the call-voice stream to its maximum.
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, maxVoiceVolume, 0);
            com.blankj.utilcode.utils.LogUtils.i("PhoneService", "系统音乐音量：" + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            callType = 0;
        }
    }

    public void applyIncomingVolume() {
        changeCallVolume(null, 1);
    }

    public void applyOutcallVolume() {
        changeCallVolume(null, 0);
    }

    /**
     * Zeroes the ring stream and makes a silent file the default ringtone. restoreVolumesDelayed
     * puts the ringtone back, and the ring level too when callType is 1.
     */
    public void silenceRing(Context context) {
        audioManager.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
        setEmptyRingtone(context);
    }

    /**
     * Runs the restore 500 ms later on a new Handler tied to the calling thread's Looper. Music
     * always returns to the saved level. The ring level is restored only after an incoming setup.
     * The default ringtone goes back to the URI recorded by init, which may be null.
     */
    public void restoreVolumesDelayed(final Context context) {
        Handler handler = new Handler();
        Runnable restoreRunnable = new Runnable() {
            @Override
            public void run() {
                restoring = false;
                muted = false;
                // Ends the call's fade, which would otherwise lower the restored music level.
                fadeStream = -1;
                com.blankj.utilcode.utils.LogUtils.i("PhoneService", "重设音乐音量：" + savedMusicVolume + "      振铃音量：" + savedRingVolume);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedMusicVolume, 0);
                com.blankj.utilcode.utils.LogUtils.i("PhoneService", "媒体音乐音量：" + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                if (callType == 1) {
                    audioManager.setStreamVolume(AudioManager.STREAM_RING, savedRingVolume, 0);
                    com.blankj.utilcode.utils.LogUtils.i("PhoneService", "振铃音量：" + audioManager.getStreamVolume(AudioManager.STREAM_RING));
                }
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, defaultRingtoneUri);
            }
        };
        handler.postDelayed(restoreRunnable, 500);
    }

    /**
     * Because muted is now set, a running fade also stops at its next tick.
     */
    public void muteMusic() {
        muted = true;
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        com.blankj.utilcode.utils.LogUtils.i("PhoneService", "系统音乐音量：" + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /**
     * For an outgoing call with lastVolume above the floor, the music returns to the floor;
     * otherwise it returns to currentVolume.
     */
    public void unmuteMusic() {
        muted = false;
        if (callType == 0 && lastVolume > outcallMinVolume) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, outcallMinVolume, 0);
        } else {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
        }
        com.blankj.utilcode.utils.LogUtils.i("PhoneService", "系统音乐音量：" + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    public void release() {
    }

    /**
     * Copies the silent file into place if needed, registers it in MediaStore and makes it the
     * default ringtone. Any exception is printed and swallowed before the ringtone is set, so the
     * ringtone stays as it was.
     */
    public void setEmptyRingtone(Context context) {
        try {
            com.blankj.utilcode.utils.LogUtils.d("PhoneService", "-----------setEmptyRingtone:" + Constant.getEmptyRing());
            copyEmptyRingFromAssets(context);
            String ringPath = Constant.getEmptyRing();
            File ringFile = new File(ringPath);
            if (com.blankj.utilcode.utils.FileUtils.isFileExists(ringFile)) {
                Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(ringPath);
                Cursor cursor = context.getContentResolver().query(contentUri, null, MediaStore.MediaColumns.DATA + "=?", new String[]{ringPath}, null);
                // If a MediaStore row already has this path, it is reused by the id in its first
                // column; otherwise a new row is inserted, flagged only as a ringtone.
                boolean existed = (cursor.moveToFirst() && cursor.getCount() > 0);

                Uri newUri;

                if (existed) {//如果数据库中已经存储了该资源

                    String rowId = cursor.getString(0);

                    newUri = ContentUris.withAppendedId(contentUri, Long.valueOf(rowId));

                } else {

                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.DATA, ringFile.getAbsolutePath());
                    values.put(MediaStore.MediaColumns.TITLE, ringFile.getName());
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/x-wav");

                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    values.put(MediaStore.Audio.Media.IS_ALARM, false);
                    values.put(MediaStore.Audio.Media.IS_MUSIC, false);

                    newUri = context.getContentResolver().insert(contentUri, values);
                }
                cursor.close();

                //最终设置默认ringtone
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the bundled silent asset to the path from Constant only when no file is there yet, so
     * repeat calls do just the existence check.
     */
    private void copyEmptyRingFromAssets(Context context) {
        try {
            File ringFile = new File(Constant.getEmptyRing());
            if (!com.blankj.utilcode.utils.FileUtils.isFileExists(ringFile)) {
                InputStream in = context.getResources().getAssets().open("empty.wav");

                FileOutputStream out = new FileOutputStream(Constant.getEmptyRing());

                byte[] buffer = new byte[1024];
                int count = 0;
                while ((count = in.read(buffer, 0, 1024)) >= 0) {
                    out.write(buffer, 0, count);
                    if (in.available() <= 0) {
                        break;
                    }
                }
                in.close();
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
