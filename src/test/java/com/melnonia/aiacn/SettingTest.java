/*
 * Checks the Setting tab of MainActivity and the screens it opens. It also offers static helpers
 * that WebTest and RecommendTest reuse: opening the tab, starting the screen an activity launched,
 * and counting behaviour rows. The switches are checked through both their selected state and the
 * stored preference. Volume levels go from the seek bars through CallVolumeManager onto the music
 * stream. The update check is run first against a throwaway local HTTP server, then against the
 * usual server, whose offer must lead to one DownloadManager request.
 */
package com.melnonia.aiacn;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.blankj.utilcode.utils.SPUtils;
import com.melnonia.aiacn.activity.DownloadActivity;
import com.melnonia.aiacn.activity.MainActivity;
import com.melnonia.aiacn.activity.VolumeActivity;
import com.melnonia.aiacn.utils.CallVolumeManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingTest extends AppTestBase {

    /** MainActivity with its Setting tab tapped. */
    static MainActivity openSettingTab() {
        // The helper is static so other test classes can call it, which is why it takes its
        // context from the application singleton.
        MainActivity main = start(MainActivity.class, new Intent(AIAApplication.getInstance(), MainActivity.class));
        ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(3).performClick();
        // Idling the main looper runs whatever the tab switch posted before callers look up the
        // tab's views.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Starts the activity the given one started last, which must be of class cls. */
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent intent = nextStarted(from);
        // Checking the class before starting makes a wrong target fail with both names instead of
        // a cast error.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return start(cls, intent);
    }

    /** Rows of the given behaviour type in the app's database. */
    static long behaviours(int type) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(AIAApplication.getInstance().getDatabasePath("aiacn.db").getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        try {
            // longForQuery returns the first column of the first row, here the COUNT.
            return DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM behaviour WHERE behav_type=?",
                    new String[]{String.valueOf(type)});
        } finally {
            db.close();
        }
    }

    /**
     * The video-ring and distance switches flip their state and preference (the ring
     * switch saves behaviour 6 each time); "my video", once logged in, opens the downloads list.
     */
    @Test
    public void switchesAndMyVideo() {
        MainActivity main = openSettingTab();
        String ringKey = app.getString(R.string.key_app_open_mode);
        View ring = main.findViewById(R.id.btn_app);
        // The ring switch starts selected.
        assertTrue(ring.isSelected());
        ring.performClick();
        assertFalse(ring.isSelected());
        // The default passed is the opposite of the expected value, so the assertion only holds if
        // the click really wrote false.
        assertFalse(SPUtils.getInstance().getBoolean(ringKey, true));
        ring.performClick();
        assertTrue(ring.isSelected());
        // Same check the other way: a default of false means true must have been stored.
        assertTrue(SPUtils.getInstance().getBoolean(ringKey, false));
        // Both clicks logged, one row each.
        assertEquals(2, behaviours(6));

        View distance = main.findViewById(R.id.btn_dis);
        distance.performClick();
        assertFalse(distance.isSelected());
        assertFalse(SPUtils.getInstance().getBoolean(app.getString(R.string.key_setting_distance_sensor), true));

        // The login flag is written straight into preferences so the "my video" branch for a
        // logged-in user is taken without a login.
        SPUtils.getInstance().put("is_logined", true);
        main.findViewById(R.id.videoplay).performClick();
        Intent mine = nextStarted(main);
        assertEquals(DownloadActivity.class.getName(), mine.getComponent().getClassName());
        assertEquals(2, mine.getIntExtra("type", -1));
    }

    /**
     * The volume screen's bars store the levels CallVolumeManager sets for a call, and
     * letting go saves behaviour 7 (incoming) or 9 (outgoing).
     */
    @Test
    public void volumeScreenStoresTheCallVolumes() {
        MainActivity main = openSettingTab();
        main.findViewById(R.id.volume).performClick();
        // peek leaves the intent in place, so follow below can still take it.
        assertEquals(2, shadowOf(main).peekNextStartedActivity().getIntExtra("type", 0));
        VolumeActivity volume = follow(main, VolumeActivity.class);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        SeekBar coming = (SeekBar) volume.findViewById(R.id.seek_coming);
        SeekBar outcall = (SeekBar) volume.findViewById(R.id.seek_outcall);
        // The incoming bar starts at the music stream's maximum.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), coming.getProgress());

        coming.setProgress(4);
        // setProgress does not fire onStopTrackingTouch, so the listener is called directly to act
        // as letting go.
        shadowOf(coming).getOnSeekBarChangeListener().onStopTrackingTouch(coming);
        outcall.setProgress(6);
        shadowOf(outcall).getOnSeekBarChangeListener().onStopTrackingTouch(outcall);
        assertEquals(1, behaviours(7));
        assertEquals(1, behaviours(9));

        CallVolumeManager volumes = CallVolumeManager.getInstance();
        // init reads the levels the bars just stored.
        volumes.init(app);
        volumes.applyIncomingVolume();
        // The incoming call volume sets the music stream to the stored 4, and the outgoing one to
        // 6 below.
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        volumes.applyOutcallVolume();
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /**
     * The update check says "up to date" on needupdate 0; for 1.3.0 the server offers
     * 1.4.0 in a dialog whose button enqueues the apk download.
     */
    @Test
    public void updateCheckAnswersBothWays() throws Exception {
        MainActivity main = openSettingTab();
        // Port 0 makes the system pick a free port, read back at the next put.
        HttpServer upToDate = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        upToDate.createContext("/", exchange -> {
            byte[] body = "{\"errorcode\":0,\"needupdate\":0}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            // The exact body length is sent as the content length before the body is written.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        upToDate.start();
        // The current address is kept so the finally block can restore it even when the wait
        // fails, and the later part of the test reaches the usual server.
        String stub = SPUtils.getInstance().getString("server_url");
        try {
            SPUtils.getInstance().put("server_url", "http://127.0.0.1:" + upToDate.getAddress().getPort() + "/");
            main.findViewById(R.id.update).performClick();
            waitFor("the up-to-date toast", () -> "亲，已经是最新版本了".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Stops with no delay for open exchanges.
            upToDate.stop(0);
            SPUtils.getInstance().put("server_url", stub);
        }

        // This click goes to the restored server, whose reply for 1.3.0 offers 1.4.0.
        main.findViewById(R.id.update).performClick();
        waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The latest version:1.4.0", shadowOf(dialog).getTitle().toString());
        // The Base64-decoded release notes name the version.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("1.4.0"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the enqueue posted by the button run before the download service is checked.
        shadowOf(Looper.getMainLooper()).idle();
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        // The download URL is the restored server address followed by the apk path, e.g. an
        // address ending in "/" plus "apk/aiacn-1.4.0.apk".
        assertEquals(stub + "apk/aiacn-1.4.0.apk",
                shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
    }
}
