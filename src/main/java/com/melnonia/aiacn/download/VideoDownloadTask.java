/*
 * An AsyncTask that downloads a VideoInfo's URL into "<base>.tmp" under the video directory,
 * resuming from the temp file's length with an open-ended Range request, and renames it to
 * "<base>.aia" when done. doInBackground returns "ok", "stop" or null. onPostExecute turns that
 * into handler message 113, 117 or 112, while onProgressUpdate sends throttled 115 messages. Each
 * message carries the video id in a Bundle. stop() may be called from another thread; the
 * background loop reads the volatile flag between chunks.
 */
package com.melnonia.aiacn.download;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.blankj.utilcode.utils.FileUtils;
import com.blankj.utilcode.utils.LogUtils;
import com.melnonia.aiacn.entity.VideoInfo;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class VideoDownloadTask extends AsyncTask<String, Integer, String> {
    public static String TAG = "DownloadVideoAsyncTask";
    private VideoInfo videoInfo;

    private volatile boolean stopped = false;
    private String downloadUrl;
    private String tempFileName;
    private String finalFileName;//最终要的得到的文件名

    private String baseName;

    private Handler handler;

    /**
     * The last percentage sent to the handler, used to throttle progress messages.
     */
    private int lastPercent = 0;

    @Override
    protected String doInBackground(String... strs) {
        String result = null;

        // Expects at least one argument; "1" discards the temp file and starts over, while any
        // other value resumes.
        boolean redirect = strs[0] != null && strs[0].equals("1");
        lastPercent = 0;
        LogUtils.e("MyAsyncTask", "doInBackground-------------> 是否重下：" + redirect);
        int compeleteSize = 0;
        //如果目录不存在，则创建目录
        File tmpDir = new File(com.melnonia.aiacn.data.Constant.getVideoPath());
        if (!tmpDir.exists()) {
            LogUtils.e("MyAsyncTask", "doInBackground-----------创建文件夹");
            tmpDir.mkdirs();
        }

        String tmpFileFullName = com.melnonia.aiacn.data.Constant.getVideoPath() + tempFileName;

        //判断最终文件是否下载完毕
        File oldFile = new File(com.melnonia.aiacn.data.Constant.getVideoPath() + finalFileName);
        // An existing final file counts as finished with no request made.
        if (oldFile.exists()) {
            //该文件不需要下载了。
            result = "ok";
        } else {
            //判断文件是否存在
            File tmpFile = new File(tmpFileFullName);
            if (tmpFile.exists()) {

                if (redirect) {
                    LogUtils.d(TAG, "delete tmp file!");
                    FileUtils.deleteFile(tmpFileFullName);
                } else {
                    // The temp file's length becomes the resume offset and the start of the Range
                    // header.
                    compeleteSize = Integer.valueOf(String.valueOf(tmpFile.length()));
                }

            }
            LogUtils.d(TAG, "---------compeleteSize:" + compeleteSize);
            InputStream in = null;
            RandomAccessFile threadFile = null;
            HttpURLConnection conn = null;
            try {

                LogUtils.d(TAG, "MyAsyncTask 开始下载：" + downloadUrl);
                URL url = new URL(downloadUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(30000);
                conn.setRequestMethod("GET");
                // An open-ended range, for example "bytes=3000-", asks for everything from that
                // offset to the end.
                conn.setRequestProperty("Range", "bytes=" + compeleteSize + "-");
                // 416: the temp file already holds the whole file, so it is done.
                if (conn.getResponseCode() == 416) {
                    return "ok";
                }
                // 200: the server ignored the range and sends the whole file, which is then
                // written from the start.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    compeleteSize = 0;
                }

                // Gives the remaining bytes for a 206 reply, the whole file for a 200 reply, or -1
                // when the length is unknown.
                int contentLength = conn.getContentLength();
                LogUtils.d(TAG, "MyAsyncTask 剩余文件大小：" + contentLength);

                // The total size is already-held plus remaining bytes, for example 3000 + 7000 =
                // 10000. An unknown length skips writing, leaves the result null and leads to
                // message 112.
                int fileSize = contentLength + compeleteSize;
                if (fileSize > 0 && contentLength != -1) {
                    threadFile = new RandomAccessFile(tmpFileFullName, "rwd");
                    //从已下载的位置开始写文件
                    threadFile.seek(compeleteSize);

                    in = conn.getInputStream();
                    byte[] buffer = new byte[1024 * 100];
                    int len = -1;
                    while ((len = in.read(buffer)) != -1) {

                        if (stopped) {
                            // The finally block still closes everything, and the temp file keeps
                            // every chunk written so far.
                            return "stop";
                        }

                        threadFile.write(buffer, 0, len);
                        compeleteSize += len;
                        // The multiplication is done in long so it cannot overflow int on large
                        // files; for example, 5000 of 10000 gives 50.
                        int percent = (int) (compeleteSize * 100L / fileSize);
                        LogUtils.d(TAG, "MyAsyncTask 文件大小：" + fileSize);
                        publishProgress(percent, compeleteSize);
                    }
                    // "ok" is set only after the stream ends; an exception leaves the result null.
                    result = "ok";
                }
            } catch (Exception e) {

                e.printStackTrace();
            } finally {
                try {
                    if (in != null) in.close();
                    if (threadFile != null) threadFile.close();
                    if (conn != null) conn.disconnect();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }


        }

        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        Message msg = new Message();

        if (result != null && result.equals("ok")) {
            LogUtils.d(TAG, "[MyAsyncTask] 下载完成");
            // This path is built the same way as tempFileName, so it names the file just written.
            File tmpFile = new File(com.melnonia.aiacn.data.Constant.getVideoPath() + baseName + ".tmp");//存储路径名称
            tmpFile.renameTo(new File(com.melnonia.aiacn.data.Constant.getVideoPath() + finalFileName));

            msg.what = 113;
        } else if (result != null && result.equals("stop")) {
            LogUtils.d(TAG, "[MyAsyncTask] 下载暂停");
            //标记下载任务暂停
            msg.what = 117;
        } else {
            LogUtils.d(TAG, "[MyAsyncTask] 下载失败，没有找到文件");
            //标示下载错误的问题。
            msg.what = 112;
        }
        msg.obj = videoInfo;
        //将数据放入数据bundle中
        Bundle bundle = new Bundle();
        // The id travels in the Bundle under "video_id" as well as in msg.obj.
        bundle.putString("video_id", videoInfo.getID());//这里传递所需要的值。
        msg.setData(bundle);
        handler.sendMessage(msg);
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        LogUtils.d(TAG, "downloading-------->:" + progress[0] + "---->compeleteSize:" + progress[1]);
        // A message is sent only when the percent rose by more than 5 since the last one sent, or
        // at 100. After 10, a value of 15 is skipped and 16 is sent.
        if(progress[0] - lastPercent > 5 || progress[0] == 100) {
            this.lastPercent = progress[0];
            Message msg = new Message();
            //发送下载的进度
            msg.what = 115;

            //将数据放入数据bundle中
            Bundle bundle = new Bundle();
            bundle.putString("video_id", videoInfo.getID());//这里传递所需要的值。
            bundle.putInt("doSize", progress[0]);
            bundle.putInt("compeleteSize", progress[1]);

            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }


    /**
     * 初始化
     *
     * @param videoInfo 视频对象
     * @param handler   句柄，用于通知进度
     */
    public VideoDownloadTask(VideoInfo videoInfo, Handler handler) {
        this.handler = handler;
        this.videoInfo = videoInfo;
        this.downloadUrl = videoInfo.getVoiceUrl();
        this.baseName = getBaseName(downloadUrl);
        this.finalFileName = baseName + ".aia";
        this.tempFileName = baseName + ".tmp";

        LogUtils.e("MyAsyncTask", "start------------->");
        LogUtils.e("MyAsyncTask", "downloadUrl------------->" + downloadUrl);
        LogUtils.e("MyAsyncTask", "临时文件名------------->" + tempFileName);
        LogUtils.e("MyAsyncTask", "最终文件名------------->" + finalFileName);

    }

    /**
     * Stops the download at the next chunk; the handler then gets 117 and the temp file stays for
     * a later resume.
     */
    public void stop() {
        stopped = true;
    }

    /**
     * 从URL中截取辅助名称(用于本地文件，防止同名)
     */
    private String getBaseName(String url) {
        // Takes the text between the last slash and the last dot, for example "clip01" from
        // ".../clip01.mp4".
        return url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."));
    }
}
