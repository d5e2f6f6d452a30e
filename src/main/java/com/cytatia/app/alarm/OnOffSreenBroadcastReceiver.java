/*
 * Restarts the countdown service when the screen turns on, but only while the stored
 * is_start_stopwatch flag is still true. It then unregisters itself after any broadcast, so it
 * handles at most one event per registration. ServiceCountdown.finishCountdown registers it on the
 * application context.
 */
package com.cytatia.app.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.shared.data.prefs.PreferenceStore;

public class OnOffSreenBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Start service countdown
        boolean isStartStopwatch = PreferenceStore.getInstance(context)
                .getBoolean("is_start_stopwatch", false);
        if (isStartStopwatch) {
            if (intent != null && intent.getAction() != null){
                if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {

                    // Start ServiceCountdown
                    Intent countdownIntent = new Intent(context, ServiceCountdown.class);

                    // Android 8+ requires startForegroundService here; the service then calls
                    // startForeground from its onCreate.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(countdownIntent);
                    } else {
                        context.startService(countdownIntent);
                    }
                }
            }
        }

        try {
            // Runs whatever the flag or action was, and any failure is only logged.
            context.unregisterReceiver(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
