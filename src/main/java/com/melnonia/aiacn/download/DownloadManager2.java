/*
 * Singleton that queues video downloads on a three-thread pool, records progress and status in the
 * local database through LocalDataDao, and reports changes to listeners registered per video id.
 * addDownload checks that a video can be downloaded, restores its saved status and progress, marks
 * it waiting and queues a DownloadWorker. Progress comes in through updateProgress, which writes
 * the database and posts throttled messages to the handler; the handler reloads the row, tags
 * completed videos and calls that id's listeners. initThreadPool must run before the first
 * addDownload, because startTask uses executorService. The tasks map holds each queued or running
 * id, so stopTask and deleteVideo can cancel them.
 */
package com.melnonia.aiacn.download;

import android.content.ContentValues;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.utils.EmptyUtils;
import com.blankj.utilcode.utils.SDCardUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.melnonia.aiacn.AIAApplication;
import com.melnonia.aiacn.utils.ButtonAnimator;
import com.melnonia.aiacn.dao.LocalDataDao;
import com.melnonia.aiacn.data.Constant;
import com.melnonia.aiacn.entity.BehaviourInfo;
import com.melnonia.aiacn.entity.VideoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager2 {
    private static final String TAG = DownloadManager2.class.getSimpleName();
    private static final DownloadManager2 INSTANCE = new DownloadManager2();

    private ExecutorService executorService;

    /**
     * Messages are told apart by what: 16 carries toast text, and 17 carries an id, a progress
     * value and a status. The handler is built with no Looper argument, so it runs on the looper
     * of the thread that first creates the singleton.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String vid = null;
            VideoInfo videoInfo = null;
            switch (msg.what) {
                case 16:
                    String toast = msg.getData().getString("toast");
                    if (EmptyUtils.isNotEmpty(toast)) {
                        ToastUtils.showShortToast(AIAApplication.getInstance(), toast);
                    }
                    break;
                case 17:
                    vid = msg.getData().getString("_id");
                    long progress = msg.getData().getLong("progress");
                    int status = msg.getData().getInt("video_status");
                    if (vid != null) {
                        // For code 17 the row is reloaded from the database, so listeners receive
                        // the stored VideoInfo with its name and the status just written by
                        // updateProgress; only when no row comes back is a bare object built from
                        // the message fields.
                        videoInfo = getInstance().queryVideo(vid);
                        if (videoInfo == null) {
                            videoInfo = new VideoInfo();
                            videoInfo.setId(vid);
                            videoInfo.setVideoStatus(status);
                            videoInfo.setProgress(progress);
                        }
                        // 更新标签
                        if (videoInfo != null && videoInfo.getVideoStatus() == VideoInfo.VIDEO_STAUTS_COMPLETE) {
                            // showToast posts a code-16 message, so this toast appears on a later
                            // pass of this same handler.
                            showToast(videoInfo.getName() + " \u4e0b\u8f7d\u6210\u529f!");
                            ContentValues values = new ContentValues();
                            values.put(VideoInfo.VIDEO_STATUS, VideoInfo.VIDEO_STAUTS_COMPLETE);
                            LocalDataDao.getInstance().updateCallVideo(videoInfo.getId(), values);
                            //对应标签下的视频数小于20时才给该视频加上这个标签
                            if (LocalDataDao.getInstance().getCallVideoCount(1) < 20) {
                                ContentValues comingValues = new ContentValues();
                                comingValues.put(VideoInfo.IS_COMING, 1);
                                LocalDataDao.getInstance().updateCallVideo(videoInfo.getId(), comingValues);
                            }
                            if (LocalDataDao.getInstance().getCallVideoCount(2) < 20) {
                                ContentValues outcallValues = new ContentValues();
                                outcallValues.put(VideoInfo.IS_OUTCALL, 1);
                                LocalDataDao.getInstance().updateCallVideo(videoInfo.getId(), outcallValues);
                            }
                        }
                    }
                    // 回调下载UI
                    if (vid != null && EmptyUtils.isNotEmpty(listeners)) {
                        List<DownloadListener2> videoListeners = listeners.get(vid);
                        if (EmptyUtils.isNotEmpty(videoListeners)) {
                            for (DownloadListener2 listener : videoListeners) {
                                if (listener != null) {
                                    listener.onDownloadUpdate(videoInfo);
                                }
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * One listener list per id. A listener appears at most once under an id, because addListener
     * checks contains, but it can sit under many ids, as DownloadAdapter registers for each of its
     * rows.
     */
    private Map<String, List<DownloadListener2>> listeners = new HashMap<>();
    /**
     * Maps each queued or running id to its worker; a null value means the id is queued but no
     * pool thread has picked it up yet. The map is synchronized so startTask's runnable can check
     * and set under its lock while stopTask removes entries.
     */
    private Map<String, DownloadWorker> tasks = Collections.synchronizedMap(new HashMap<String, DownloadWorker>());
    /**
     * A single thread, so file deletions run one at a time and off the caller's thread.
     */
    private ExecutorService fileExecutor = Executors.newSingleThreadExecutor();

    private DownloadManager2() {
    }

    //根据id从数据库中查询视频信息
    private VideoInfo queryVideo(String id) {
        return LocalDataDao.getInstance().getCallVideoById(id);
    }

    public void initThreadPool() {
        // Calling this again replaces the pool reference; tasks already queued stay on the old
        // pool.
        executorService = Executors.newFixedThreadPool(3);
    }

    public static DownloadManager2 getInstance() {
        return INSTANCE;
    }

    public void addListener(String vid, DownloadListener2 listener) {
        // A null id or listener is ignored. A missing or empty list is replaced with a new list
        // holding just this listener.
        if (vid != null && listener != null) {
            List<DownloadListener2> videoListeners = listeners.get(vid);
            if (EmptyUtils.isEmpty(videoListeners)) {
                videoListeners = new ArrayList<>();
                videoListeners.add(listener);
                listeners.put(vid, videoListeners);
            } else {
                if (!videoListeners.contains(listener)) {
                    videoListeners.add(listener);
                }
            }
        }
    }

    public void removeListener(DownloadListener2 listener) {
        if (EmptyUtils.isNotEmpty(listeners) && listener != null) {
            // The listener is removed from every list in one pass. Ids whose list ends up empty
            // are collected and removed afterwards, because removing keys from the map while
            // iterating its key set would throw ConcurrentModificationException.
            Iterator<String> keys = listeners.keySet().iterator();
            List<String> removeKeys = new ArrayList<String>();
            while (keys.hasNext()) {
                String key = keys.next();
                List<DownloadListener2> videoListeners = listeners.get(key);
                if (EmptyUtils.isNotEmpty(videoListeners)) {
                    videoListeners.remove(listener);
                    if (EmptyUtils.isEmpty(videoListeners)) {
                        removeKeys.add(key);
                    }
                }
            }

            if (EmptyUtils.isNotEmpty(removeKeys)) {
                for (String key : removeKeys) {
                    listeners.remove(key);
                }
            }
        }
    }

    /**
     * 根据是否可以下载 和 下载信息是否完整 的来判断是否可以加入下载队列中
     *
     * @param videoInfo 下载的信息
     */
    public void addDownload(final VideoInfo videoInfo) {
        // checkDownloadable runs first. It rejects a video whose stored file exists, whose voice
        // URL is missing, when storage is unavailable, or when space is low, and it can itself
        // mark a fully present file complete.
        if (!checkDownloadable(videoInfo)) {
            return;
        }
        if (videoInfo.getId() == null) {
            return;
        }

        VideoInfo video = LocalDataDao.getInstance().getCallVideoById(videoInfo.getId());
        // A waiting or unfinished row whose task is still queued or running is not started again.
        if (video != null && (video.getVideoStatus() != VideoInfo.VIDEO_STAUTS_COMPLETE) && (video.getProgress() < video.getFilesize())
                && tasks.containsKey(videoInfo.getId())) {
            ToastUtils.showShortToast(AIAApplication.getInstance(), "\u5df2\u7ecf\u6dfb\u52a0\u5230\u4e0b\u8f7d\u961f\u5217\u4e86");
            return;
        } else {
            ToastUtils.showShortToast(AIAApplication.getInstance(), "\u6210\u529f\u6dfb\u52a0\u5230\u4e0b\u8f7d\u961f\u5217!");
        }
        // 看是否是需要暂停进度的任务，把之前的 任务信息保存
        fillFromDb(videoInfo, 0);

        startTask(videoInfo);
        // A behaviour record and a Umeng analytics "download" event keyed by the id are logged
        // once the task is queued.
        LocalDataDao.getInstance().saveBehaviour(new BehaviourInfo(BehaviourInfo.BEHAV_DOWNLOAD, videoInfo.getId()));
        Map<String, String> map = new HashMap<>();
        map.put("id", videoInfo.getId());
        com.umeng.analytics.MobclickAgent.onEvent(AIAApplication.getInstance(), "download", map);
    }

    private void markWaiting(VideoInfo video) {
        video.setVideoStatus(VideoInfo.VIDEO_STAUTS_DOWNLOAD);
        LocalDataDao.getInstance().saveCallVideo(video);
    }

    private void startTask(final VideoInfo videoInfo) {
        // Status 1 is saved before queueing, so the row counts as waiting even while all three
        // threads are busy. The id is entered with no worker while it is queued.
        markWaiting(videoInfo);
        tasks.put(videoInfo.getId(), null);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // The worker is built before taking the lock, so the lock is held only for the
                // check and the put.
                DownloadWorker worker = new DownloadWorker(videoInfo);
                // stopTask on a still-queued video removes its id, and then the worker does not run.
                synchronized (tasks) {
                    if (!tasks.containsKey(videoInfo.getId())) {
                        return;
                    }
                    tasks.put(videoInfo.getId(), worker);
                }
                // download runs outside the lock, so stopTask is not blocked while a download
                // lasts; it then finds this worker in tasks and calls stop on it.
                worker.download();
            }
        });
    }

    /**
     * 用数据库中保存的信息填充该视频项
     * <p>type 为 0 时读取下载进度和状态，否则读取 is_coming / is_outcall 标记</p>
     */
    public void fillFromDb(VideoInfo videoInfo, int type) {
        if (videoInfo != null && videoInfo.getId() != null) {
            // findVideo returns null for an empty id, so such an object is left unchanged.
            VideoInfo videoStored = findVideo(videoInfo.getId());
            if (videoStored != null) {
                if (type == 0) {
                    videoInfo.setVideoStatus(videoStored.getVideoStatus());
                    videoInfo.setProgress(videoStored.getProgress());
                } else {
                    videoInfo.setIsComing(videoStored.getIsComing());
                    videoInfo.setIsOutCall(videoStored.getIsOutCall());
                }
            }
        }
    }

    public List<VideoInfo> getDownloadedVideos() {
        return LocalDataDao.getInstance().getCallVideoList(1);
    }

    public List<VideoInfo> getLocalVideos() {
        return LocalDataDao.getInstance().getCallVideoList(2);
    }

    public List<VideoInfo> getIncomingVideos() {
        return LocalDataDao.getInstance().getCallVideoList(3);
    }

    public List<VideoInfo> getOutgoingVideos() {
        return LocalDataDao.getInstance().getCallVideoList(4);
    }

    public void stopTask(String vid) {
        // Removing the id first handles both cases: a queued runnable later finds the id gone and
        // returns, and a running worker is stopped here. For a queued id the value is null, so
        // there is nothing to stop.
        DownloadWorker worker = tasks.remove(vid);
        if (worker != null) {
            worker.stop();
        }
    }

    /**
     * The row is written on every call, but the handler message is throttled. Example with status
     * 1: lastNotifyTime starts at 0, so a call at t=0 ms posts; calls at 400 and 900 ms are
     * skipped; a call at 1200 ms posts, since it is more than 1000 ms later. A completion status
     * at 1300 ms posts at once.
     */
    void updateProgress(String vid, long progress, int status) {
        ContentValues values = new ContentValues();
        values.put(VideoInfo.PROGRESS, progress);
        values.put(VideoInfo.VIDEO_STATUS, status);
        LocalDataDao.getInstance().updateCallVideo(vid, values);

        Log.d(TAG, "vid:" + vid + ",progress:" + progress + ",state:" + status);
//         一秒以后发送一次消息通知
        // Only progress (status 1) waits for the second; every end state is sent.
        if ((System.currentTimeMillis() - lastNotifyTime) > 1000L ||
                status != VideoInfo.VIDEO_STAUTS_DOWNLOAD) {
            Message msg = Message.obtain();
            msg.what = 17;
            Bundle bundle = new Bundle();
            bundle.putString("_id", vid);
            bundle.putLong("progress", progress);
            bundle.putInt("video_status", status);
            msg.setData(bundle);
            handler.sendMessage(msg);
            lastNotifyTime = System.currentTimeMillis();
        }
    }

    /**
     * Starts at 0, so the first updateProgress call always posts a message.
     */
    private long lastNotifyTime;

    void showToast(String toast) {
        // Posting code 16 lets any thread ask for a toast; it appears when the handler's looper
        // processes the message.
        Message msg = Message.obtain();
        msg.what = 16;
        Bundle bundle = new Bundle();
        bundle.putString("toast", toast);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    public VideoInfo findVideo(String id) {
        // A null or empty id returns null without touching the database.
        return TextUtils.isEmpty(id) ? null : LocalDataDao.getInstance().getCallVideoById(id);
    }


    public void deleteVideo(final VideoInfo video) {
        if (video != null) {
            // first stop task
            if (tasks.containsKey(video.getId())) {
                stopTask(video.getId());
            }
            // second delete from DB
            LocalDataDao.getInstance().deleteCallVideo(video.getId());
            // third delete local video file
            fileExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // The path is read from the passed object on the file thread, after the row
                    // has already been deleted.
                    File file = new File(video.getLocalPath());
                    if (file.exists()) {
                        file.delete();
                    }
                }
            });
            //update progress to zero
            updateProgress(video.getId(), 0, VideoInfo.VIDEO_STAUTS_UNKNOW);
        }
    }

    /**
     * Rows of type 2 are deleted. ScanningService calls this after reading the local list.
     */
    public void clearLocalVideos() {
        LocalDataDao.getInstance().deleteCallVideosByType(2);
    }

    public boolean checkDownloadable(VideoInfo videoInfo) {
        // A stored row whose local file exists is rejected before any other check.
        if (videoInfo.getId() != null) {
            VideoInfo video = findVideo(videoInfo.getId());
            if (video != null) {
                File file = new File(video.getLocalPath());
                if (file.exists()) {
                    getInstance().showToast("\u60a8\u5df2\u7ecf\u4e0b\u8f7d\u4e86\u8fd9\u4e2a\u89c6\u9891\uff0c\u8bf7\u5728\u6211\u7684\u4e0b\u8f7d\u4e2d\u67e5\u627e");
                    return false;
                }
            }
        }
        // A missing voice URL is rejected, since the target file name is built from it further
        // down.
        if (EmptyUtils.isEmpty(videoInfo) || EmptyUtils.isEmpty(videoInfo.getVoiceUrl())) {
            getInstance().showToast("\u8981\u4e0b\u8f7d\u7684\u89c6\u9891\u4fe1\u606f\u4e0d\u5168\uff0c\u8bf7\u6362\u4e00\u4e2a\u8bd5\u8bd5");
            return false;
        }

        if (!SDCardUtils.isSDCardEnable()) {
            getInstance().showToast("\u8bf7\u786e\u4fdd\u5b58\u50a8\u7a7a\u95f4\u53ef\u7528");
            return false;
        }

        //if space is soon going to be full, stop the download
        if (SDCardUtils.getFreeSpace() <= 104857600L) {
            if (LocalDataDao.getInstance().getCallVideoById(videoInfo.getId()) == null) {
                getInstance().showToast("\u60a8\u7684\u7a7a\u95f4\u5df2\u4e0d\u8db3\uff0c\u8bf7\u91ca\u653e\u4e00\u4e9b\u7a7a\u95f4\u518d\u5c1d\u8bd5");
            }
            return false;
        } else {
            // The target is the video directory plus toFileName of the voice URL plus ".aia"; when
            // the file is absent its parent directories are created so the download has somewhere
            // to write.
            String path = Constant.getVideoPath() + ButtonAnimator.toFileName(videoInfo.getVoiceUrl()) + ".aia";
            File file = new File(path);
            if (!file.exists()) {
                file.getParentFile().mkdirs();
            } else {
                // A non-empty file whose length equals filesize counts as done. For example, with
                // filesize 5000000 and a file of 5000000 bytes, the video is saved as complete,
                // updateProgress posts at once and false is returned; a 3000000-byte file falls
                // through and returns true.
                if (file.length() > 0 && file.length() == videoInfo.getFilesize()) {
                    //更新状态
                    videoInfo.setProgress(file.length());
                    videoInfo.setVideoStatus(VideoInfo.VIDEO_STAUTS_COMPLETE);
                    getInstance().showToast("\u60a8\u5df2\u7ecf\u4e0b\u8f7d\u4e86\u8fd9\u4e2a\u89c6\u9891\uff0c\u8bf7\u5728\u6211\u7684\u4e0b\u8f7d\u4e2d\u67e5\u627e");
                    LocalDataDao.getInstance().saveCallVideo(videoInfo);
                    updateProgress(videoInfo.getId(), videoInfo.getProgress(), videoInfo.getVideoStatus());
                    return false;
                }
            }
        }
        return true;
    }

    public int getIncomingCount() {
        return LocalDataDao.getInstance().getCallVideoCount(1);
    }

    public int getOutgoingCount() {
        return LocalDataDao.getInstance().getCallVideoCount(2);
    }
}
