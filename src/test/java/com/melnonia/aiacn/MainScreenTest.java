/*
 * Two MainActivity tests: the guide's skip leads to a main screen whose four tab labels appear in
 * order, and a login result is routed to the fragment currently shown. The second test selects tab
 * index 2 (MyFragment), then triggers the login dialog twice. The first round's cancel must open
 * nothing; the second round's RESULT_OK must open the download list.
 */
package com.melnonia.aiacn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.TextView;

import com.melnonia.aiacn.activity.DownloadActivity;
import com.melnonia.aiacn.activity.GuideActivity;
import com.melnonia.aiacn.activity.LoginActivity;
import com.melnonia.aiacn.activity.MainActivity;
import com.melnonia.aiacn.fragment.MyFragment;
import com.melnonia.aiacn.view.ScrollTabsViewPager;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MainScreenTest extends AppTestBase {

    /**
     * The guide's skip opens the main screen with its four tabs (KeepLiveTest checks the
     * services it starts).
     */
    @Test
    public void mainScreenShowsFourTabs() {
        GuideActivity guide = start(GuideActivity.class, new Intent(app, GuideActivity.class));
        ((Gallery) guide.findViewById(R.id.gallery)).getSelectedView().findViewById(R.id.skip).performClick();
        Intent open = nextStarted(guide);
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        MainActivity main = start(MainActivity.class, open);

        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.tabs);
        String[] titles = {"发现", "分类", "我的", "设置"};
        assertEquals(titles.length, tabs.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) tabs.getChildAt(i).findViewById(R.id.txt)).getText().toString());
        }
    }

    /**
     * A login result goes to the tab shown: My's "my downloads" behind the login dialog
     * opens the download list once login returns RESULT_OK, and nothing on a cancel.
     */
    @Test
    public void loginResultReachesTheShownTab() {
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(2).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ScrollTabsViewPager pager = (ScrollTabsViewPager) main.findViewById(R.id.tabs_pager);
        assertTrue(pager.getCurrentSelectedFragment() instanceof MyFragment);

        ShadowActivity shadow = Shadows.shadowOf(main);
        // First pass delivers RESULT_CANCELED, second RESULT_OK; each pass clicks my_downloads,
        // accepts the login dialog, and feeds the result back through receiveResult.
        for (int resultCode : new int[]{Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            pager.getCurrentSelectedFragment().getView().findViewById(R.id.my_downloads).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult login = shadow.getNextStartedActivityForResult();
            assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
            assertEquals(18, login.requestCode);
            // The same launch is also read through nextStarted, so it is taken off that queue and
            // the read at 502 only sees what the results led to.
            assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
            shadow.receiveResult(login.intent, resultCode, new Intent());
        }
        // Only the RESULT_OK pass opens DownloadActivity, with type 2; the null read that follows
        // shows the cancel opened nothing.
        Intent downloads = nextStarted(main);
        assertEquals(DownloadActivity.class.getName(), downloads.getComponent().getClassName());
        assertEquals(2, downloads.getIntExtra("type", -1));
        assertNull(nextStarted(main));
    }
}
