/*
 * Robolectric tests for the My tab: the counts in its two call-video titles, which video its
 * picture plays, the bundled fallback, and the four entries behind the login check. tagged seeds
 * LocalDataDao before openMyTab starts MainActivity and selects tab 2, so the tab reads the seeded
 * rows when it is built.
 */
package com.melnonia.aiacn;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.utils.SPUtils;
import com.melnonia.aiacn.activity.DownloadActivity;
import com.melnonia.aiacn.activity.MainActivity;
import com.melnonia.aiacn.activity.PreviewActivity;
import com.melnonia.aiacn.dao.LocalDataDao;
import com.melnonia.aiacn.data.Constant;
import com.melnonia.aiacn.entity.VideoInfo;
import com.melnonia.aiacn.view.ScrollTabsViewPager;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class MyTest extends AppTestBase {

    /**
     * The My tab counts the videos tagged for incoming and outgoing calls, and its picture
     * plays the default video: the newest finished incoming video whose file is there.
     */
    @Test
    public void myTabCountsTaggedVideosAndPlaysTheDefault() throws Exception {
        // Two seeded videos: 1001 is tagged for both calls and gets a file, while 1004 is tagged
        // incoming only and has none. The counts are therefore 2 incoming and 1 outgoing, and the
        // default is 1001 because 1004 has no file.
        VideoInfo withFile = tagged("1001", 1, 1);
        new File(withFile.getLocalPath()).getParentFile().mkdirs();
        // Creates an empty file at the local path; only its existence matters to the default-video
        // choice.
        new FileOutputStream(withFile.getLocalPath()).close();
        tagged("1004", 1, 0);

        View my = openMyTab();
        assertEquals("我的来电视频(2/10)", ((TextView) my.findViewById(R.id.incall_video).findViewById(R.id.title)).getText().toString());
        assertEquals("我的去电视频(1/10)", ((TextView) my.findViewById(R.id.outcall_video).findViewById(R.id.title)).getText().toString());
        my.findViewById(R.id.iv_default_video).performClick();
        Intent preview = nextStarted((MainActivity) my.getContext());
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("1001", ((VideoInfo) preview.getParcelableExtra("video")).getId());
    }

    /**
     * With no default video the bundled one plays; the four entries ask for login first
     * (cancel opens nothing) and, once logged in, open the download lists of types 0-3.
     */
    @Test
    public void entriesOpenTheListsBehindLogin() throws Exception {
        View my = openMyTab();
        MainActivity main = (MainActivity) my.getContext();
        ImageView picture = (ImageView) my.findViewById(R.id.iv_default_video);
        // With nothing seeded, the picture is the banner1 drawable, and a click passes a VideoInfo
        // for the bundled file marked as local with 1.
        assertEquals(R.drawable.banner1, Shadows.shadowOf(picture.getDrawable()).getCreatedFromResId());
        picture.performClick();
        VideoInfo bundled = nextStarted(main).getParcelableExtra("video");
        assertEquals(Constant.getSystemVideo(), bundled.getLocalPath());
        assertEquals(1, bundled.getIsLocalVideo());

        my.findViewById(R.id.incall_video).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您需要登录才能进入该模块", Shadows.shadowOf(dialog).getMessage().toString());
        // The negative button cancels; idling lets its handling run before checking that nothing
        // started.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextStarted(main));

        // Setting the is_logined preference directly skips the login flow for the entry checks.
        SPUtils.getInstance().put("is_logined", true);
        int[] entries = {R.id.incall_video, R.id.outcall_video, R.id.my_downloads, R.id.my_local};
        String[] titles = {"我的来电视频", "我的去电视频", "我的下载", "我的本地视频"};
        // The loop index doubles as the expected type extra, so the entries must stay in the order
        // 0-3.
        for (int type = 0; type < entries.length; type++) {
            my.findViewById(entries[type]).performClick();
            Intent list = nextStarted(main);
            assertEquals(DownloadActivity.class.getName(), list.getComponent().getClassName());
            assertEquals(type, list.getIntExtra("type", -1));
            assertEquals(titles[type], list.getStringExtra("title"));
        }
    }

    private View openMyTab() {
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(2).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return ((ScrollTabsViewPager) main.findViewById(R.id.tabs_pager)).getCurrentSelectedFragment().getView();
    }

    /**
     * Builds a video whose URLs point at the test server's port, with status 2 and the given flags
     * (1 counts a video for that call direction, 0 does not), then saves it through LocalDataDao.
     */
    private static VideoInfo tagged(String id, int coming, int outcall) {
        VideoInfo video = new VideoInfo();
        video.setId(id);
        video.setName("v" + id);
        video.setVoiceUrl("http://127.0.0.1:" + server.port() + "/video/" + id + ".mp4");
        video.setIcon("http://127.0.0.1:" + server.port() + "/icon/" + id + ".png");
        video.setVideoStatus(2);
        video.setIsComing(coming);
        video.setIsOutCall(outcall);
        LocalDataDao.getInstance().saveCallVideo(video);
        return video;
    }
}
