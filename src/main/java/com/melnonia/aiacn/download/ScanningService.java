/*
 * IntentService that walks /storage/ and /mnt/ for non-empty mp4 files, saves each one to the
 * database and reports to the caller through the Messenger passed in the intent. Each scan clears
 * the stored local videos first, sends a start message (what 0), sends one message per video with
 * a new name (what 1), and ends with the full list (what 2). The cancelled flag, set by a cancel
 * intent or by onDestroy, stops the recursive walk at its next check.
 */
package com.melnonia.aiacn.download;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.blankj.utilcode.utils.EmptyUtils;
import com.blankj.utilcode.utils.FileUtils;
import com.melnonia.aiacn.dao.LocalDataDao;
import com.melnonia.aiacn.data.Constant;
import com.melnonia.aiacn.entity.VideoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ScanningService extends IntentService {

    private static Object lock = new Object();

    private Messenger replyMessenger;
    /**
     * Volatile because onDestroy writes it on the main thread while the scan reads it on the
     * IntentService worker thread.
     */
    private volatile boolean cancelled = false;

    private ArrayList<VideoInfo> videos;
    private Set<String> extensions;
    private List<String> excludedDirs;
    private List<VideoInfo> previousLocalVideos;

    public ScanningService() {
        super(ScanningService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        replyMessenger = intent.getParcelableExtra("messenger");
        // Intents are handled one at a time, so a cancel intent queued behind a running scan is
        // read only after that scan ends; a running scan is stopped through onDestroy.
        cancelled = intent.getBooleanExtra("cancel", false);
        // An intent that asks to cancel starts no scan.
        if (cancelled) {
            return;
        }
        try {
            prepareScan();
            scanRoots();
            sendResult();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelled = true;
    }

    private void prepareScan() throws RemoteException {
        // Reset so that a scan started after an earlier cancel can run.
        cancelled = false;
        videos = new ArrayList<>();

        extensions = new HashSet<>();
        extensions.add("mp4");

        excludedDirs = new ArrayList<>();
        excludedDirs.add(Constant.getVideoPath());

        previousLocalVideos = DownloadManager2.getInstance().getLocalVideos();
        if (previousLocalVideos == null) {
            previousLocalVideos = new ArrayList<>();
        }
        // Local rows are cleared before the walk; saveCallVideo writes them back one by one as
        // files are found.
        DownloadManager2.getInstance().clearLocalVideos();

        synchronized (lock) {
            Message message = Message.obtain();
            message.what = 0;
            Bundle bundle = new Bundle();
            bundle.putString("scan_toast", "\u5f00\u59cb\u626b\u63cf");
            message.setData(bundle);
            replyMessenger.send(message);
        }
    }

    private void scanRoots() throws RemoteException {
        // scan all files
        File rootSDCard = new File("/storage/");
        File rootEXTSDcard = new File("/mnt/");
        // Each root is walked only if it exists; a file met under both roots is caught by the name
        // check in scanDirectory.
        if (rootSDCard.exists()) {
            scanDirectory(rootSDCard);
        }
        if (rootEXTSDcard.exists()) {
            scanDirectory(rootEXTSDcard);
        }
    }

    private void sendResult() throws RemoteException {
        // At the end the whole list is stored again, although each file was already saved during
        // the walk.
        if (EmptyUtils.isNotEmpty(videos)) {//将其存储进数据库
            LocalDataDao.getInstance().saveCallVideos(videos);
        }
        Message message = Message.obtain();
        message.what = 2;
        Bundle bundle = new Bundle();
        bundle.putString("scan_toast", "\u626b\u63cf\u7ed3\u675f");
        // The list is sent even when it is empty, so the caller always gets a final result.
        bundle.putParcelableArrayList("videos", videos);
        message.setData(bundle);
        replyMessenger.send(message);
    }

    public void scanDirectory(File file) throws RemoteException {
        if (cancelled) {
            return;
        }
        // scan all files under the file object passed to this method
        File[] files = file.listFiles();
        if (files != null) {
            for (int j = 0; j < files.length; j++) {
                if (cancelled) {
                    return;
                }

                if (files[j].isDirectory()) {
                    //跳过应用自身的视频目录
                    if (!files[j].getAbsolutePath().toLowerCase().contains(Constant.getVideoPath().toLowerCase())) {
                        scanDirectory(files[j]);
                    }
                } else {
                    // scan files not directories
                    String fileExtension = FileUtils.getFileExtension(files[j]);
                    // check to see if the file is valid
                    if (extensions.contains(fileExtension)
                            && !excludedDirs.contains(files[j].getParent())) {
                        // check the file size
                        if (files[j].length() > 0) {
                            VideoInfo videoInfo = FileUtils.toVideoInfo(files[j]);
                            // Duplicates are found by name, ignoring case, with a linear search
                            // over the videos found so far. A duplicate is still saved to the
                            // database but is neither added to the list nor reported; for example,
                            // two "Clip.mp4" files in different folders produce one message.
                            boolean duplicate = false;
                            for (VideoInfo video : videos) {
                                if (video != null && video.getName().equalsIgnoreCase(videoInfo.getName())) {
                                    duplicate = true;
                                    break;
                                }
                            }
                            //将扫描到的视频文件存储进数据库
                            LocalDataDao.getInstance().saveCallVideo(videoInfo);
                            if (!duplicate) {
                                videos.add(videoInfo);
                                // 通知调用方
                                synchronized (lock) {
                                    Message message = Message.obtain();
                                    message.what = 1;
                                    Bundle bundle = new Bundle();
                                    bundle.putParcelable("video", videoInfo);
                                    message.setData(bundle);
                                    replyMessenger.send(message);
                                }
                            }
                        }
                    }

                }
            }
        }
    }
}
