/*
 * Receives the alarm broadcast, prepares AlarmRegistry, and passes the intent's keyExtra ("s0" for
 * a null intent) to AlarmServiceMusic through startWakefulService, which holds a wake lock while
 * the service starts.
 */
package com.cytatia.app.alarm;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import unnamed.AlarmRegistry;

public class AlarmServiceMot extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmRegistry.getInstance().init(context);
        String key = intent != null ? intent.getStringExtra("keyExtra") : "s0";
        Intent startup = new Intent(context, AlarmServiceMusic.class);
        startup.putExtra("keyExtra", key);
        WakefulBroadcastReceiver.startWakefulService(context, startup);
    }
}
