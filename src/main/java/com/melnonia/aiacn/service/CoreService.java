package com.melnonia.aiacn.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.melnonia.aiacn.utils.KeepLiveManager;

/**
 * Started every 5 seconds by KeepLiveManager's alarm; each start makes sure PhoneService runs.
 * While it lives, turning the screen off opens KeepLiveActivity (ACTION_SCREEN_OFF reaches only
 * receivers registered at run time).
 */
public class CoreService extends Service {

    private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            KeepLiveManager.getInstance().startKeepLiveActivity(context);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenOffReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        KeepLiveManager.getInstance().startServices(this);
        return START_STICKY;
    }
}
