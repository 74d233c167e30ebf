package com.melnonia.aiacn.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.melnonia.aiacn.utils.KeepLiveManager;

/**
 * Started every 5 seconds by KeepLiveManager's alarm; each start makes sure PhoneService runs.
 */
public class CoreService extends Service {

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
