/*
 * Receiver whose onReceive body is empty, so it does nothing with any intent it gets.
 */
package com.melnonia.aiacn.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Receiver2 extends BroadcastReceiver {
    public Receiver2() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
