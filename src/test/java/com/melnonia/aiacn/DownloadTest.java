/*
 * Checks DownloadManager2 end to end against local HTTP servers: adding a video, refusing it or
 * taking it as already done, failures, and cancelling a queued entry. Rows are read back from
 * LocalDataDao, and target files are named by ButtonAnimator.toFileName of the voice URL plus .aia
 * under Constant.getVideoPath(), with a .tmp suffix for the partial file. Downloads end on other
 * threads, so each test waits on a stored status, a toast, a listener callback or a button state;
 * in these assertions status 2 is done and 4 is failed.
 */
package com.melnonia.aiacn;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melnonia.aiacn.activity.CategoryActivity;
import com.melnonia.aiacn.activity.MainActivity;
import com.melnonia.aiacn.dao.LocalDataDao;
import com.melnonia.aiacn.data.Constant;
import com.melnonia.aiacn.download.DownloadManager2;
import com.melnonia.aiacn.entity.VideoInfo;
import com.melnonia.aiacn.utils.ButtonAnimator;
import com.melnonia.aiacn.view.ScrollTabsViewPager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DownloadTest extends AppTestBase {

    /**
     * Runs before every test, so each download sees storage reported as mounted.
     */
    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * A category row's download button fetches the video into its .aia file of the
     * listed size, marks the row done and tagged, and the row's button is disabled on the next bind.
     */
    @Test
    public void downloadButtonFetchesTheVideo() throws Exception {
        Intent intent = new Intent(app, CategoryActivity.class);
        intent.putExtra("category_id", "101");
        intent.putExtra("title", "搞笑");
        CategoryActivity activity = start(CategoryActivity.class, intent);
        final ListView list = (ListView) activity.findViewById(R.id.list);
        // Exactly three entries are waited for, the category's full list.
        waitFor("the category's videos", () -> list.getAdapter().getCount() == 3);
        VideoInfo video = (VideoInfo) list.getAdapter().getItem(0);
        assertEquals("1001", video.getId());
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(row.findViewById(R.id.download).isEnabled());

        row.findViewById(R.id.download).performClick();
        // The queued toast is checked straight after the click, with no wait.
        assertTrue(ShadowToast.showedToast("成功添加到下载队列!"));
        // Adding from the category row stores the video with isOutCall 1, so the wait needs both
        // that flag and status 2.
        waitFor("the download to finish", () -> {
            VideoInfo stored = LocalDataDao.getInstance().getCallVideoById("1001");
            return stored != null && stored.getVideoStatus() == 2 && stored.getIsOutCall() == 1;
        });

        String path = Constant.getVideoPath() + ButtonAnimator.toFileName(video.getVoiceUrl()) + ".aia";
        assertEquals(24576, new File(path).length());
        // No .tmp file remains, so the partial file was replaced by the final .aia file.
        assertFalse(new File(path + ".tmp").exists());
        VideoInfo stored = LocalDataDao.getInstance().getCallVideoById("1001");
        assertEquals(path, stored.getLocalPath());
        // Progress equals the file length, 24576 bytes.
        assertEquals(24576, stored.getProgress());
        assertEquals(1, stored.getIsComing());
        assertTrue(ShadowToast.showedToast("猫咪接电话 下载成功!"));
        // Rebinding with the same row as the recycled view re-evaluates the button, now disabled
        // for a downloaded video.
        assertFalse(list.getAdapter().getView(0, row, list).findViewById(R.id.download).isEnabled());
    }

    /**
     * On the find tab the list, told by its download listener, repaints the video's
     * button disabled once the download ends.
     */
    @Test
    public void findTabRepaintsTheButtonWhenTheDownloadEnds() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        // The pager's selected fragment at start is the find tab.
        final View find = ((ScrollTabsViewPager) main.findViewById(R.id.tabs_pager)).getCurrentSelectedFragment().getView();
        waitFor("the find tab's videos", () -> downloadButton(find, "猫咪接电话") != null);
        downloadButton(find, "猫咪接电话").performClick();
        // The button is looked up again on each check, since the list may rebuild its rows when
        // the download ends.
        waitFor("the button to turn disabled", () -> !downloadButton(find, "猫咪接电话").isEnabled());
        assertEquals(2, LocalDataDao.getInstance().getCallVideoById("1001").getVideoStatus());
    }

    /** The download button beside the shown title, or null. */
    private static View downloadButton(View view, String title) {
        // Depth first: the first TextView whose text equals the title wins, and the download view
        // is searched among its parent's children; null if none is found there or anywhere below.
        if (view instanceof TextView && title.equals(((TextView) view).getText().toString())) {
            return ((View) view.getParent()).findViewById(R.id.download);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = downloadButton(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A video without a voice URL and one already downloaded are refused with a toast; a
     * complete file on disk without a row is taken as done.
     */
    @Test
    public void refusesVideosItCannotOrNeedNotFetch() throws Exception {
        // A video with only an id and no voice URL is refused, and no row is stored for it.
        VideoInfo noUrl = new VideoInfo();
        noUrl.setId("1002");
        DownloadManager2.getInstance().addDownload(noUrl);
        waitFor("the refusal", () -> ShadowToast.showedToast("要下载的视频信息不全，请换一个试试"));
        assertNull(LocalDataDao.getInstance().getCallVideoById("1002"));

        // 1004 is stored with a 100 byte file at its local path; adding a new copy is refused, and
        // neither its status nor the 100 byte file changes, though the listed size is 24576.
        VideoInfo done = video("1004", "24576");
        LocalDataDao.getInstance().saveCallVideo(done);
        writeFile(done.getLocalPath(), 100);
        DownloadManager2.getInstance().addDownload(video("1004", "24576"));
        waitFor("the refusal", () -> ShadowToast.showedToast("您已经下载了这个视频，请在我的下载中查找"));
        assertEquals(0, LocalDataDao.getInstance().getCallVideoById("1004").getVideoStatus());
        assertEquals(100, new File(done.getLocalPath()).length());

        // 1005 has no row but a 300 byte file already sits at its .aia path, matching its listed
        // size of 300.
        VideoInfo onDisk = video("1005", "300");
        String path = Constant.getVideoPath() + ButtonAnimator.toFileName(onDisk.getVoiceUrl()) + ".aia";
        writeFile(path, 300);
        // Clearing earlier toasts makes the later check see only a toast from this add.
        ShadowToast.reset();
        DownloadManager2.getInstance().addDownload(onDisk);
        waitFor("the stored row", () -> {
            VideoInfo stored = LocalDataDao.getInstance().getCallVideoById("1005");
            return stored != null && stored.getIsComing() == 1;
        });
        assertTrue(ShadowToast.showedToast("您已经下载了这个视频，请在我的下载中查找"));
        VideoInfo stored = LocalDataDao.getInstance().getCallVideoById("1005");
        assertEquals(2, stored.getVideoStatus());
        assertEquals(300, stored.getProgress());
    }

    /**
     * A download ends whatever is left to fetch: a temp file already holding the whole
     * video is taken as done; a video the server lacks, or a server that can't be reached, fails,
     * and listeners hear of it.
     */
    @Test
    public void downloadsEndWhenNothingIsLeftToFetch() throws Exception {
        // A .tmp file already holding all 24576 bytes is finished into the final .aia file without
        // fetching more.
        VideoInfo whole = video("1001", "24576");
        String path = Constant.getVideoPath() + ButtonAnimator.toFileName(whole.getVoiceUrl()) + ".aia";
        writeFile(path + ".tmp", 24576);
        DownloadManager2.getInstance().addDownload(whole);
        waitFor("the download to finish", () -> LocalDataDao.getInstance().getCallVideoById("1001").getVideoStatus() == 2);
        assertEquals(24576, new File(path).length());

        // Its failure comes within a second of the last report, and still reaches the listener.
        final int[] reported = {-1};
        DownloadManager2.getInstance().addListener("9999", video -> reported[0] = video.getVideoStatus());
        DownloadManager2.getInstance().addDownload(video("9999", "24576"));
        waitFor("the missing video to fail", () -> reported[0] == 4);

        // Binding port 0 and closing the socket gives a port with no listener, so the download
        // cannot connect.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        VideoInfo unreachable = video("1003", "30720");
        unreachable.setVoiceUrl("http://127.0.0.1:" + closed.getLocalPort() + "/video/1003.mp4");
        DownloadManager2.getInstance().addDownload(unreachable);
        waitFor("the unreachable video to fail", () -> LocalDataDao.getInstance().getCallVideoById("1003").getVideoStatus() == 4);
    }

    /**
     * A video deleted while it waits behind three running downloads is never fetched; the
     * next one in the queue is.
     */
    @Test
    public void deletingAQueuedVideoCancelsIt() throws Exception {
        // This server answers each size request only when let through, so those downloads keep
        // running; it has no files.
        Semaphore sizes = new Semaphore(0);
        // A cached pool gives each request its own thread, so a HEAD held on the semaphore does
        // not stall other requests.
        ExecutorService pool = Executors.newCachedThreadPool();
        HttpServer held = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        held.setExecutor(pool);
        // Only HEAD requests wait for a permit; every request then gets a 404 with no body, length
        // -1.
        held.createContext("/", exchange -> {
            if (exchange.getRequestMethod().equals("HEAD")) {
                sizes.acquireUninterruptibly();
            }
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        held.start();
        try {
            // Three held downloads take the three running slots, so later adds must wait in the
            // queue.
            String[] running = {"901", "902", "903"};
            for (String id : running) {
                VideoInfo video = video(id, "100");
                video.setVoiceUrl("http://127.0.0.1:" + held.getAddress().getPort() + "/video/" + id + ".mp4");
                DownloadManager2.getInstance().addDownload(video);
            }
            // 1002 is queued fourth and 1005 fifth, and 1002 is deleted before any slot frees.
            VideoInfo deleted = video("1002", "18432");
            DownloadManager2.getInstance().addDownload(deleted);
            DownloadManager2.getInstance().addDownload(video("1005", "12288"));
            DownloadManager2.getInstance().deleteVideo(deleted);
            // One thread comes free and takes the queue in order.
            sizes.release();
            // 1005, served by the main server, finishes, and the deleted 1002 never got a file.
            waitFor("the next video", () -> LocalDataDao.getInstance().getCallVideoById("1005").getVideoStatus() == 2);
            assertFalse(new File(deleted.getLocalPath()).exists());
            // The two remaining held size requests are let through, so every held download ends on
            // the 404 with status 4.
            sizes.release(2);
            for (String id : running) {
                waitFor("the held download to fail", () -> LocalDataDao.getInstance().getCallVideoById(id).getVideoStatus() == 4);
            }
        } finally {
            // Runs even when an assertion fails, so the held server and its threads do not outlive
            // the test.
            held.stop(0);
            pool.shutdown();
        }
    }

    /**
     * Builds a video on the main test server with the size as a string; status and flags are left
     * unset.
     */
    private static VideoInfo video(String id, String size) {
        VideoInfo video = new VideoInfo();
        video.setId(id);
        video.setName("v" + id);
        video.setVoiceUrl("http://127.0.0.1:" + server.port() + "/video/" + id + ".mp4");
        video.setFilesize(size);
        return video;
    }

    /**
     * Writes length zero bytes, creating parent folders first, to stand for a complete or partial
     * download.
     */
    private static void writeFile(String path, int length) throws Exception {
        new File(path).getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(path);
        out.write(new byte[length]);
        out.close();
    }
}
