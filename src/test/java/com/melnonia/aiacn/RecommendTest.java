package com.melnonia.aiacn;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.utils.SPUtils;
import com.melnonia.aiacn.activity.RecommendADActivity;
import com.melnonia.aiacn.activity.RecommendActivity;
import com.melnonia.aiacn.activity.RecommendVideoActivity;
import com.melnonia.aiacn.view.MyWebView;
import com.melnonia.aiacn.view.RemmendVideoView;
import com.melnonia.aiacn.view.RemmendView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecommendTest extends AppTestBase {
    private static final String ACTION = "com.melnonia.aiaen.ACTION_REMMEND_PREVIEW";

    /** Opened as PhoneService opens it when a call ends. */
    private <T extends Activity> T open(Class<T> cls, String videoId) {
        return start(cls, new Intent(app, cls).putExtra("phone", "13800138000").putExtra("video_id", videoId));
    }

    /** The first view the server's reply put into the given layout (a toast means none came). */
    private static View filled(Activity activity, int layoutId) throws Exception {
        final LinearLayout layout = (LinearLayout) activity.findViewById(layoutId);
        waitFor("the recommendation", () -> layout.getChildCount() > 0 || ShadowToast.shownToastCount() > 0);
        assertNull("toast instead of content", ShadowToast.getTextOfLatestToast());
        return layout.getChildAt(0);
    }

    /** The two titles of a recommend list's first row. */
    private static String firstRow(View remmendView) {
        ListView list = (ListView) ((RemmendView) remmendView).getChildAt(0);
        View row = list.getAdapter().getView(0, null, list);
        return ((TextView) row.findViewById(R.id.item_left).findViewById(R.id.title)).getText() + ","
                + ((TextView) row.findViewById(R.id.item_right).findViewById(R.id.title)).getText();
    }

    private static void idleSeconds(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * After a call with video 1001 the screen lists the other videos of its category,
     * and the close button counts 8 seconds down, then closes the screen.
     */
    @Test
    public void relatedVideosAndCountdown() throws Exception {
        RecommendActivity screen = open(RecommendActivity.class, "1001");
        View list = filled(screen, R.id.ll_recommend_content);
        assertEquals(1, ((ListView) ((RemmendView) list).getChildAt(0)).getAdapter().getCount());
        assertEquals("搞笑狗狗跳舞,办公室恶作剧", firstRow(list));
        Button close = (Button) screen.findViewById(R.id.btn_close);
        // Ticks 1..8 (the clock slips a few ms a tick on frame callbacks, hence 8.5 s).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8500));
        assertEquals("暂停 (1)", close.getText().toString());
        assertFalse(screen.isFinishing());
        idleSeconds(1);
        assertTrue(screen.isFinishing());
    }

    /**
     * Video 1003 recommends a web page, 1006 a single video.
     */
    @Test
    public void pageAndSingleVideo() throws Exception {
        View page = filled(open(RecommendActivity.class, "1003"), R.id.ll_recommend_content);
        WebView web = (WebView) ((MyWebView) page).getChildAt(0);
        assertEquals(SPUtils.getInstance().getString("server_url") + "vp/recommend.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(filled(open(RecommendActivity.class, "1006"), R.id.ll_recommend_content) instanceof RemmendVideoView);
    }

    /**
     * The first close tap (or broadcast type 1) stops the countdown at "关闭"; the second
     * tap (or broadcast type 2) closes.
     */
    @Test
    public void pauseThenCloseByTapOrBroadcast() {
        RecommendActivity tapped = open(RecommendActivity.class, "1001");
        Button close = (Button) tapped.findViewById(R.id.btn_close);
        close.performClick();
        idleSeconds(10);
        assertEquals("关闭", close.getText().toString());
        assertFalse(tapped.isFinishing());
        close.performClick();
        assertTrue(tapped.isFinishing());

        RecommendActivity told = open(RecommendActivity.class, "1001");
        app.sendBroadcast(new Intent(ACTION).putExtra("type", 1));
        idleSeconds(10);
        assertEquals("关闭", ((Button) told.findViewById(R.id.btn_close)).getText().toString());
        assertFalse(told.isFinishing());
        app.sendBroadcast(new Intent(ACTION).putExtra("type", 2));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(told.isFinishing());
    }

    /**
     * The other versions of the screen: RecommendVideoActivity lists the related videos
     * under the list; RecommendADActivity shows the ad stand-in's view and saves behaviour 14.
     */
    @Test
    public void videoAndAdVersions() throws Exception {
        RecommendVideoActivity video = open(RecommendVideoActivity.class, "1001");
        assertEquals("搞笑狗狗跳舞,办公室恶作剧", firstRow(filled(video, R.id.ll_bottom)));

        RecommendADActivity ad = open(RecommendADActivity.class, "1001");
        View shown = ((LinearLayout) ad.findViewById(R.id.ll_recommend_content)).getChildAt(0);
        assertEquals("广告", ((TextView) shown).getText().toString());
        assertEquals(1, SettingTest.behaviours(14));
    }
}
