/*
 * Robolectric tests for MainActivity's first two tabs: the find tab's banner dots, auto scroll and
 * subject list, and the category grid. They check the banners and subject rows, where a tap leads
 * (CategoryActivity or PreviewActivity), that closing the screen stops the scroll, and the copies
 * shown offline. The helpers tab and findRows dig views out of the ScrollTabsViewPager's fragments
 * by index, and assertOpensSubject checks the intent a tap produces. The offline test starts the
 * screen once online before switching connectivity off, so there is data to fall back on.
 */
package com.melnonia.aiacn;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melnonia.aiacn.activity.CategoryActivity;
import com.melnonia.aiacn.activity.MainActivity;
import com.melnonia.aiacn.activity.PreviewActivity;
import com.melnonia.aiacn.entity.VideoInfo;
import com.melnonia.aiacn.view.ScrollTabsViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FindTest extends AppTestBase {

    /**
     * Returns the root view of the pager's fragment at the given index; in these tests index 0 is
     * the find tab and index 1 is the category grid.
     */
    private static View tab(MainActivity main, int index) {
        return ((ScrollTabsViewPager) main.findViewById(R.id.tabs_pager)).getAllFragments().get(index).getView();
    }

    /**
     * Reads the adapter from the inner ListView of the pull-to-refresh list, so its count includes
     * the list header that holds the gallery; a count above 1 therefore means subject rows have
     * arrived.
     */
    private static ListAdapter findRows(MainActivity main) {
        return ((PullToRefreshListView) tab(main, 0).findViewById(R.id.list)).getRefreshableView().getAdapter();
    }

    /**
     * Clicks the view, then takes the next started intent and requires CategoryActivity with the
     * given category_id and title; the false default on is_subject makes a missing extra fail the
     * check.
     */
    private static void assertOpensSubject(View tapped, MainActivity main, String id, String title) {
        tapped.performClick();
        Intent intent = nextStarted(main);
        assertEquals(CategoryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getStringExtra("category_id"));
        assertEquals(title, intent.getStringExtra("title"));
        assertTrue(intent.getBooleanExtra("is_subject", false));
    }

    /**
     * One dot per banner (the first selected, the next after the 5 s auto scroll, the first
     * again after the last); a header row per subject then rows of two videos; a banner or a
     * header opens its subject, a video its preview.
     */
    @Test
    public void findTabShowsBannersAndSubjects() throws Exception {
        final MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        final ViewGroup dots = (ViewGroup) tab(main, 0).findViewById(R.id.dots);
        // Waits for both loads, banners for the dots and subjects for rows beyond the header,
        // since they can land in either order.
        waitFor("banners and subjects", new Callable<Boolean>() {
            public Boolean call() {
                return dots.getChildCount() > 0 && findRows(main).getCount() > 1;
            }
        });
        assertEquals(2, dots.getChildCount());
        assertTrue(dots.getChildAt(0).isSelected());
        assertFalse(dots.getChildAt(1).isSelected());
        // Advancing the main looper's clock by 5000 ms runs the pending auto-scroll step, which
        // moves the selection from dot 0 to dot 1.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertFalse(dots.getChildAt(0).isSelected());
        assertTrue(dots.getChildAt(1).isSelected());
        // A second 5 s step starts from the last of the two banners and wraps back to dot 0.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertTrue(dots.getChildAt(0).isSelected());

        // list header (gallery), then 201: header + 2 rows of 4 videos, 202: header + 2 rows of 3
        ListAdapter rows = findRows(main);
        ListView list = ((PullToRefreshListView) tab(main, 0).findViewById(R.id.list)).getRefreshableView();
        // 7 rows = 1 list header + 3 for subject 201 (header + 2 rows) + 3 for 202; at two videos
        // per row, 4 videos and 3 videos both need 2 rows.
        assertEquals(7, rows.getCount());
        assertEquals("本周热门", ((TextView) rows.getView(1, null, list)).getText().toString());
        // Row 6, the last, is 202's second row: its third video fills the left slot, and the right
        // slot is INVISIBLE rather than GONE, so the row keeps its width.
        View lastRow = rows.getView(6, null, list);
        View left = lastRow.findViewById(R.id.item_left);
        assertEquals("森林晨雾风景", ((TextView) left.findViewById(R.id.title)).getText().toString());
        assertEquals(View.INVISIBLE, lastRow.findViewById(R.id.item_right).getVisibility());

        // The left cell's click starts PreviewActivity, with the tapped video passed as a
        // Parcelable under "video".
        left.performClick();
        Intent preview = nextStarted(main);
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("1012", ((VideoInfo) preview.getParcelableExtra("video")).getId());

        // Row 4 is 202's header: index 0 is the list header and indexes 1-3 belong to 201.
        assertOpensSubject(rows.getView(4, null, list), main, "202", "清新治愈");
        View banner = ((ViewGroup) tab(main, 0).findViewById(R.id.real_gallery)).getChildAt(0);
        assertOpensSubject(banner, main, "201", "本周热门来电秀");
    }

    /**
     * Closing the main screen stops the banners' auto scroll.
     */
    @Test
    public void closedScreenStopsTheBanners() throws Exception {
        // Built through an ActivityController instead of start so the test can drive pause, stop
        // and destroy itself.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        final ViewGroup dots = (ViewGroup) tab(screen.get(), 0).findViewById(R.id.dots);
        waitFor("banners", () -> dots.getChildCount() > 0);
        // After the lifecycle ends, 5 s of looper time would move the selection to dot 1 if the
        // scroll were still running, so dot 0 staying selected shows no step ran.
        screen.pause().stop().destroy();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertTrue(dots.getChildAt(0).isSelected());
    }

    /**
     * Offline, the find tab's banners and subjects and the category grid come from
     * the copies an earlier online load cached.
     */
    @Test
    public void offlineTabsShowTheCachedCopies() throws Exception {
        final MainActivity online = start(MainActivity.class, new Intent(app, MainActivity.class));
        final GridView onlineGrid = (GridView) tab(online, 1).findViewById(R.id.grid);
        // All three loads must finish here, because only data loaded in this online pass can be
        // there once the network is off.
        waitFor("online load", new Callable<Boolean>() {
            public Boolean call() {
                return ((ViewGroup) tab(online, 0).findViewById(R.id.dots)).getChildCount() > 0
                        && findRows(online).getCount() > 1 && onlineGrid.getAdapter().getCount() > 0;
            }
        });

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadowed ConnectivityManager now reports an active WiFi network in the DISCONNECTED
        // state, and the next MainActivity start sees that.
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // The assertions follow this start with no waitFor, so the cached copies must be shown by
        // the time it returns.
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));

        assertEquals(2, ((ViewGroup) tab(main, 0).findViewById(R.id.dots)).getChildCount());
        assertEquals(7, findRows(main).getCount());
        View banner = ((ViewGroup) tab(main, 0).findViewById(R.id.real_gallery)).getChildAt(0);
        assertOpensSubject(banner, main, "201", "本周热门来电秀");

        GridView grid = (GridView) tab(main, 1).findViewById(R.id.grid);
        // The grid holds 4 categories, and index 3 is the last of them.
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals("风景", ((TextView) grid.getAdapter().getView(3, null, grid).findViewById(R.id.name)).getText().toString());
    }
}
