package com.cytatia.app.alarm;

import android.content.Intent;
import android.content.SharedPreferences;

import unnamed.BaseIntentService;
import unnamed.AlarmScheduler;
import unnamed.AlarmUtils;

public class JobIntentServiceAlarm extends BaseIntentService {
    @Override
    public void onHandleIntent(Intent intent) {
        AlarmScheduler mAlarmScheduler = new AlarmScheduler(this);
        mAlarmScheduler.cancel();

        SharedPreferences sharedPreferences = getSharedPreferences("dataalarm", MODE_PRIVATE);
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
