/*
 * Handles notification-button broadcasts that carry the ACTION_BUTTON_ALARM action, dispatching on
 * the integer "key_action" extra. Action 2 runs AlarmActionRunnable with code 0 for the given
 * alarm on a background thread. Action 3 releases the AlarmRegistry and then launches
 * RingtoneCountDownService. Other actions and other values are ignored.
 */
package com.cytatia.app.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cytatia.app.alarm.service.RingtoneCountDownService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.AlarmActionRunnable;
import unnamed.AlarmRegistry;
import unnamed.AlarmRepository;

public class ButtonActionBroadcastReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(final Context context, final Intent intent) {
        if (intent != null && "com.cytatia.app.alarm.ACTION_BUTTON_ALARM".equals(intent.getAction())) {
            int action = intent.getIntExtra("key_action", 0);
            if (action == 2) {
                // The id defaults to -1 when the extra is absent and is passed on as is.
                final long alarmId = intent.getLongExtra("key_id_alarm", -1L);
                final AlarmRepository alarmRepository = new AlarmRepository(context, 4);
                ExecutorService newCachedThreadPool = Executors.newCachedThreadPool();
                newCachedThreadPool.execute(new AlarmActionRunnable(alarmRepository, alarmId, 0));
                newCachedThreadPool.shutdown();
            } else if (action == 3) {
                // The registry is released before the countdown service is launched.
                AlarmRegistry.getInstance().release();
                RingtoneCountDownService.launch(context, 12);
            }
        }
    }
}
