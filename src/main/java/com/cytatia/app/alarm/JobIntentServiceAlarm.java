package com.cytatia.app.alarm;

import android.content.Intent;
import android.content.SharedPreferences;

import androidx.core.app.JobIntentService;

import com.alarmclock.app.common.AlarmScheduler;

import unnamed.MultiTypeHolder2;
import unnamed.AlarmRegistry;

public class JobIntentServiceAlarm extends JobIntentService {
    @Override
    public void onHandleWork(Intent intent) {
        // Index 4 is the fast alarm.
        AlarmScheduler.cancelAlarm(this, 4);

        SharedPreferences sharedPreferences = (SharedPreferences) MultiTypeHolder2.getInstance(this).secondary;
        // A missing value reads as 0, which fails the check below, so nothing is rescheduled.
        long timeAlarmSet = sharedPreferences.getLong("time_set_alarm_fast", 0);
        long timeNow = System.currentTimeMillis();
        // Reschedule only if the fast alarm is still more than one minute away
        if (timeAlarmSet - 60000L > timeNow) {

            // Delay ends one minute before the alarm; an alarm five minutes away gives 240000 ms.
            AlarmScheduler.setQuickAlarm(this, (int) (timeAlarmSet - timeNow - 60000L));
        }

        AlarmRegistry.getInstance().release();
    }
}
