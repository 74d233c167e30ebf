package com.melnonia.aiacn.data;

import android.os.Environment;

import com.melnonia.aiacn.AIAApplication;

/**
 * Where the app keeps its files. Every folder path ends in "/".
 */
public class Constant {

    /**
     * Downloaded call videos (.aia files).
     */
    public static String getVideoPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/melnonia/video/";
    }

    /**
     * Cached server replies.
     */
    public static String getAppCachePath() {
        return AIAApplication.getInstance().getCacheDir().getAbsolutePath() + "/json/";
    }

    /**
     * Where the update apk is downloaded: melnonia/apk/ in the public downloads folder.
     */
    public static String getApkPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
                + "/melnonia/apk/";
    }

    /**
     * The bundled video played when no video has been chosen.
     */
    public static String getSystemVideo() {
        return "android.resource://" + AIAApplication.getInstance().getPackageName() + "/raw/default_video";
    }

    /**
     * The silent ringtone copied from assets/empty.wav while a call video plays.
     */
    public static String getEmptyRing() {
        return AIAApplication.getInstance().getFilesDir().getAbsolutePath() + "/empty.wav";
    }
}
