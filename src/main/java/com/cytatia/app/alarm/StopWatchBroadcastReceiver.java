/*
 * Restarts ServiceCountdown when its broadcast arrives, but only while is_start_stopwatch is on.
 */
package com.cytatia.app.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.shared.data.prefs.PreferenceStore;

/**
 * Receives "com.cytatia.app.alarm.START_STOPWATCH", which ServiceCountdown sets 10 s before a
 * countdown ends after it stopped on screen-off. It starts ServiceCountdown again while the
 * countdown is still running ("is_start_stopwatch"), so the alert and the ringtone come on time.
 */
public class StopWatchBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!PreferenceStore.getInstance(context).getBoolean("is_start_stopwatch", false)) {
            return;
        }
        Intent countdownIntent = new Intent(context, ServiceCountdown.class);
        // From Android 8, a background app must start the service as a foreground service, and the
        // service must then call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(countdownIntent);
        } else {
            context.startService(countdownIntent);
        }
    }
}
