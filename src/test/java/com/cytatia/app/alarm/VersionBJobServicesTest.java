/*
 * Tests of version B's background workers that call each worker's handler directly on a service
 * built by Robolectric. Handlers that keep running until stopped run on a thread of their own. The
 * test then calls onStopCurrentWork and joins that thread with a 30-second bound. The checks read
 * what the worker left behind: the started activity, the alarm stream's volume with
 * AlarmVolumeState's flag, or the alarms registered with the alarm manager. The settings holder is
 * cleared and exact alarms are allowed before and after each test.
 */
package com.cytatia.app.alarm;

import static com.cytatia.app.alarm.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;

import app.shared.data.prefs.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import unnamed.AlarmVolumeState;
import unnamed.MultiTypeHolder2;

/**
 * Version B's background workers, each started as its own service and handed its work the way
 * JobIntentService and IntentService hand it on: JobIntentActivity (keeps the ringing screen in
 * front), JobIntentServiceVolume (rising alarm volume), JobIntentServiceAlarm (restores the quick
 * alarm) and IntentServiceAlarm (restores alarms 1 to 3).
 */
@RunWith(RobolectricTestRunner.class)
public class VersionBJobServicesTest {
    /**
     * The application used for the audio and alarm services and for reading started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void forgetTheSettingsStore() {
        MultiTypeHolder2.instance = null;
        // Allows exact alarms, so the rescheduling workers can register the alarms the checks
        // read.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
    }

    @Test
    public void jobIntentActivityBringsTheRingingScreenBackUntilStoppedAndAgainForTheNextAlarm() throws Exception {
        JobIntentActivity first = Robolectric.buildService(JobIntentActivity.class).create().get();
        // The handler keeps running until it is stopped, so it gets its own thread while the test
        // waits for the screen it starts.
        Thread work = run(() -> first.onHandleWork(new Intent().putExtra("keyAlarm", 2).putExtra("keyStyle", 1)
                .putExtra("keyTime", System.currentTimeMillis() + 60_000)));
        Intent screen = nextScreen();
        // keyStyle 1 brings MainLamToan and 0 brings MainBaoThuc, and keyExtra is "s" followed by
        // keyAlarm.
        assertEquals(MainLamToan.class.getName(), screen.getComponent().getClassName());
        assertEquals("s2", screen.getStringExtra("keyExtra"));
        // The screen is started from a service, so its intent carries FLAG_ACTIVITY_NEW_TASK.
        assertTrue((screen.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Stopping the work must let the handler return, which the join and the isAlive check
        // confirm.
        first.onStopCurrentWork();
        work.join(30_000);
        assertFalse(work.isAlive());
        // The first service is destroyed before a new one handles the next alarm, as happens
        // between two alarms.
        first.onDestroy();

        JobIntentActivity next = Robolectric.buildService(JobIntentActivity.class).create().get();
        work = run(() -> next.onHandleWork(new Intent().putExtra("keyAlarm", 3).putExtra("keyStyle", 0)
                .putExtra("keyTime", System.currentTimeMillis() + 60_000)));
        screen = nextScreen();
        assertEquals(MainBaoThuc.class.getName(), screen.getComponent().getClassName());
        assertEquals("s3", screen.getStringExtra("keyExtra"));
        next.onStopCurrentWork();
        work.join(30_000);
    }

    @Test
    public void jobIntentServiceVolumeRaisesTheAlarmStepByStepAndJumpsToTheEndWhenStopped() throws Exception {
        AudioManager audio = app.getSystemService(AudioManager.class);
        JobIntentServiceVolume service = Robolectric.buildService(JobIntentServiceVolume.class).create().get();
        // The ramp from 2 to 6 runs on its own thread. The test waits until the stream shows the
        // starting step of 2 before stopping it.
        Thread ramp = run(() -> service.onHandleWork(new Intent().putExtra("vlStart", 2).putExtra("vlEnd", 6)));
        waitFor(() -> audio.getStreamVolume(AudioManager.STREAM_ALARM) == 2);
        // Stopping jumps the stream straight to the end volume, yet volumeRampDone stays false
        // because the ramp did not finish.
        service.onStopCurrentWork();
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        ramp.join(30_000);
        assertFalse(AlarmVolumeState.volumeRampDone);

        // The next alarm's ramp runs to its end.
        service.onHandleWork(new Intent().putExtra("vlStart", 4).putExtra("vlEnd", 4));
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        assertTrue(AlarmVolumeState.volumeRampDone);
    }

    @Test
    public void jobIntentServiceAlarmRestoresAQuickAlarmStillAhead() {
        // Rounds to the minute and adds ten. For example, at 12:03:40 the minute count plus ten
        // lands on 12:13:00.
        long alarmAt = (System.currentTimeMillis() / 60_000 + 10) * 60_000;
        // SetAlarmFastActivity stores the alarm's minute plus one minute.
        PreferenceStore.getInstance(app).putLong("time_set_alarm_fast", alarmAt + 60_000);
        JobIntentServiceAlarm service = Robolectric.buildService(JobIntentServiceAlarm.class).create().get();
        // The worker takes one minute off the stored time, so the alarm is registered at alarmAt
        // with keyExtra "s4".
        service.onHandleWork(new Intent());
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        assertEquals(alarmAt, alarms.getNextAlarmClock().getTriggerTime());
        assertEquals("s4", shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getStringExtra("keyExtra"));

        // A stored time of now lies in the past once the minute is taken off, so nothing is
        // scheduled and the next alarm clock is null.
        PreferenceStore.getInstance(app).putLong("time_set_alarm_fast", System.currentTimeMillis());
        service.onHandleWork(new Intent());
        assertNull(alarms.getNextAlarmClock());
    }

    @Test
    public void intentServiceAlarmReschedulesTheAlarmsThatAreOn() {
        // Only alarm 1 is switched on, at 08:15. The check that exactly one alarm is scheduled
        // shows that the alarms that are off are skipped.
        PreferenceStore.getInstance(app).putBoolean("set_alarm_1", true);
        PreferenceStore.getInstance(app).putInt("set_hour_1", 8);
        PreferenceStore.getInstance(app).putInt("set_minute_1", 15);
        IntentServiceAlarm service = Robolectric.buildService(IntentServiceAlarm.class).create().get();
        service.onHandleIntent(new Intent());
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        Calendar ring = Calendar.getInstance();
        ring.setTimeInMillis(alarms.getNextAlarmClock().getTriggerTime());
        assertEquals(8, ring.get(Calendar.HOUR_OF_DAY));
        assertEquals(15, ring.get(Calendar.MINUTE));
        assertEquals("s1", shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getStringExtra("keyExtra"));
    }

    static Thread run(Runnable work) {
        // The thread is started at once and returned so the caller can join it after stopping the
        // work.
        Thread thread = new Thread(work);
        thread.start();
        return thread;
    }

    /** The worker starts the screen after its two-second wait. */
    private Intent nextScreen() throws InterruptedException {
        // The one-element array lets the lambda keep the intent it polled, since a local variable
        // captured by a lambda cannot be reassigned.
        Intent[] screen = new Intent[1];
        waitFor(() -> (screen[0] = shadowOf(app).getNextStartedActivity()) != null);
        return screen[0];
    }
}
