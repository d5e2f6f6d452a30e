package com.cytatia.app.alarm;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;


/**
 * Background work that keeps bringing the alarm screen for the given style to the front
 * every two seconds until the time passed in "keyTime" has been reached.
 **/
public class JobIntentActivity extends JobIntentService {
    public static void enqueueAlarm(Context context, Intent work) {
        JobIntentService.enqueueWork(context, JobIntentActivity.class, 1001, work);
    }

    /**
     * Static, so it is shared by every run of this work. It is set in onStopCurrentWork and
     * onDestroy and cleared when a run begins, so a stop ends only the run in progress.
     */
    public static volatile boolean stopRequested;
    @Override
    public void onHandleWork(Intent intent) {
        int alarmIndex = 1;
        int style = 0;
        long time = 0;
        stopRequested = false;
        if (intent != null) {
            alarmIndex = intent.getIntExtra("keyAlarm", 1);
            style = intent.getIntExtra("keyStyle", 0);
            time = intent.getLongExtra("keyTime", 0);
        }
        while (!stopRequested && !isStopped()) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Checks again after the sleep so no alarm screen is launched once stopping began.
            if (stopRequested || isStopped()) break;
            // A missing "keyTime" gives 0, so the loop ends after the first two-second wait.
            if (time > System.currentTimeMillis()) {
                Intent alarmScreen = null;
                // Any style other than 0 to 2 launches nothing but keeps looping until the time
                // passes.
                switch (style) {
                    case 0:
                        alarmScreen = new Intent(this, MainBaoThuc.class);
                        break;
                    case 1:
                        alarmScreen = new Intent(this, MainLamToan.class);
                        break;
                    case 2:
                        alarmScreen = new Intent(this, MainGame.class);
                        break;
                }

                if (alarmScreen!=null) {
                    alarmScreen.putExtra("keyExtra", "s" + alarmIndex);
                    // NEW_TASK is required when starting an activity from a service. SINGLE_TOP
                    // reuses an instance already on top instead of stacking copies.
                    alarmScreen.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(alarmScreen);
                }
            }else{
                break;
            }
        }
    }

    @Override
    public boolean onStopCurrentWork() {
        stopRequested = true;
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopRequested = true;
    }
}
