/*
 * Robolectric tests for GuideActivity's three-page InflexibleGallery: which button each page
 * shows, that skip and enter start MainActivity, and the delayed start that a fling on the last
 * page schedules. The helpers move the gallery with setSelection or feed it a synthetic fling,
 * idling the main looper after each so posted work runs before the assertions. idleFor advances
 * the looper clock so delayed tasks fire at known points in time.
 */
package com.melnonia.aiacn;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.melnonia.aiacn.activity.GuideActivity;
import com.melnonia.aiacn.activity.MainActivity;
import com.melnonia.aiacn.view.InflexibleGallery;

import org.junit.Test;
import org.robolectric.Shadows;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class GuideTest extends AppTestBase {

    /**
     * Selects a page by 0-based index and idles so the selected view is laid out; it returns the
     * same gallery, so a later fling on it acts on whichever page was selected last.
     */
    private static InflexibleGallery galleryAt(GuideActivity guide, int page) {
        InflexibleGallery gallery = (InflexibleGallery) guide.findViewById(R.id.gallery);
        gallery.setSelection(page);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return gallery;
    }

    /**
     * A synthetic leftward swipe, from x=300 to x=50 over 50 ms with velocityX -1000, passed
     * straight to onFling instead of through touch dispatch.
     */
    private static void flingLeft(InflexibleGallery gallery) {
        long now = SystemClock.uptimeMillis();
        gallery.onFling(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 100, 0),
                MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 50, 100, 0), -1000, 0);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long millis) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Pages 1-2 show skip (which opens the main screen), page 3 shows enter instead.
     */
    @Test
    public void skipOpensTheMainScreenAndTheLastPageShowsEnter() {
        GuideActivity guide = start(GuideActivity.class, new Intent(app, GuideActivity.class));
        View page1 = galleryAt(guide, 0).getSelectedView();
        assertEquals(View.VISIBLE, page1.findViewById(R.id.skip).getVisibility());
        assertEquals(View.GONE, page1.findViewById(R.id.btn_enter).getVisibility());

        View page3 = galleryAt(guide, 2).getSelectedView();
        assertEquals(View.GONE, page3.findViewById(R.id.skip).getVisibility());
        assertEquals(View.VISIBLE, page3.findViewById(R.id.btn_enter).getVisibility());

        View page2 = galleryAt(guide, 1).getSelectedView();
        assertEquals(View.VISIBLE, page2.findViewById(R.id.skip).getVisibility());
        assertEquals(View.GONE, page2.findViewById(R.id.btn_enter).getVisibility());
        page2.findViewById(R.id.skip).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(guide).getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    /**
     * A fling on the last page opens the main screen 5 s later, once however often the
     * user flings there; one on an earlier page opens nothing.
     */
    @Test
    public void flingOnTheLastPageOpensTheMainScreenAfterFiveSeconds() {
        GuideActivity guide = start(GuideActivity.class, new Intent(app, GuideActivity.class));
        InflexibleGallery gallery = galleryAt(guide, 1);
        // This fling is on page 1, the second page, and 6 s later nothing has started, so a fling
        // before the last page schedules nothing.
        flingLeft(gallery);
        idleFor(6000);
        assertNull(nextStarted(guide));

        // Timeline: fling on the last page at 0 ms, fling again at 1000 ms (gallery is now on page
        // 2), nothing started at 4900 ms, MainActivity started at 5100 ms. The timer therefore
        // counts from the first fling; if the second fling restarted it, the start would come at
        // 6000 ms.
        flingLeft(galleryAt(guide, 2));
        idleFor(1000);
        flingLeft(gallery);
        idleFor(3900);
        assertNull(nextStarted(guide));
        idleFor(200);
        assertEquals(MainActivity.class.getName(), nextStarted(guide).getComponent().getClassName());
        // No second start by 6100 ms, so the repeat fling did not queue a start of its own.
        idleFor(1000);
        assertNull(nextStarted(guide));
    }

    /**
     * Enter on the last page opens the main screen at once, and the pending fling timer
     * then opens nothing more.
     */
    @Test
    public void enterAfterAFlingOpensTheMainScreenOnce() {
        GuideActivity guide = start(GuideActivity.class, new Intent(app, GuideActivity.class));
        InflexibleGallery gallery = galleryAt(guide, 2);
        flingLeft(gallery);
        // Enter is clicked while the fling's 5 s timer is still pending.
        gallery.getSelectedView().findViewById(R.id.btn_enter).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(guide).getComponent().getClassName());
        idleFor(6000);
        assertNull(nextStarted(guide));
    }
}
