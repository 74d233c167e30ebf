/*
 * Checks the screens that show server pages in a WebView. The help and about pages are opened
 * through SettingTest's helpers, and WebActivity by its "type" extra. Each loaded URL is compared
 * with the local server's address and then fetched over HTTP to check the page body. The
 * personal-info page only loads after a full login with a code the server issued, so the order of
 * steps matters.
 */
package com.melnonia.aiacn;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnonia.aiacn.activity.HelpActivity;
import com.melnonia.aiacn.activity.LoginActivity;
import com.melnonia.aiacn.activity.MainActivity;
import com.melnonia.aiacn.activity.WebActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebTest extends AppTestBase {

    private static String loadedUrl(Activity activity) {
        // Returns null when the page loaded nothing, as the missing-parameter case relies on.
        return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /** The body of an HTTP GET of the address, which must answer 200. */
    private static String get(String address) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        // The status is checked before reading, so a wrong address fails here with the code rather
        // than as an I/O error.
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String serverUrl() {
        // Ends in "/" so page paths are appended directly.
        return "http://127.0.0.1:" + server.port() + "/";
    }

    /**
     * Setting's help opens the server's help page with the ad stand-in's view under it.
     */
    @Test
    public void helpShowsThePageAndAnAd() throws Exception {
        MainActivity main = SettingTest.openSettingTab();
        main.findViewById(R.id.help).performClick();
        HelpActivity help = SettingTest.follow(main, HelpActivity.class);
        assertEquals(serverUrl() + "vp/help/index.php", loadedUrl(help));
        assertTrue(get(loadedUrl(help)).contains("<h1>帮助</h1>"));
        LinearLayout ad = (LinearLayout) help.findViewById(R.id.layout_ad);
        // Exactly one view must have been added under the page.
        assertEquals(1, ad.getChildCount());
        assertEquals("广告", ((TextView) ad.getChildAt(0)).getText().toString());
    }

    /**
     * Setting's about opens type 1; type 2 is the help page; type 3 (personal info)
     * needs the stored user id, else it only shows "缺少参数"; after a login it shows the page
     * of that user, which names the phone number.
     */
    @Test
    public void pagesByType() throws Exception {
        MainActivity main = SettingTest.openSettingTab();
        main.findViewById(R.id.about_us).performClick();
        String about = loadedUrl(SettingTest.follow(main, WebActivity.class));
        assertEquals(serverUrl() + "vp/about.html", about);
        assertTrue(get(about).contains("<h1>关于我们</h1>"));
        assertEquals(serverUrl() + "vp/help/index.php",
                loadedUrl(start(WebActivity.class, new Intent(app, WebActivity.class).putExtra("type", 2))));

        Intent info = new Intent(app, WebActivity.class).putExtra("type", 3);
        // Without a stored user id the page loads nothing and only shows the toast.
        assertNull(loadedUrl(start(WebActivity.class, info)));
        assertEquals("缺少参数", ShadowToast.getTextOfLatestToast());

        final LoginActivity login = start(LoginActivity.class, new Intent(app, LoginActivity.class));
        final String phone = "13712345678";
        ((TextView) login.findViewById(R.id.et_login_phone)).setText(phone);
        login.findViewById(R.id.btn_validate).performClick();
        // The code is issued asynchronously by the server, so the test polls until it is there.
        waitFor("the code", () -> server.issuedCode(phone) != null);
        ((TextView) login.findViewById(R.id.et_login_validate)).setText(server.issuedCode(phone));
        login.findViewById(R.id.btn_login).performClick();
        // The login screen closes itself once the server accepts the code.
        waitFor("the login", login::isFinishing);
        String user = loadedUrl(start(WebActivity.class, info));
        assertTrue(user, user.startsWith(serverUrl() + "vp/user.php?uid="));
        // The text after "uid=" (4 characters) is the id, e.g. "…uid=42" gives "42", which the
        // server must map back to the phone that logged in.
        assertEquals(phone, server.phoneOf(user.substring(user.indexOf("uid=") + 4)));
        assertTrue(get(user).contains(phone));
    }
}
