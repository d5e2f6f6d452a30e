/*
 * For each intent it receives, asks AlarmScheduler to restore alarms and then releases the
 * AlarmRegistry singleton, all on IntentService's worker thread.
 */
package com.cytatia.app.alarm;

import android.app.IntentService;
import android.content.Intent;

import com.alarmclock.app.common.AlarmScheduler;

import unnamed.AlarmRegistry;

public class IntentServiceAlarm extends IntentService {

    public IntentServiceAlarm() {
        super("IntentServiceAlarm");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AlarmScheduler.restoreAlarms(this);
        AlarmRegistry.getInstance().release();
    }
}
