/*
 * Restores alarms after the app itself is updated, including any pending quick alarm. All work
 * runs only for ACTION_MY_PACKAGE_REPLACED broadcasts. AlarmRegistry is initialised before the
 * scheduler calls and released after them.
 */
package com.cytatia.app.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alarmclock.app.common.AlarmScheduler;
import unnamed.AlarmRegistry;
import app.shared.data.prefs.PreferenceStore;

public class UpdateAppReceiven extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null && action.equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
            AlarmRegistry.getInstance().init(context);
            AlarmScheduler.restoreAlarms(context.getApplicationContext());
            PreferenceStore prefs = PreferenceStore.getInstance(context);
            // Khi c\u1eadp nh\u1eadt \u1ee9ng d\u1ee5ng l\u1ea5y th\u1eddi gian alarm
            long timeAlarm = prefs.getLong("time_set_alarm_fast", 0L);
            long timeCurrent = System.currentTimeMillis();
            // N\u1ebfu time alarm > th\u1eddi gian hi\u1ec7n t\u1ea1i + 1 ph\u00fat
            if (timeAlarm - 60000 > timeCurrent) {
                // The delay passed on is the time left minus one minute. For example, an alarm
                // 300000 ms away gives 240000. Alarms one minute or less away are not rescheduled.
                int dem = (int) (timeAlarm - timeCurrent - 60000L);
                AlarmScheduler.setQuickAlarm(context.getApplicationContext(), dem);
            }
            AlarmRegistry.getInstance().release();
        }
    }
}
