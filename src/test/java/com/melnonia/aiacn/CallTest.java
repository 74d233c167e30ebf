/*
 * Drives PhoneService end to end under Robolectric. Each test saves finished call videos with real
 * files, starts the service from the intent KeepLiveManager sends, sets the baseline volumes, then
 * steps the call state through the shadow TelephonyManager. The window is read from the shadow
 * WindowManager, the volumes from AudioManager and the started activities from the application
 * shadow. Because the state sequence matters, each scenario ends its call with CALL_STATE_IDLE
 * before the next ringing or off-hook, which resets PhoneService's flags. AppTestBase clears the
 * singletons between tests, so the volume manager and video list start fresh each time.
 */
package com.melnonia.aiacn;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.blankj.utilcode.utils.SPUtils;
import com.melnonia.aiacn.activity.AnswerActivity;
import com.melnonia.aiacn.activity.RecommendActivity;
import com.melnonia.aiacn.dao.LocalDataDao;
import com.melnonia.aiacn.entity.VideoInfo;
import com.melnonia.aiacn.service.PhoneService;
import com.melnonia.aiacn.utils.ButtonAnimator;
import com.melnonia.aiacn.utils.FloatViewController;
import com.melnonia.aiacn.utils.KeepLiveManager;
import com.melnonia.aiacn.view.IncomingViewE;
import com.melnonia.aiacn.view.OutcallViewB;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The call windows PhoneService shows, their buttons, the
 * volumes CallVolumeManager applies and restores, and the recommend screen a call's end opens.
 */
public class CallTest extends AppTestBase {
    /**
     * Equals the contact's "138 0013 8000" once PhoneService strips the spaces, so this caller is
     * found in the contacts.
     */
    private static final String CALLER = "13800138000";

    private PhoneService service;
    private AudioManager audio;

