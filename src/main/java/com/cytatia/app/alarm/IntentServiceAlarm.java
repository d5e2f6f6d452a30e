package com.cytatia.app.alarm;

import android.app.IntentService;
import android.content.Intent;

import unnamed.AlarmTask;
import unnamed.AlarmTaskCleanup;

public class IntentServiceAlarm extends IntentService {

    public IntentServiceAlarm() {
        super("IntentServiceAlarm");
    }

    /**
     * Runs on the IntentService worker thread; the incoming intent is not read.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        AlarmTask alarmTask = new AlarmTask(this);
        alarmTask.execute();
        AlarmTaskCleanup.cleanUp();
    }
}
