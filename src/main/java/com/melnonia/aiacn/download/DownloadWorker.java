/*
 * Downloads the file at a VideoInfo's voice URL into "<localPath>.tmp" with HTTP Range requests,
 * resuming from the temp file's current length, and renames it to the local path once its length
 * equals the expected size. The constructor runs a blocking HEAD request to learn that size and
 * creates the temp file. download() then loops on the calling thread until the file is finished or
 * stop(), called from another thread, sets the volatile flag. The shared VideoInfo's progress,
 * status and size are changed in place and reported to the DownloadManager2 singleton through
 * updateProgress, with stopTask ending the task.
 */
package com.melnonia.aiacn.download;

import android.util.Log;

import com.blankj.utilcode.utils.DeviceUtils;
import com.melnonia.aiacn.AIAApplication;
import com.melnonia.aiacn.entity.VideoInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadWorker {
    private static final String TAG = DownloadWorker.class.getSimpleName();
    /**
     * Stays null when the voice URL is malformed; download() opens every connection from it.
     */
    private URL url = null;
    private VideoInfo videoInfo;
    /**
     * Written by stop() and read by download() on its own thread; volatile makes the change
     * visible between chunks.
     */
    private volatile boolean stopped = false;
    /**
     * Blocks for the HEAD request, up to three attempts, before the temp file is checked.
     */
    public DownloadWorker(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
        try {
            this.url = new URL(videoInfo.getVoiceUrl());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        /*
        * Fetch the remote file size once, when the worker is created
        * */
        long fileSize = fetchFileSize(videoInfo.getVoiceUrl());
        // Only a positive size replaces the stored one, so -1 (no header) or 0 (bad URL, or no
        // answer) keeps the earlier value.
        if (fileSize > 0) videoInfo.setFilesize(fileSize);

        // The temp file's length, not the stored progress, is the resume point used by download().
        File file = new File(videoInfo.getLocalPath()+".tmp");
        if(!file.exists()){
            // Parent directories are made first, since createNewFile cannot create a file in a
            // missing directory.
            file.getParentFile().mkdirs();
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.d(TAG, "file "+file.getAbsolutePath()+" create "+(file.exists()?"success":"fail"));
        }
        // When the file still cannot be created, the task is reported as failed and stopped, but
        // the worker object is still returned to the caller.
        if(!file.exists()){
            //show error
            DownloadManager2.getInstance().showToast("创建文件失败,请确保存储空间可用");
            DownloadManager2.getInstance().updateProgress(videoInfo.getId(), videoInfo.getProgress(), VideoInfo.VIDEO_STAUTS_ERROR);
            DownloadManager2.getInstance().stopTask(videoInfo.getId());
        }
    }


    /*
    * get the total length of the file from remote server, */
    private long fetchFileSize(String url) {
        // Returns the Content-Length, -1 when the header is missing or not a number, or 0 for a
        // malformed URL or three failed attempts.
        URL fileUrl  = null;
        long fileSize = 0;
        try {
            fileUrl = new URL(url);
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
            return 0;
        }
        HttpURLConnection urlConnection = null;
        int currentTry = 0;
        // Up to three attempts; an IOException leads straight to the next, and after the third 0 is
        // returned.
        while (currentTry < 3) {
            try {
                urlConnection = (HttpURLConnection) fileUrl.openConnection();
                urlConnection.setConnectTimeout(30000);
                urlConnection.setRequestProperty("User-Agent", DeviceUtils.getUserAgent(AIAApplication.getInstance()));
                // HEAD asks for headers only, so no file body is transferred just to learn the
                // size.
                urlConnection.setRequestMethod("HEAD");

                // Identity encoding keeps Content-Length equal to the raw byte count rather than a
                // compressed length.
                urlConnection.setRequestProperty("Accept-Encoding", "identity");
                urlConnection.connect();

                try {
                    // A missing header gives null, and Long.parseLong(null) throws
                    // NumberFormatException, which yields -1 below.
                    fileSize = Long.parseLong(urlConnection.getHeaderField("Content-Length"));
                } catch (Exception e) {
                    fileSize = -1;e.printStackTrace();
                }

                urlConnection.disconnect();
                return fileSize;
            } catch (IOException e) {
                e.printStackTrace();
                new DownloadException(e.getMessage());
                currentTry++;
            }
        }
        return fileSize;
    }

    public void stop() {
        stopped = true;
    }

    /**
     * Each pass of the loop reopens the temp file and a fresh connection at the current offset, so
     * a failed pass can resume where the previous one stopped. After the loop the final status is
     * settled and always reported to the manager.
     */
    public void download() {
        int responseCode = 0;
        boolean finish = false;
        RandomAccessFile raf = null;
        InputStream in = null;
        long index = 0;
        HttpURLConnection connection = null;

        Log.d("huy_download", "start..."+videoInfo.toDownloadInfo());
        // After a failure caught below, the thread sleeps 2 s and tries again unless finish or
        // stopped has been set.
        while(!finish&&!stopped) {
            try{
                if(raf!=null){
                    try {
                        raf.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        videoInfo.setVideoStatus(VideoInfo.VIDEO_STAUTS_ERROR);
                        DownloadManager2.getInstance().updateProgress(videoInfo.getId(), videoInfo.getProgress(), videoInfo.getVideoStatus());
                        DownloadManager2.getInstance().stopTask(videoInfo.getId());
                    }
                }

                // The disk is taken as the source of truth: with stored progress 1000 and a temp
                // file of 800 bytes, progress becomes 800 and the request starts at byte 800.
                index = 0;
                try {
                    index = videoInfo.getProgress();
                    long len = new File(videoInfo.getLocalPath()+".tmp").length();
                    if(len!=index){
                        videoInfo.setProgress(len);
                        index = videoInfo.getProgress();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "read file size error");
                    videoInfo.setVideoStatus(VideoInfo.VIDEO_STAUTS_ERROR);
                    DownloadManager2.getInstance().updateProgress(videoInfo.getId(), videoInfo.getProgress(), videoInfo.getVideoStatus());
                    DownloadManager2.getInstance().stopTask(videoInfo.getId());
                }

                try {
                    // In "rwd" mode each write of file content is committed to storage
                    // synchronously, which keeps the file length in step with the reported
                    // progress.
                    raf = new RandomAccessFile(videoInfo.getLocalPath()+".tmp" , "rwd");
                }catch(Exception e){
                    videoInfo.setVideoStatus(VideoInfo.VIDEO_STAUTS_ERROR);
                    DownloadManager2.getInstance().updateProgress(videoInfo.getId(), videoInfo.getProgress(), videoInfo.getVideoStatus());
                    DownloadManager2.getInstance().stopTask(videoInfo.getId());
                }

                // Positions the write pointer after the bytes already on disk, so new data is
                // appended.
                raf.seek(index);

                // The file is already complete, so it is renamed without any network request.
                if(index>=videoInfo.getFilesize()){
                    finish = true;
                    videoInfo.setVideoStatus(VideoInfo.VIDEO_STAUTS_COMPLETE);
                    renameIfComplete(videoInfo);
                    Log.d("huy_download", "already finish b4 start:"+videoInfo.toDownloadInfo());
                    break;
                }

                // Releases the previous pass's stream and connection before a new one is opened.
                if(in!=null&&connection!=null){
                    try {
                        in.close();
                        connection.disconnect();
                    }catch(Exception e){
                        videoInfo.setVideoStatus(VideoInfo.VIDEO_STAUTS_ERROR);
                        DownloadManager2.getInstance().updateProgress(videoInfo.getId(), videoInfo.getProgress(), videoInfo.getVideoStatus());
                        DownloadManager2.getInstance().stopTask(videoInfo.getId());
                    }
                }

                try {
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(25000);
                    connection.setReadTimeout(20000);
                    connection.setRequestProperty("User-Agent", DeviceUtils.getUserAgent(AIAApplication.getInstance()));

                    // For example, index 800 with filesize 5000 sends "bytes=800-5000".
                    connection.setRequestProperty("Range", "bytes=" + index + "-" + videoInfo.getFilesize());
                    connection.setRequestProperty("Connection", "Keep-Alive");
                    connection.connect();
                    // On the first pass, a failed connect leaves responseCode at 0, which falls
                    // through to the error branch below.
                    responseCode = connection.getResponseCode();
                }catch(Exception e){
                    Log.e(TAG, e.getMessage());
                    videoInfo.setVideoStatus(VideoInfo.VIDEO_STAUTS_ERROR);
                    DownloadManager2.getInstance().updateProgress(videoInfo.getId(), videoInfo.getProgress(), videoInfo.getVideoStatus());
                    DownloadManager2.getInstance().stopTask(videoInfo.getId());
                }

                // A 206 reply is written at the index; a 200 reply, which ignored the range, holds
                // the whole file and is written from the start. Any other code fails the download.
                if (responseCode == HttpURLConnection.HTTP_PARTIAL || responseCode == HttpURLConnection.HTTP_OK) {
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        raf.seek(0);
                        // Progress is reset as well, so the running sum below counts from the
                        // start of the file.
                        videoInfo.setProgress(0);
                    }
                    in = connection.getInputStream();
                    // Reads in chunks of up to 512 KiB.
                    byte[] buffer = new byte[1024*512];
                    int len = 0;
                    try {
                        while ((len = in.read(buffer)) != -1) {
                            // The flag is checked after a read and before the write, so the chunk
                            // just read is dropped and the temp file ends at the last complete
                            // write, matching the next resume offset.
                            if (stopped) {
                                break;
                            }
                            try{
                                raf.write(buffer, 0, len);
                            }catch(Exception e){
                                e.printStackTrace();
                                // A failed write counts as zero bytes, so progress does not
                                // include data that never reached the file.
                                len = 0;
                                videoInfo.setVideoStatus(VideoInfo.VIDEO_STAUTS_ERROR);
                                DownloadManager2.getInstance().updateProgress(videoInfo.getId(), videoInfo.getProgress(), videoInfo.getVideoStatus());
                                DownloadManager2.getInstance().stopTask(videoInfo.getId());
                            }

                            // Progress counts bytes written: resuming at 800 and writing a
                            // 524288-byte chunk gives 525088.
                            videoInfo.setProgress(videoInfo.getProgress() + len);


                            Log.d("huy_download", "new progress:"+videoInfo.toDownloadInfo());

                            // Reaching the expected size marks the download complete, renames the
                            // temp file and ends the read loop.
                            if(videoInfo.getProgress()>=videoInfo.getFilesize()){
                                finish = true;
                                Log.d("huy_download", "finish sucess1..."+videoInfo.toDownloadInfo());
                                videoInfo.setVideoStatus(VideoInfo.VIDEO_STAUTS_COMPLETE);
                                renameIfComplete(videoInfo);
                                DownloadManager2.getInstance().updateProgress(videoInfo.getId(), videoInfo.getProgress(), videoInfo.getVideoStatus());
                                Log.d("huy_download", "update progress1..."+videoInfo.toDownloadInfo());
                                DownloadManager2.getInstance().updateProgress(videoInfo.getId(), videoInfo.getProgress(), videoInfo.getVideoStatus());
                                break;
                            }
                            Log.d("huy_download", "update progress..."+videoInfo.toDownloadInfo());
                            // Progress is reported after every chunk, so the manager is updated at
                            // most once per 512 KiB.
                            DownloadManager2.getInstance().updateProgress(videoInfo.getId(), videoInfo.getProgress(), videoInfo.getVideoStatus());
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                        videoInfo.setVideoStatus(VideoInfo.VIDEO_STAUTS_ERROR);
                        DownloadManager2.getInstance().updateProgress(videoInfo.getId(), videoInfo.getProgress(), videoInfo.getVideoStatus());
                        DownloadManager2.getInstance().stopTask(videoInfo.getId());
                    }
                    in.close();
                    connection.disconnect();
                    // A stream that ends without a stop request ends the loop; whether the
                    // download counts as complete is decided after the loop by comparing progress
                    // with the expected size.
                    if (stopped == false) {
                        finish = true;
                        Log.v(TAG, ">>DownloadWorker thread name finish : " + Thread.currentThread().getName());
                    }
                } else {
                    videoInfo.setVideoStatus(VideoInfo.VIDEO_STAUTS_ERROR);
                    DownloadManager2.getInstance().updateProgress(videoInfo.getId(), videoInfo.getProgress(), videoInfo.getVideoStatus());
                    DownloadManager2.getInstance().stopTask(videoInfo.getId());
                }
            } catch (Exception e) {
                // Any failure in the pass is reported as an error, the stream and connection are
                // released, and the loop pauses 2 s before its next check.
                if(e!=null){
                    e.printStackTrace();
                    videoInfo.setVideoStatus(VideoInfo.VIDEO_STAUTS_ERROR);
                    DownloadManager2.getInstance().updateProgress(videoInfo.getId(), videoInfo.getProgress(), videoInfo.getVideoStatus());
                    DownloadManager2.getInstance().stopTask(videoInfo.getId());
                }
                try {
                    if(in!=null) in.close();
                    if(connection!=null)connection.disconnect();
                } catch (Exception e1) {
                    videoInfo.setVideoStatus(VideoInfo.VIDEO_STAUTS_ERROR);
                    DownloadManager2.getInstance().updateProgress(videoInfo.getId(), videoInfo.getProgress(), videoInfo.getVideoStatus());
                    DownloadManager2.getInstance().stopTask(videoInfo.getId());
                }
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException ie) {
                }
            } finally {
                // The file handle is closed at the end of every pass, whether it succeeded or
                // failed.
                if(raf!=null){
                    try {
                        raf.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        videoInfo.setVideoStatus(VideoInfo.VIDEO_STAUTS_ERROR);
                        DownloadManager2.getInstance().updateProgress(videoInfo.getId(), videoInfo.getProgress(), videoInfo.getVideoStatus());
                        DownloadManager2.getInstance().stopTask(videoInfo.getId());
                    }
                }
            }
        }
        Log.d("huy_download", "update progress 2"+videoInfo.toDownloadInfo());
        // This is the last chance to mark completion, for example when the stream ended exactly at
        // the expected size without the in-loop check firing.
        if(videoInfo.getProgress()>=videoInfo.getFilesize()){
            videoInfo.setVideoStatus(VideoInfo.VIDEO_STAUTS_COMPLETE);
            renameIfComplete(videoInfo);
        }
        // Reported and stopped whether the loop ended by completion, error or stop(), so the
        // manager always hears the final state.
        DownloadManager2.getInstance().updateProgress(videoInfo.getId(), videoInfo.getProgress(), videoInfo.getVideoStatus());
        DownloadManager2.getInstance().stopTask(videoInfo.getId());
    }

    /**
     * Renames only when the status is complete and the temp length equals the expected size
     * exactly; otherwise the temp file is left in place for a later resume.
     */
    private void renameIfComplete(VideoInfo videoInfo) {
        if(videoInfo.getVideoStatus()==VideoInfo.VIDEO_STAUTS_COMPLETE) {
            File tmpFile = new File(videoInfo.getLocalPath() + ".tmp");
            if (tmpFile.exists() && tmpFile.length() == videoInfo.getFilesize()) {
                tmpFile.renameTo(new File(videoInfo.getLocalPath()));
            }
        }
    }
}
