/*
 * Drives the video preview screen end to end. It reaches the screen from a tapped category row, or
 * by handing PreviewActivity a VideoInfo directly. Each case first registers the source's width
 * and height with the metadata shadow under the exact path or URL the page will read. It then
 * checks which URI the VideoView received and which buttons are shown, and counts rows in the
 * app's behaviour table. Clicks run synchronously on the main thread, so assertions follow them
 * directly; only the category list, filled from the server, needs polling.
 */
package com.melnonia.aiacn;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ListView;
import android.widget.VideoView;

import com.melnonia.aiacn.activity.CategoryActivity;
import com.melnonia.aiacn.activity.PreviewActivity;
import com.melnonia.aiacn.dao.LocalDataDao;
import com.melnonia.aiacn.entity.VideoInfo;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PreviewTest extends AppTestBase {

    /**
     * A tapped category row streams its voiceurl; a landscape 4:3 source that is not full
     * width gets the size toggle, which fits the video to the screen width; the play is logged as
     * behaviour 3; download queues the video (behaviour 4), and a second tap while it downloads
     * queues nothing more; back closes the page.
     */
    @Test
    public void tappedRowStreamsTheVideo() throws Exception {
        // Set before any activity starts, so every storage check made by the code under test sees
        // a mounted card.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent intent = new Intent(app, CategoryActivity.class);
        intent.putExtra("category_id", "101");
        CategoryActivity category = start(CategoryActivity.class, intent);
        final ListView list = (ListView) category.findViewById(R.id.list);
        // The adapter fills asynchronously from the server reply, so the row count is polled
        // rather than read once.
        waitFor("the category's videos", () -> list.getAdapter().getCount() == 3);
        // The click listener sits on the view the adapter builds, so a fresh row view is made for
        // position 0 and clicked.
        list.getAdapter().getView(0, null, list).performClick();
        // Robolectric records started activities without launching them; the recorded intent is
        // taken and started by hand below.
        Intent preview = nextStarted(category);
        VideoInfo video = preview.getParcelableExtra("video");
        assertEquals("1001", video.getId());
        // Dimensions are registered under the streaming URL before the page starts, because the
        // page reads them while starting; 1280 by 960 is the 4:3 landscape case.
        ShadowMediaMetadataRetriever.addMetadata(video.getVoiceUrl(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(video.getVoiceUrl(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "960");

        PreviewActivity activity = start(PreviewActivity.class, preview);
        VideoView videoView = (VideoView) activity.findViewById(R.id.videoView);
        assertEquals(video.getVoiceUrl(), Shadows.shadowOf(videoView).getVideoURIString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_download).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_screen).getVisibility());
        // Starting the page alone must have written exactly one play row.
        assertEquals(1, behaviourCount(3));

        activity.findViewById(R.id.iv_screen).performClick();
        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) videoView.getLayoutParams();
        // After the toggle the height follows the source ratio with integer division, e.g. a width
        // of 1080 gives 1080 * 960 / 1280 = 810.
        assertEquals(params.width * 960 / 1280, params.height);

        activity.findViewById(R.id.btn_download).performClick();
        assertTrue(ShadowToast.showedToast("成功添加到下载队列!"));
        activity.findViewById(R.id.btn_download).performClick();
        // Two taps but one row: the second tap, made while the first download is queued, must not
        // write another.
        assertEquals(1, behaviourCount(4));
        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * A stored row without its file still streams; with the .aia file the local copy plays
     * and download hides; a local video plays its own path. The size toggle hides for a full-width
     * (is_halfsize 1) video and for a portrait source.
     */
    @Test
    public void localCopiesPlayFromDisk() throws Exception {
        VideoInfo video = new VideoInfo();
        video.setId("1002");
        video.setName("搞笑狗狗跳舞");
        video.setVoiceUrl("http://127.0.0.1:" + server.port() + "/video/1002.mp4");
        video.setIs_halfsize("1");
        // Stores the row, so the page treats this video as a known download whose file may or may
        // not exist.
        LocalDataDao.getInstance().saveCallVideo(video);
        // Metadata is keyed by the local path, the source the page reads once the file exists;
        // 1280 by 720 is still landscape.
        ShadowMediaMetadataRetriever.addMetadata(video.getLocalPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(video.getLocalPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");

        // The file has not been created yet, so this page must fall back to the URL.
        PreviewActivity streaming = preview(video);
        assertEquals(video.getVoiceUrl(), uriOf(streaming));
        assertEquals(View.VISIBLE, streaming.findViewById(R.id.btn_download).getVisibility());

        new File(video.getLocalPath()).getParentFile().mkdirs();
        // An empty file is enough: only its existence switches the page to local playback.
        new FileOutputStream(video.getLocalPath()).close();
        PreviewActivity local = preview(video);
        assertEquals(video.getLocalPath(), uriOf(local));
        assertEquals(View.GONE, local.findViewById(R.id.btn_download).getVisibility());
        // is_halfsize "1" hides the toggle even for a landscape source.
        assertEquals(View.GONE, local.findViewById(R.id.iv_screen).getVisibility());

        VideoInfo own = new VideoInfo();
        own.setId("-1");
        own.setName("clip");
        own.setIsLocalVideo(1);
        // With isLocalVideo 1, the path set here is played as is.
        own.setLocalPath("/mnt/clip.mp4");
        // 720 wide by 1280 high makes the source portrait.
        ShadowMediaMetadataRetriever.addMetadata(own.getLocalPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(own.getLocalPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
        PreviewActivity portrait = preview(own);
        assertEquals("/mnt/clip.mp4", uriOf(portrait));
        assertEquals(View.GONE, portrait.findViewById(R.id.btn_download).getVisibility());
        assertEquals(View.GONE, portrait.findViewById(R.id.iv_screen).getVisibility());
        // The three previews opened in this test each logged one play.
        assertEquals(3, behaviourCount(3));
    }

    /**
     * A page opened without a video shows the error toast and closes.
     */
    @Test
    public void pageWithoutAVideoCloses() {
        // The intent carries no "video" extra.
        PreviewActivity activity = start(PreviewActivity.class, new Intent(app, PreviewActivity.class));
        assertTrue(ShadowToast.showedToast("亲，视频文件错误"));
        assertTrue(activity.isFinishing());
    }

    private PreviewActivity preview(VideoInfo video) {
        Intent intent = new Intent(app, PreviewActivity.class);
        intent.putExtra("video", video);
        return start(PreviewActivity.class, intent);
    }

    /**
     * Reads the URI string the VideoView shadow recorded from the page's setVideo call.
     */
    private static String uriOf(PreviewActivity activity) {
        return Shadows.shadowOf((VideoView) activity.findViewById(R.id.videoView)).getVideoURIString();
    }

    /**
     * Opens the app's database file read-only by path. The type is bound as a string parameter, so
     * 3 is queried as "3", and the finally block closes the cursor and then the database even when
     * reading fails.
     */
    private int behaviourCount(int type) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("aiacn.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM behaviour WHERE behav_type=?", new String[]{"" + type});
        try {
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            cursor.close();
            db.close();
        }
    }
}
