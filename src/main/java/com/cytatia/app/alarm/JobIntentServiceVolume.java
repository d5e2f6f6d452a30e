package com.cytatia.app.alarm;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import androidx.core.app.JobIntentService;

import unnamed.AlarmVolumeState;

/**
 * Background work that raises the alarm stream volume step by step from "vlStart" up to "vlEnd".
 **/
public class JobIntentServiceVolume extends JobIntentService {

    public static void enqueueVolume(Context context, Intent work) {
        JobIntentService.enqueueWork(context, JobIntentServiceVolume.class, 1003, work);
    }

    public int stepDelay = 2000;
    public int max = 20;
    public static volatile boolean stopRequested;

    public final void applyVolume (int value) {
        try {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (null!=audioManager)
                audioManager.setStreamVolume(AudioManager.STREAM_ALARM, value, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onHandleWork(Intent intent) {
        int start = 0;
        // Cleared first, so the flag is only true after a ramp that ran to the end. A stop of an
        // earlier run, and its longer last steps, do not carry over to this one.
        AlarmVolumeState.volumeRampDone = false;
        stopRequested = false;
        stepDelay = 2000;
        if (intent != null) {
            start = intent.getIntExtra("vlStart", 0);
            max = intent.getIntExtra("vlEnd", 20);
        }
        // If "vlStart" is already at or above "vlEnd", the loop is skipped and the volume jumps
        // straight to the end value.
        int volume = start;
        int stepsLeft;
        while (volume < max && !stopRequested && !isStopped()){
            applyVolume(volume);
            stepsLeft = max - volume;
            // the last two steps before the target volume wait longer
            switch (stepsLeft) {
                case 2:
                    stepDelay = 3000;
                    break;
                case 1:
                    stepDelay = 5000;
                    break;
            }
            volume++;
            try {
                Thread.sleep(stepDelay);
            } catch (InterruptedException e){
                e.printStackTrace();
            }
        }
        // A stopped ramp skips this. onStopCurrentWork sets the end volume itself.
        if (!stopRequested) {
            applyVolume(max);
            AlarmVolumeState.volumeRampDone = true;
        }
    }

    @Override
    public boolean onStopCurrentWork() {
        applyVolume(max);
        stopRequested = true;
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopRequested = true;
    }
}
