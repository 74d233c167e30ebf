/*
 * Keeps two app services going. startServices looks for each service by class name in the
 * running-service list. If CoreService is missing, it schedules a repeating alarm that starts
 * CoreService every 5 seconds. If PhoneService is missing, it starts PhoneService once, directly.
 * startKeepLiveActivity launches KeepLiveActivity in a new task.
 */
package com.melnonia.aiacn.utils;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.melnonia.aiacn.activity.KeepLiveActivity;
import com.melnonia.aiacn.service.CoreService;
import com.melnonia.aiacn.service.PhoneService;

import java.util.List;

public class KeepLiveManager {
    private static KeepLiveManager instance = null;

    public static synchronized KeepLiveManager getInstance() {
        if (instance == null) {
            instance = new KeepLiveManager();
        }
        return instance;
    }

    public static void scheduleRepeatingService(Context context, int interval, Class<?> service, String action) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent heartBeatServiceIntent = new Intent(context, service);
        heartBeatServiceIntent.setAction(action);
        heartBeatServiceIntent.setFlags(1000);
        // Request code 0 with FLAG_UPDATE_CURRENT makes a later call for the same service and
        // action reuse this PendingIntent. setRepeating then replaces the earlier alarm instead of
        // adding a second one.
        PendingIntent heartBeatPendingIntent = PendingIntent.getService(context, 0, heartBeatServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The first trigger is now, on the elapsed-time clock, which does not wake the device.
        // interval is given in seconds and converted to milliseconds here, so 5 becomes 5000.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), interval * 1000, heartBeatPendingIntent);
    }

    public void startKeepLiveActivity(Context context) {
        Intent intent = new Intent(context, KeepLiveActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity, such as a
        // service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void startServices(Context context) {
        if (!isServiceRunning(context, "com.melnonia.aiacn.service.CoreService")) {
            scheduleRepeatingService(context, 5, CoreService.class, "com.melnonia.aiacn.service.CORE_SERVICE");
            com.blankj.utilcode.utils.LogUtils.d("KeepLiveManeger", "---111111111111111111------------");
        }
        if (!isServiceRunning(context, "com.melnonia.aiacn.service.PhoneService")) {
            Intent intent = new Intent("com.melnonia.aiacn.service.PHONE_SERVICE");
            intent.setClass(context, PhoneService.class);
            intent.setFlags(1000);
            context.startService(intent);
            com.blankj.utilcode.utils.LogUtils.d("KeepLiveManeger", "---22222222222222222222---------");
        }
    }

    public boolean isServiceRunning(Context context, String serviceName) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, and matching is exact on the full
        // class name.
        List<ActivityManager.RunningServiceInfo> runningService = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (runningService.size() > 0) {
            for (int i = 0; i < runningService.size(); i++) {
                if (runningService.get(i).service.getClassName().equals(serviceName)) {
                    isRunning = true;
                    break;
                }
            }
        }
        return isRunning;
    }
}
