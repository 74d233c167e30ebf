/*
 * Drives the main screen's category and find tabs and the search screen under Robolectric,
 * checking which activity each tap starts and what its list shows once the server's data arrives.
 * Each test starts MainActivity, takes a tab's fragment view through tab, waits for an adapter to
 * fill, then hands the intent that nextStarted returns to start so the next screen runs.
 * waitForRows reads each row's title text and checks the count, so tests compare names in adapter
 * order rather than inspecting views.
 */
package com.melnonia.aiacn;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melnonia.aiacn.activity.CategoryActivity;
import com.melnonia.aiacn.activity.MainActivity;
import com.melnonia.aiacn.activity.PreviewActivity;
import com.melnonia.aiacn.activity.SearchActivity;
import com.melnonia.aiacn.entity.VideoInfo;
import com.melnonia.aiacn.view.ScrollTabsViewPager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class CategoryTest extends AppTestBase {

    /**
     * Looks a fragment up by its pager position; the tests use index 0 for the find list and index
     * 1 for the category grid and search entry, and findViewById on the fragment's root view
     * searches only that tab.
     */
    private static View tab(MainActivity main, int index) {
        return ((ScrollTabsViewPager) main.findViewById(R.id.tabs_pager)).getAllFragments().get(index).getView();
    }

    /**
     * Waits only until the adapter holds at least one row, then counts once, so every expected row
     * must already be present when the first one appears. Each row is built fresh through getView
     * with no recycled view, so rows need not be on screen; for example, with three rows and count
     * 3 the array holds the three titles in adapter order.
     */
    private static String[] waitForRows(final ListView list, int count) throws Exception {
        waitFor("rows", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() > 0;
            }
        });
        String[] names = new String[list.getAdapter().getCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title)).getText().toString();
        }
        assertEquals(count, names.length);
        return names;
    }

    /**
     * The grid lists the categories; a tap opens that category's screen, titled by
     * it, listing its videos; a row previews its video; the search entry opens the search.
     */
    @Test
    public void categoryGridOpensACategorysVideos() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        final GridView grid = (GridView) tab(main, 1).findViewById(R.id.grid);
        waitFor("categories", new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getCount() > 0;
            }
        });
        // Four categories are expected, and position 1, the second cell, is the one the test names
        // and taps.
        assertEquals(4, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(1, null, grid);
        assertEquals("明星", ((TextView) cell.findViewById(R.id.name)).getText().toString());

        // Position 1 with id 0 goes to the grid's item click listener; nextStarted then yields the
        // intent it started, carrying the category id and the is_subject flag.
        grid.performItemClick(cell, 1, 0);
        Intent open = nextStarted(main);
        assertEquals("102", open.getStringExtra("category_id"));
        assertFalse(open.getBooleanExtra("is_subject", false));
        // Robolectric records started activities instead of launching them, so the captured intent
        // is started by hand to reach the category screen.
        CategoryActivity category = start(CategoryActivity.class, open);
        assertEquals("明星", ((TextView) category.findViewById(R.id.title_text)).getText().toString());
        ListView list = (ListView) category.findViewById(R.id.list);
        assertEquals("明星演唱会片段", waitForRows(list, 3)[0]);

        // Position 2 is the third row; the preview intent carries that row's VideoInfo as a
        // parcelable extra under video.
        list.getAdapter().getView(2, null, list).performClick();
        Intent preview = nextStarted(category);
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("1006", ((VideoInfo) preview.getParcelableExtra("video")).getId());

        // The search entry sits on the same category tab, and its intent is the next one started
        // by main.
        tab(main, 1).findViewById(R.id.search_entry).performClick();
        assertEquals(SearchActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    /**
     * A subject opened from the find tab lists the subject's videos (is_subject).
     */
    @Test
    public void subjectScreenListsTheSubjectsVideos() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        // PullToRefreshListView wraps a plain ListView; getRefreshableView returns that inner
        // list, whose adapter the test reads and clicks.
        final ListView find = ((PullToRefreshListView) tab(main, 0).findViewById(R.id.list)).getRefreshableView();
        waitFor("subjects", new Callable<Boolean>() {
            public Boolean call() {
                // The condition asks for more than one row, and position 4 is clicked next, so row
                // 4 must exist once it holds.
                return find.getAdapter().getCount() > 1;
            }
        });
        find.getAdapter().getView(4, null, find).performClick();
        CategoryActivity subject = start(CategoryActivity.class, nextStarted(main));
        assertEquals("清新治愈", ((TextView) subject.findViewById(R.id.title_text)).getText().toString());
        String[] names = waitForRows((ListView) subject.findViewById(R.id.list), 3);
        assertEquals("动漫治愈日常,雪山风景,森林晨雾风景", String.join(",", names));
    }

    /**
     * A blank keyword only toasts; a keyword lists the server's matches.
     */
    @Test
    public void searchListsTheMatches() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        tab(main, 1).findViewById(R.id.search_entry).performClick();
        SearchActivity search = start(SearchActivity.class, nextStarted(main));
        EditText keyword = (EditText) search.findViewById(R.id.et_keyword);

        // Two spaces rather than an empty string, so the blank check must treat whitespace as no
        // keyword.
        keyword.setText("  ");
        search.findViewById(R.id.btn_search).performClick();
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());

        keyword.setText("风景");
        search.findViewById(R.id.btn_search).performClick();
        String[] names = waitForRows((ListView) search.findViewById(R.id.list), 2);
        assertEquals("雪山风景,森林晨雾风景", String.join(",", names));
        // a request for the blank keyword would have toasted the server's error as well
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
