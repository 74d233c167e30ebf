/*
 * Exercises DownloadActivity's list types 0 to 3 over rows written straight into LocalDataDao. The
 * remote helper stores a VideoInfo served by the test server with a chosen status and incoming and
 * outgoing flags, and list starts the activity for a type and returns its ListView. Tests then
 * read row text through fresh adapter views, press the edit, delete, retry and scan controls, and
 * wait on the database, files, toasts or row text for the asynchronous results. The scan test
 * starts ScanningService by hand from the intent the activity queued.
 */
package com.melnonia.aiacn;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melnonia.aiacn.activity.DownloadActivity;
import com.melnonia.aiacn.dao.LocalDataDao;
import com.melnonia.aiacn.download.ScanningService;
import com.melnonia.aiacn.entity.VideoInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class DownloadListTest extends AppTestBase {

    /**
     * Types 0-3 list the incoming, outgoing, downloaded and local videos; in the
     * downloads list edit mode shows delete, which removes the row and its file, and edit mode
     * ends when the list is empty.
     */
    @Test
    public void listsShowTheirVideosAndDownloadsDelete() throws Exception {
        // 1001 is incoming with status 2, and an empty file is created at the video's local path,
        // parent folders first, so the delete below can be seen removing it.
        VideoInfo coming = remote("1001", 2, 1, 0);
        new File(coming.getLocalPath()).getParentFile().mkdirs();
        new FileOutputStream(coming.getLocalPath()).close();
        remote("1004", 2, 0, 1);
        // A local video carries its own path and a 2048 byte size and is saved through the same
        // DAO call as the remote rows.
        VideoInfo own = new VideoInfo();
        own.setName("clip");
        own.setIsLocalVideo(1);
        own.setLocalPath("/mnt/clip.mp4");
        own.setFilesize(2048);
        LocalDataDao.getInstance().saveCallVideo(own);

        assertEquals("v1001", rowText(list(0), 0, R.id.name));
        assertEquals("v1004", rowText(list(1), 0, R.id.name));
        assertEquals("clip", rowText(list(3), 0, R.id.name));
        // 2048 bytes shows as 2.05 kB: 2048 / 1000 = 2.048, rounded to two decimals.
        assertEquals("2.05 kB", rowText(list(3), 0, R.id.state));
        ListView downloads = list(2);
        // The downloads list holds both remote rows, 1001 and 1004, whatever their incoming or
        // outgoing flag, and not the local clip.
        assertEquals(2, downloads.getAdapter().getCount());
        assertEquals("已完成", rowText(downloads, 0, R.id.state));

        // list returns only the ListView, so its context is taken as the activity to reach the
        // title bar's edit button.
        DownloadActivity activity = (DownloadActivity) downloads.getContext();
        TextView edit = (TextView) activity.findViewById(R.id.right_btn);
        edit.performClick();
        assertEquals("取消", edit.getText().toString());
        // Each pass deletes the row at position 0 and expects the count to fall, 2 to 1 and then 1
        // to 0; the button text after the loop shows edit mode ended once the list emptied.
        for (int left = 1; left >= 0; left--) {
            View row = downloads.getAdapter().getView(0, null, downloads);
            row.findViewById(R.id.btn_delete).performClick();
            assertEquals(left, downloads.getAdapter().getCount());
        }
        assertNull(LocalDataDao.getInstance().getCallVideoById("1001"));
        assertEquals("编辑", edit.getText().toString());
        // The row goes at once, but the file's removal is waited for on its own.
        waitFor("the file's removal", () -> !new File(coming.getLocalPath()).exists());
    }

    /**
     * A failed download retried from the downloads list finishes, and its row,
     * kept up to date by the list's download listener, shows it done.
     */
    @Test
    public void failedDownloadRetriesFromTheList() throws Exception {
        // Reports external storage as mounted for the download the retry starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Status 4 is the stored state this row shows as failed and clickable for retry.
        VideoInfo failed = remote("1001", 4, 0, 0);
        ListView downloads = list(2);
        // The list's own laid-out child is used, not a fresh getView, so it is the row the list's
        // download listener updates.
        View row = downloads.getChildAt(0);
        assertEquals("失败，点击重试", ((TextView) row.findViewById(R.id.state)).getText().toString());
        row.performClick();
        final TextView state = (TextView) row.findViewById(R.id.state);
        waitFor("the row to show the download done", () -> "已完成".equals(state.getText().toString()));
        // Status 2 is stored, and the file reaches the 24576 byte size that remote sets.
        assertEquals(2, LocalDataDao.getInstance().getCallVideoById("1001").getVideoStatus());
        assertEquals(24576, new File(failed.getLocalPath()).length());
    }

    /**
     * A row recycled from one video to another keeps showing the other video while
     * the first one downloads.
     */
    @Test
    public void recycledRowShowsOnlyItsNewVideo() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        remote("1001", 4, 0, 0);
        remote("1004", 4, 0, 0);
        ListView downloads = list(2);
        VideoInfo first = (VideoInfo) downloads.getAdapter().getItem(0);
        // getView(0) builds a row for the first video, then getView(1, row) rebinds that same view
        // to the second video, as the list does when it recycles rows.
        View row = downloads.getAdapter().getView(0, null, downloads);
        downloads.getAdapter().getView(1, row, downloads);
        // The click on the list's child at 0 starts the first video's download, while row now
        // shows the second video, which stays at status 4.
        downloads.getChildAt(0).performClick();
        waitFor("the first video's download", () -> ShadowToast.showedToast(first.getName() + " 下载成功!"));
        assertEquals("失败，点击重试", ((TextView) row.findViewById(R.id.state)).getText().toString());
    }

    /**
     * The scan button starts ScanningService, which finds an .mp4 under /mnt/, stores it
     * as a local video and hands it to the list.
     */
    @Test
    public void scanFindsLocalVideos() throws Exception {
        // A fresh folder per run under /mnt/, named with nanoTime, so leftovers cannot collide;
        // the finally block removes the file and then the folder.
        File folder = new File("/mnt/aiacn-scan-" + System.nanoTime());
        try {
            folder.mkdirs();
            FileOutputStream out = new FileOutputStream(new File(folder, "scanned.mp4"));
            out.write(new byte[64]);
            out.close();
            ListView local = list(3);
            DownloadActivity activity = (DownloadActivity) local.getContext();
            // On type 3 the right button starts the scan; its label is checked again after the
            // scan ends.
            activity.findViewById(R.id.right_btn).performClick();
            // Robolectric records started services, so the intent is read back and the service is
            // created and given startCommand by hand, with flags 0 and start id 1.
            Intent scan = Shadows.shadowOf(app).getNextStartedService();
            assertEquals(ScanningService.class.getName(), scan.getComponent().getClassName());
            Robolectric.buildService(ScanningService.class, scan).create().startCommand(0, 1);
            waitFor("the scan's end", () -> ShadowToast.showedToast("扫描结束"));
            VideoInfo listed = null;
            // The scanned video is matched by full path, so any other local videos in the list do
            // not matter; if none matches, listed stays null and the next line fails.
            for (int i = 0; i < local.getAdapter().getCount(); i++) {
                VideoInfo video = (VideoInfo) local.getAdapter().getItem(i);
                if (video.getLocalPath().equals(new File(folder, "scanned.mp4").getPath())) {
                    listed = video;
                }
            }
            // The stored name is the file name without its .mp4 extension.
            assertEquals("scanned", listed.getName());
            assertEquals(1, LocalDataDao.getInstance().getCallVideoById(listed.getId()).getIsLocalVideo());
            assertEquals("扫描", ((TextView) activity.findViewById(R.id.right_btn)).getText().toString());
        } finally {
            new File(folder, "scanned.mp4").delete();
            folder.delete();
        }
    }

    /**
     * Starts a new DownloadActivity for the given type extra and returns its list.
     */
    private ListView list(int type) {
        Intent intent = new Intent(app, DownloadActivity.class);
        intent.putExtra("type", type);
        return (ListView) start(DownloadActivity.class, intent).findViewById(R.id.list);
    }

    private static String rowText(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Stores a video whose URL points at the test server's /video/<id>.mp4, with a 24576 byte size
     * that the download tests compare files against.
     */
    private static VideoInfo remote(String id, int status, int coming, int outcall) {
        VideoInfo video = new VideoInfo();
        video.setId(id);
        video.setName("v" + id);
        video.setVoiceUrl("http://127.0.0.1:" + server.port() + "/video/" + id + ".mp4");
        video.setFilesize(24576);
        video.setVideoStatus(status);
        video.setIsComing(coming);
        video.setIsOutCall(outcall);
        LocalDataDao.getInstance().saveCallVideo(video);
        return video;
    }
}
