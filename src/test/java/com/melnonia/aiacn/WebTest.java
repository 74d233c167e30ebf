package com.melnonia.aiacn;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.utils.k;
import com.melnonia.aiacn.activity.HelpActivity;
import com.melnonia.aiacn.activity.MainActivity;
import com.melnonia.aiacn.activity.WebActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class WebTest extends AppTestBase {

    private static String loadedUrl(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /**
     * Job 14: Setting's help opens the help page with the ad stand-in's view under it.
     */
    @Test
    public void helpShowsThePageAndAnAd() {
        MainActivity main = SettingTest.openSettingTab();
        main.findViewById(R.id.help).performClick();
        HelpActivity help = SettingTest.follow(main, HelpActivity.class);
        assertEquals("http://test.sample-host.example/vp/help/index.php", loadedUrl(help));
        LinearLayout ad = (LinearLayout) help.findViewById(R.id.layout_ad);
        assertEquals(1, ad.getChildCount());
        assertEquals("广告", ((TextView) ad.getChildAt(0)).getText().toString());
    }

    /**
     * Job 15: Setting's about opens type 1; type 2 is the help page; type 3 (personal info)
     * needs the stored user id, else it only shows "缺少参数".
     */
    @Test
    public void pagesByType() {
        MainActivity main = SettingTest.openSettingTab();
        main.findViewById(R.id.about_us).performClick();
        assertEquals("http://test.app-host.example/vp/about.html",
                loadedUrl(SettingTest.follow(main, WebActivity.class)));
        assertEquals("http://test.app-host.example/vp/help/index.php",
                loadedUrl(start(WebActivity.class, new Intent(app, WebActivity.class).putExtra("type", 2))));

        Intent info = new Intent(app, WebActivity.class).putExtra("type", 3);
        assertNull(loadedUrl(start(WebActivity.class, info)));
        assertEquals("缺少参数", ShadowToast.getTextOfLatestToast());
        k.a().a(app.getString(R.string.key_user_id), "u42");
        assertEquals("http://test.app-host.example/vp/user.php?uid=u42", loadedUrl(start(WebActivity.class, info)));
    }
}
