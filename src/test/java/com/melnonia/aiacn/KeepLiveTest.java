/*
 * Traces the keep-alive chain from MainActivity through CoreService and the screen-off broadcast
 * to the one-pixel KeepLiveActivity, ending with CoreService destroyed. The steps run in order on
 * one application shadow, and the started-service and started-activity queues are cleared between
 * steps so that each read sees only the latest step's effects.
 */
package com.melnonia.aiacn;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;

import com.melnonia.aiacn.activity.KeepLiveActivity;
import com.melnonia.aiacn.activity.MainActivity;
import com.melnonia.aiacn.service.CoreService;
import com.melnonia.aiacn.service.PhoneService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class KeepLiveTest extends AppTestBase {

    /**
     * The main screen starts PhoneService and sets the 5 s alarm for CoreService;
     * each CoreService start (as the alarm's intent starts it) starts PhoneService and keeps the
     * one alarm. While CoreService lives, turning the screen off opens the one-pixel
     * KeepLiveActivity in a new task, which closes when the screen turns on.
     */
    @Test
    public void alarmKeepsServicesAndScreenOffOpensOnePixelScreen() {
        start(MainActivity.class, new Intent(app, MainActivity.class));
        assertEquals(PhoneService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(5000, alarm.getIntervalMs());
        // The PendingIntent shadow gives back the intent the alarm would fire, and that intent is
        // used below to start CoreService just as the alarm would.
        Intent core = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(CoreService.class.getName(), core.getComponent().getClassName());
        // Clearing the started services makes the read at 289 see only what CoreService starts.
        shadowOf(app).clearStartedServices();

        // startCommand(0, 1) passes flags 0 and startId 1.
        ServiceController<CoreService> service = Robolectric.buildService(CoreService.class, core).create().startCommand(0, 1);
        Intent phone = shadowOf(app).getNextStartedService();
        assertEquals(PhoneService.class.getName(), phone.getComponent().getClassName());
        assertEquals("com.melnonia.aiacn.service.PHONE_SERVICE", phone.getAction());
        // MainActivity and CoreService have both run, yet exactly one alarm is scheduled, so
        // CoreService does not stack a second entry.
        assertEquals(1, alarms.getScheduledAlarms().size());

        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Idling the main looper delivers the broadcast to receivers before the started activity
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(KeepLiveActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Robolectric only records the launch, so the activity is started by hand from the
        // captured intent.
        Activity keepLive = start(KeepLiveActivity.class, intent);
        WindowManager.LayoutParams params = keepLive.getWindow().getAttributes();
        assertEquals(1, params.width);
        assertEquals(1, params.height);
        assertFalse(keepLive.isFinishing());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(keepLive.isFinishing());

        // Once the service is destroyed, a further screen-off broadcast must start no activity.
        service.destroy();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
