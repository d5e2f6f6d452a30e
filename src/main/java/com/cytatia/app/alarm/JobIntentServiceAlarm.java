package com.cytatia.app.alarm;

import android.content.Intent;
import android.content.SharedPreferences;

import androidx.core.app.JobIntentService;

import unnamed.AlarmScheduler;
import unnamed.AlarmUtils;
import unnamed.MultiTypeHolder2;

public class JobIntentServiceAlarm extends JobIntentService {
    @Override
    public void onHandleWork(Intent intent) {
        AlarmScheduler mAlarmScheduler = new AlarmScheduler(this);
        mAlarmScheduler.cancel();

        SharedPreferences sharedPreferences = (SharedPreferences) MultiTypeHolder2.getInstance(this).secondary;
        // A missing value reads as 0, which fails the check below, so nothing is rescheduled.
        long timeAlarmSet = sharedPreferences.getLong("time_set_alarm_fast", 0);
        long timeNow = System.currentTimeMillis();
        // Reschedule only if the fast alarm is still more than one minute away
        if (timeAlarmSet - 60000L > timeNow) {

            // Delay ends one minute before the alarm; an alarm five minutes away gives 240000 ms.
            mAlarmScheduler.schedule((int) (timeAlarmSet - timeNow - 60000L));
        }

        AlarmUtils.refresh();
    }
}