    /**
     * The contacts provider: one contact, its number written with spaces.
     */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{Phone.CONTACT_ID, Phone.DISPLAY_NAME,
                    Phone.NUMBER, Phone.PHOTO_ID});
            // The spaced number checks that name lookup compares plain digits: "138 0013 8000"
            // becomes 13800138000 and matches CALLER.
            cursor.addRow(new Object[]{1, "张三", "138 0013 8000", 0});
            return cursor;
        }

        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * A finished video tagged for incoming (or outgoing) calls, with its file and a 1280x720 size.
     */
    private VideoInfo saveVideo(String id, boolean coming) throws Exception {
        VideoInfo video = new VideoInfo();
        video.setId(id);
        video.setName("video " + id);
        video.setVoiceUrl("http://127.0.0.1/video/" + id + ".mp4");
        video.setFilesize(10L);
        video.setVideoStatus(VideoInfo.VIDEO_STAUTS_COMPLETE);
        if (coming) {
            video.setIsComing(1);
        } else {
            video.setIsOutCall(1);
        }
        LocalDataDao.getInstance().saveCallVideo(video);
        // A three-byte file is enough for the file-exists checks that pick a call video; its
        // content is never played.
        File file = new File(video.getLocalPath());
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[]{1, 2, 3});
        out.close();
        // Gives the path a 1280x720 size, so MediaMetadataRetriever reports dimensions for this
        // file as for a real video.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        return video;
    }

    /**
     * Starts PhoneService with the intent KeepLiveManager sends, music at 5 and ring at 6.
     */
    private void startPhoneService() {
        // Registered under the contacts authority, so the name lookup for a ringing number reaches
        // the Contacts provider above.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        KeepLiveManager.getInstance().startServices(app);
        Intent started = shadowOf(app).getNextStartedService();
        // The service is built from the intent KeepLiveManager sent, so starting it follows the
        // app's own path.
        service = Robolectric.buildService(PhoneService.class, started).create().startCommand(0, 1).get();
        audio = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        // Baseline volumes set after create, so every call saves 5 for music and 6 for ring and
        // restoring must bring these back.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        audio.setStreamVolume(AudioManager.STREAM_RING, 6, 0);
    }

    private void callState(int state, String number) {
        // The shadow notifies the registered PhoneStateListener; idling the main looper lets the
        // resulting window and volume changes run before the test reads them.
        shadowOf((TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, number);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The one call window shown, or null.
     */
    private View window() {
        ShadowWindowManagerImpl wm = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        List<View> views = wm.getViews();
        // FloatViewController keeps one window, so more than one added view fails the test.
        assertTrue(views.size() <= 1);
        return views.isEmpty() ? null : views.get(0);
    }

    private static String text(View window, int id) {
        return ((TextView) window.findViewById(id)).getText().toString();
    }

    private static void tap(View window, int id) {
        window.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean fullScreen(View window) {
        // The small window is a third of the screen wide, so only full screen has MATCH_PARENT
        // width.
        return window.getLayoutParams().width == WindowManager.LayoutParams.MATCH_PARENT;
    }

    private static void drag(View window, float distance) {
        // A horizontal drag of the given distance from x=10, as down, one move and up, so the view
        // sees a single swipe.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10 + distance, 10, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10 + distance, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A ringing contact shows IncomingViewE with the name, area and
     * blacklist label at the incoming volume with the ring silenced; answering keeps it; the
     * call's end closes it, restores the volumes 500 ms later and opens RecommendActivity.
     */
    @Test
    public void incomingCallShowsItsVideoAndEndOpensRecommend() throws Exception {
        VideoInfo video = saveVideo("1001", true);
        // An outgoing video is saved too, so the video_id check below proves the incoming one was
        // picked.
        saveVideo("1004", false);
        SPUtils.getInstance().put("key_setting_volume_coming", 12);
        startPhoneService();

        // Taken before ringing, so the whole seconds since it bound the call time from above.
        long before = System.currentTimeMillis();
        callState(TelephonyManager.CALL_STATE_RINGING, CALLER);
        final long rang = System.currentTimeMillis();
        final View window = window();
        assertTrue(window instanceof IncomingViewE);
        assertEquals("张三", text(window, R.id.tv_name));
        // The area and blacklist label are filled in later on, so the looper runs until the text
        // appears rather than reading it at once.
        waitFor("blacklist label", new Callable<Boolean>() {
            public Boolean call() {
                return text(window, R.id.tv_phone).equals("广州 移动  骚扰电话");
            }
        });
        // Music at the incoming setting of 12 and ring silenced to 0 show both applyIncomingVolume
        // and silenceRing ran.
        assertEquals(12, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_RING));

        callState(TelephonyManager.CALL_STATE_OFFHOOK, null);
        // Off-hook after ringing is an answered call; the same view instance must remain.
        assertTrue(window() == window);
        // The call time is kept with the wall clock: let a second of it pass.
        waitFor("a second of the call", new Callable<Boolean>() {
            public Boolean call() {
                return System.currentTimeMillis() - rang >= 1000;
            }
        });
        callState(TelephonyManager.CALL_STATE_IDLE, null);
        long seconds = (System.currentTimeMillis() - before) / 1000;
        assertNull(window());
        // Just after the call ends music is still 12; the restore runs 500 ms later, back to 5 and
        // 6.
        assertEquals(12, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_RING));

        Intent recommend = shadowOf(app).getNextStartedActivity();
        assertEquals(RecommendActivity.class.getName(), recommend.getComponent().getClassName());
        assertTrue((recommend.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(CALLER, recommend.getStringExtra("phone"));
        assertEquals(video.getId(), recommend.getStringExtra("video_id"));
        // The mm:ss text is turned back into seconds, e.g. "00:01" gives 1; it must be at least
        // the second waited above and no more than the seconds since before.
        String[] time = ButtonAnimator.getCallingTime(app).split(":");
        long shown = Long.parseLong(time[0]) * 60 + Long.parseLong(time[1]);
        assertTrue(shown >= 1 && shown <= seconds);
    }

    /**
     * Mute toggles music and its icon; the screen button rebuilds the window small and
     * back, resuming where it played; hang up, accept and a long swipe close it (a short swipe
     * doesn't); accept starts AnswerActivity.
     */
    @Test
    public void incomingWindowButtons() throws Exception {
        saveVideo("1002", true);
        SPUtils.getInstance().put("key_setting_volume_coming", 12);
        startPhoneService();
        // 18612345678 is not in the contacts, so the name line shows the number itself.
        callState(TelephonyManager.CALL_STATE_RINGING, "18612345678");
        View window = window();
        assertEquals("18612345678", text(window, R.id.tv_name));

        tap(window, R.id.btn_volume);
        // Mute sets the music stream to 0 and swaps the icon; the second tap brings back 12.
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        ImageView volume = (ImageView) window.findViewById(R.id.btn_volume);
        assertEquals(R.drawable.volume_no, shadowOf(volume.getDrawable()).getCreatedFromResId());
        tap(window, R.id.btn_volume);
        assertEquals(12, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.volume_yes, shadowOf(volume.getDrawable()).getCreatedFromResId());

        assertEquals(View.VISIBLE, window.findViewById(R.id.btn_screen).getVisibility());
        ((VideoView) window.findViewById(R.id.videoView)).seekTo(4000);
        // The screen button sends action 2; FloatViewController builds a new IncomingViewE at a
        // third of the screen, hence assertNotSame.
        tap(window, R.id.btn_screen);
        View small = window();
        assertNotSame(window, small);
        assertTrue(small instanceof IncomingViewE);
        assertFalse(fullScreen(small));
        // The small view resumes at the 4000 ms the full view had reached.
        assertEquals(4000, ((VideoView) small.findViewById(R.id.videoView)).getCurrentPosition());
        tap(small, R.id.btn_screen);
        assertTrue(fullScreen(window()));

        tap(window(), R.id.btn_hangup);
        // Hang up closes the window, but the video was shown, so the idle below still opens
        // RecommendActivity; that start is cleared so the accept check reads AnswerActivity.
        assertNull(window());
        callState(TelephonyManager.CALL_STATE_IDLE, null);
        shadowOf(app).clearNextStartedActivities();

        // The idle reset the played video, so this ringing shows a new window.
        callState(TelephonyManager.CALL_STATE_RINGING, "18612345678");
        tap(window(), R.id.btn_accept);
        assertNull(window());
        Intent answer = shadowOf(app).getNextStartedActivity();
        assertEquals(AnswerActivity.class.getName(), answer.getComponent().getClassName());
        callState(TelephonyManager.CALL_STATE_IDLE, null);

        callState(TelephonyManager.CALL_STATE_RINGING, "18612345678");
        // A swipe shorter than a quarter of the screen width keeps the window and a longer one
        // closes it; for a width of 480, 115 pixels keeps it and 125 closes it.
        int quarter = app.getResources().getDisplayMetrics().widthPixels / 4;
        drag(window(), quarter - 5);
        assertTrue(window() instanceof IncomingViewE);
        drag(window(), quarter + 5);
        assertNull(window());
    }

    /**
     * A dialled number (off-hook with no ringing) shows OutcallViewB with the outgoing
     * video at the outgoing volume; its screen toggle (action 4) keeps the position in
     * FloatViewController.savedPosition (the call's end takes the incoming call's path).
     */
    @Test
    public void outgoingCallShowsItsVideo() throws Exception {
        // An incoming video is saved too, so the outgoing window must pick the one tagged for
        // outgoing calls.
        saveVideo("1001", true);
        VideoInfo video = saveVideo("1004", false);
        SPUtils.getInstance().put("key_setting_volume_outcall", 9);
        startPhoneService();

        // The outgoing number arrives by broadcast before off-hook; idling delivers it to
        // PhoneService's receiver first.
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "18612345678"));
        shadowOf(Looper.getMainLooper()).idle();
        callState(TelephonyManager.CALL_STATE_OFFHOOK, null);
        View window = window();
        assertTrue(window instanceof OutcallViewB);
        // The number is not a contact, so the title falls back to the number.
        assertEquals("18612345678", text(window, R.id.tv_name));
        assertEquals(video.getLocalPath(), shadowOf((VideoView) window.findViewById(R.id.videoView)).getVideoPath());
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // applyOutcallVolume sets music to the outgoing setting of 9 and the voice-call stream to
        // its maximum.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
                audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));

        ((VideoView) window.findViewById(R.id.videoView)).seekTo(3000);
        tap(window, R.id.btn_screen);
        // The screen toggle sends action 4 with the position, which FloatViewController keeps in
        // savedPosition.
        assertEquals(3000, FloatViewController.savedPosition);
        assertTrue(window() instanceof OutcallViewB);
        assertFalse(fullScreen(window()));
        // A small outcall window survives a short swipe just as the incoming one does.
        drag(window(), app.getResources().getDisplayMetrics().widthPixels / 4 - 5);
        assertTrue(window() instanceof OutcallViewB);
    }

    /**
     * 8 s into a dialled call the music fades a step (1 for a gap of 3) each 500 ms down to
     * the floor, 10 on a 15-step scale; a call that ends first gets its music back and no fade.
     */
    @Test
    public void outgoingCallFadesMusicToTheFloor() throws Exception {
        saveVideo("1004", false);
        SPUtils.getInstance().put("key_setting_volume_outcall", 13);
        startPhoneService();
        // No outgoing broadcast was sent, so the number is empty, yet the window still shows
        // because an outgoing video exists.
        callState(TelephonyManager.CALL_STATE_OFFHOOK, null);
        callState(TelephonyManager.CALL_STATE_IDLE, null);
        // The call ended before 8 s, so after 10 s music is back at 5 and no fade ran.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // The idle reset the flags, so this off-hook is a new dialled call at the outgoing volume
        // of 13.
        callState(TelephonyManager.CALL_STATE_OFFHOOK, null);
        assertEquals(13, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8000));
        assertEquals(12, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Fading from 12 at 8 s, the music drops to 11 at 8.5 s and 10 at 9 s, then stays at the
        // floor through 13 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /**
     * With the video-ring switch off a call shows nothing and opens no
     * recommend screen; the proximity sensor reporting near closes the window only while the
     * distance-sensor switch is on.
     */
    @Test
    public void switchesOffAndProximitySensor() throws Exception {
        saveVideo("1001", true);
        startPhoneService();
        SensorManager sensors = (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        // With a maximum range of 5, the value 0 that near sends is below it and counts as near.
        shadowOf(proximity).setMaximumRange(5f);
        shadowOf(sensors).addSensor(proximity);

        // With the video-ring switch off no video is played, so the idle below starts no activity.
        SPUtils.getInstance().put(app.getString(R.string.key_app_open_mode), false);
        callState(TelephonyManager.CALL_STATE_RINGING, CALLER);
        assertNull(window());
        callState(TelephonyManager.CALL_STATE_IDLE, null);
        assertNull(shadowOf(app).getNextStartedActivity());

        SPUtils.getInstance().put(app.getString(R.string.key_app_open_mode), true);
        // With the distance-sensor switch off no listener is registered, so the near event leaves
        // the window.
        SPUtils.getInstance().put(app.getString(R.string.key_setting_distance_sensor), false);
        callState(TelephonyManager.CALL_STATE_RINGING, CALLER);
        near(sensors, proximity);
        assertTrue(window() instanceof IncomingViewE);
        callState(TelephonyManager.CALL_STATE_IDLE, null);

        SPUtils.getInstance().put(app.getString(R.string.key_setting_distance_sensor), true);
        callState(TelephonyManager.CALL_STATE_RINGING, CALLER);
        assertTrue(window() instanceof IncomingViewE);
        // With the switch on, the same near event now closes the window.
        near(sensors, proximity);
        assertNull(window());
    }

    private static void near(SensorManager sensors, Sensor proximity) {
        // The event goes to every listener registered on the shadow SensorManager, here
        // FloatViewController's when one was registered.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[]{0f}).setTimestamp(1).build());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
