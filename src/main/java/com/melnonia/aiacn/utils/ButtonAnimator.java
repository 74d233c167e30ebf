package com.melnonia.aiacn.utils;

import android.content.Context;

import com.blankj.utilcode.utils.FileUtils;
import com.melnonia.aiacn.dao.LocalDataDao;
import com.melnonia.aiacn.entity.VideoInfo;

import java.security.MessageDigest;
import java.util.List;
import java.util.Locale;

/**
 * Names of local files derived from URLs, the length of the last call, and the default video.
 */
public class ButtonAnimator {

    private static long callStartTime;
    private static long callEndTime;

    /**
     * The local file name of a video URL (without extension): the MD5 of the URL in hex.
     */
    public static String toFileName(String url) {
        return hashUrl(url);
    }

    public static String hashUrl(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((url == null ? "" : url).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(url == null ? 0 : url.hashCode());
        }
    }

    /**
     * The last path segment of a URL without its ".apk" extension, e.g. "aiacn-1.4.0" for
     * ".../apk/aiacn-1.4.0.apk".
     */
    public static String fileNameOf(String url) {
        String name = url.substring(url.lastIndexOf('/') + 1);
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        return name.endsWith(".apk") ? name.substring(0, name.length() - 4) : name;
    }

    /**
     * Kept by PhoneService when a call ends.
     */
    public static void setCallTimes(long startMillis, long endMillis) {
        callStartTime = startMillis;
        callEndTime = endMillis;
    }

    /**
     * The length of the call that just ended, as mm:ss.
     */
    public static String getCallingTime(Context context) {
        long seconds = Math.max(0, callEndTime - callStartTime) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static String getCallDuration(Context context) {
        return getCallingTime(context);
    }

    /**
     * The newest finished video tagged for incoming calls whose file is present, or null.
     */
    public static VideoInfo getDefaultVideo() {
        List<VideoInfo> videos = LocalDataDao.getInstance().getCallVideoList(3);
        for (VideoInfo video : videos) {
            if (video.getVideoStatus() == VideoInfo.VIDEO_STAUTS_COMPLETE && FileUtils.isFileExists(video.getLocalPath())) {
                return video;
            }
        }
        return null;
    }
}
