/*
 * Drives StopWatchActivity in stopwatch mode (key_type_stopwatch 1) and countdown mode (2),
 * standing in for the system between the screen and its services. Each click's start or stop
 * requests wait in the shadow application's queue. deliver() hands them to one StopWatchService
 * controller and reports the last action. The tests expect 8 after a start, 9 after a pause and 0
 * once the service is stopped. Time moves only through pass(), so shown() readings can be compared
 * against elapsed milliseconds.
 */
package com.cytatia.app.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.cytatia.app.alarm.activity.HomeActivity;
import com.cytatia.app.alarm.activity.SetAlarmActivity;
import com.cytatia.app.alarm.activity.StopWatchActivity;
import com.cytatia.app.alarm.clock.pro.R;
import com.cytatia.app.alarm.service.RingtoneCountDownService;
import com.cytatia.app.alarm.service.StopWatchService;
import com.cytatia.app.alarm.view.ButtonAction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;

import unnamed.Alarm;
import unnamed.AlarmDatabase;
import unnamed.AlarmLabelUtils;
import unnamed.MultiTypeHolder2;

/**
 * The stopwatch and countdown screen with the services it drives: Home's buttons, start, pause,
 * resume, lap and reset; the ongoing notification; the countdown's length set in SetAlarmActivity,
 * its start, pause and cancel, and its ring through the exact alarm. The counter runs on wall time
 * (System.currentTimeMillis), so the tests let real time pass before they run the looper.
 */
@RunWith(RobolectricTestRunner.class)
public class StopWatchJobsTest {
    final Context context = RuntimeEnvironment.getApplication();
    final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    /**
     * The single StopWatchService instance: created on the first start request and dropped when
     * its stop is seen.
     */
    ServiceController<StopWatchService> service;

    /**
     * The services' static running flags outlive a test, so they are cleared before and after.
     * Exact alarms are allowed so the countdown can schedule its end.
     */
    @Before
    @After
    public void fresh() {
        MultiTypeHolder2.instance = null;
        StopWatchService.running = false;
        RingtoneCountDownService.running = false;
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
    }

    /**
     * Sets the class on the given intent itself, so a notification's saved intent or Home's intent
     * opens the screen with its extras kept.
     */
    StopWatchActivity open(Intent intent) {
        return Robolectric.buildActivity(StopWatchActivity.class, intent.setClass(context, StopWatchActivity.class))
                .setup().get();
    }

    /**
     * In countdown mode the screen loads its countdown row off the main thread. The wait keeps
     * tests from reading the time before the row arrives.
     */
    StopWatchActivity open(int type) throws InterruptedException {
        StopWatchActivity screen = open(new Intent().putExtra("key_type_stopwatch", type));
        if (type == 2) waitFor(() -> screen.countdownAlarm != null);
        return screen;
    }

    /** Real time passes, then the main looper runs the ticks due meanwhile. */
    static void pass(long millis) throws InterruptedException {
        // Both steps are needed: the counter reads wall time, which only the sleep moves, while
        // its delayed ticks run only when the looper's clock is moved.
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** For the app's own background threads: up to 30 s, the looper's clock moving with them. */
    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Unlike TestSupport.waitFor, this moves the looper's clock in 10 ms steps, so delayed
        // ticks also fire while waiting.
        for (long end = System.currentTimeMillis() + 30_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) pass(10);
        assertTrue(done.getAsBoolean());
    }

    /** The screen's "mm:ss.hh" in milliseconds. */
    static long shown(StopWatchActivity screen) {
        String[] parts = screen.timeText.getText().toString().split("[:.]");
        // For "01:30.50" this gives (1 × 60 + 30) × 1000 + 50 × 10 = 90,500. It expects exactly
        // minutes, seconds and hundredths.
        return (Long.parseLong(parts[0]) * 60 + Long.parseLong(parts[1])) * 1000 + Long.parseLong(parts[2]) * 10;
    }

    static String label(ButtonAction button) {
        return button.textView.getText().toString();
    }

    /** Hands the screen's start and stop requests to one StopWatchService, as the system does. */
    int deliver() {
        // -1 means nothing was stopped or started since the last call.
        int action = -1;
        // Only one stopped intent is taken per call, and it is handled before the starts, so a
        // stop is applied before any start queued in the same round.
        Intent stopped = app.getNextStoppedService();
        if (stopped != null && stopped.getComponent().getClassName().equals(StopWatchService.class.getName())) {
            // Destroying the controller on stop means the next start builds a fresh service, as
            // the system would.
            if (service != null) service.destroy();
            service = null;
            action = 0;
        }
        for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
            // Every start the screen sends here must be for StopWatchService; the tests read other
            // services' starts directly.
            assertEquals(StopWatchService.class.getName(), intent.getComponent().getClassName());
            // Later intents go to the existing instance, as the system does for a service already
            // running.
            if (service == null) service = Robolectric.buildService(StopWatchService.class, intent).create();
            service.withIntent(intent).startCommand(0, 1);
            // The result is the key_action of the last intent delivered, or 0 when it carries
            // none.
            action = intent.getIntExtra("key_action", 0);
        }
        return action;
    }

    Notification notification() {
        // The shadow keeps the last foreground notification even after the service stops itself,
        // which the notification test relies on.
        return shadowOf(service.get()).getLastForegroundNotification();
    }

    void saveCountdown(long millis) {
        // A countdown row has type -1 and keeps its length in milliseconds in the hour field. The
        // length set through SetAlarmActivity is later read from the same field.
        Alarm alarm = AlarmLabelUtils.createAlarm(context, -1);
        alarm.hour = (int) millis;
        AlarmDatabase database = AlarmDatabase.getInstance(context);
        database.insertAlarm(alarm);
        database.close();
    }

    @Test
    public void homeCountdownButtonOpensTheCountdownAndEndsARunningStopwatch() throws Exception {
        StopWatchActivity stopwatch = open(1);
        stopwatch.startButton.performClick();
        assertEquals(8, deliver());

        // The countdown button is on the simple home screen (launch style 0).
        ((SharedPreferences) MultiTypeHolder2.getInstance(context).secondary).edit().putInt("launch", 0).commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.button_count_down).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(2, intent.getIntExtra("key_type_stopwatch", 0));
        StopWatchActivity countdown = open(intent);
        waitFor(() -> countdown.countdownAlarm != null);

        assertEquals(context.getString(R.string.countdown_timer), countdown.getSupportActionBar().getTitle());
        // Opening the countdown ends the running stopwatch: its service's stop is what deliver
        // reports as 0.
        assertEquals(0, deliver());
        assertEquals(View.GONE, countdown.lapView.getVisibility());
        assertEquals(context.getString(R.string.start), label(countdown.startButton));
        assertEquals(context.getString(R.string.set_time), label(countdown.lapButton));
    }

    @Test
    public void stopwatchStartsPausesResumesAndResetsWithItsService() throws Exception {
        StopWatchActivity screen = open(1);
        // Lap stays hidden until the stopwatch has started.
        assertEquals(View.INVISIBLE, screen.lapButton.getVisibility());
        screen.startButton.performClick();
        assertEquals(8, deliver());
        assertEquals(context.getString(R.string.pause), label(screen.startButton));
        pass(300);
        long running = shown(screen);
        // 300 ms have passed; the 250 bound leaves room for timing slack.
        assertTrue(running >= 250);

        screen.startButton.performClick();
        assertEquals(9, deliver());
        long paused = shown(screen);
        pass(200);
        // While paused, the shown time holds still as more time passes.
        assertEquals(paused, shown(screen));
        assertEquals(context.getString(R.string.reset), label(screen.lapButton));

        screen.startButton.performClick();
        assertEquals(8, deliver());
        pass(200);
        // Resuming continues from the paused value rather than from zero, adding at least 150 of
        // the 200 ms.
        assertTrue(shown(screen) >= paused + 150);

        screen.startButton.performClick();
        // Reset is offered only once paused, so the stopwatch is paused first.
        deliver();
        screen.lapButton.performClick();
        assertEquals(0, deliver());
        assertEquals(0, shown(screen));
        // The stopped service left nothing behind: the screen built again starts from zero.
        assertEquals(0, shown(open(new Intent())));
    }

    @Test
    public void lapsListNewestFirstAndStayForTheNextScreen() throws Exception {
        StopWatchActivity screen = open(1);
        screen.startButton.performClick();
        // There is no deliver here: the screen takes laps without the service being run.
        pass(100);
        assertEquals(context.getString(R.string.lap), label(screen.lapButton));
        screen.lapButton.performClick();
        pass(100);
        screen.lapButton.performClick();
        assertEquals(2, screen.lapView.lapAdapter.getItemCount());
        assertTrue(screen.lapView.lapAdapter.lapTimes.get(1) > screen.lapView.lapAdapter.lapTimes.get(0));

        StopWatchActivity again = open(new Intent());
        // The next screen shows the same lap values without any being taken there.
        assertEquals(screen.lapView.lapAdapter.lapTimes, again.lapView.lapAdapter.lapTimes);
        // Runs the list's layout so its first child exists.
        shadowOf(Looper.getMainLooper()).idle();
        // Child 0 is numbered "02", so the newest lap is shown on top.
        View newest = again.lapView.getChildAt(0);
        assertEquals("02", ((android.widget.TextView) newest.findViewById(R.id.text_lap_number)).getText().toString());
    }

    @Test
    public void runningStopwatchTicksInItsNotificationWhosePauseCancelAndTapReachBack() throws Exception {
        ActivityController<StopWatchActivity> screen = Robolectric.buildActivity(StopWatchActivity.class,
                new Intent(context, StopWatchActivity.class).putExtra("key_type_stopwatch", 1)).setup();
        screen.get().startButton.performClick();
        deliver();
        // With the screen gone, the running count lives only in the service and its notification.
        screen.pause().stop().destroy();
        Notification notification = notification();
        assertEquals(context.getString(R.string.stopwatch), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(context.getString(R.string.pause), notification.actions[1].title.toString());
        pass(1100);
        // After 1.1 s the notification text is a whole number of at least 1, so it ticks without
        // the screen.
        assertTrue(Integer.parseInt(notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString()) >= 1);

        // Action 1's saved intent is given to the service as a new start command, as a tap on that
        // button would; afterwards the button offers Start.
        Intent pause = shadowOf(notification().actions[1].actionIntent).getSavedIntent();
        service.withIntent(pause).startCommand(0, 2);
        assertEquals(context.getString(R.string.start), notification().actions[1].title.toString());
        Intent cancel = shadowOf(notification().actions[0].actionIntent).getSavedIntent();
        // Action 0 cancels, and the service stops itself.
        service.withIntent(cancel).startCommand(0, 3);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        Intent tap = shadowOf(notification().contentIntent).getSavedIntent();
        // The notification's tap reopens the screen in stopwatch mode, paused at the time reached:
        // at least a second, and unchanged over the next 200 ms.
        StopWatchActivity back = open(tap);
        assertEquals(context.getString(R.string.stopwatch), back.getSupportActionBar().getTitle());
        assertEquals(context.getString(R.string.start), label(back.startButton));
        long shown = shown(back);
        pass(200);
        assertTrue(shown >= 1000 && shown == shown(back));
    }

    @Test
    public void countdownLengthIsSetInSetAlarmActivityAndKeptInTheCountdownRow() throws Exception {
        StopWatchActivity screen = open(2);
        // No countdown row has been saved, so the length is 0 and Start asks for one instead.
        assertEquals(0, shown(screen));
        screen.startButton.performClick();
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(SetAlarmActivity.class.getName(), request.getComponent().getClassName());

        SetAlarmActivity set = Robolectric.buildActivity(SetAlarmActivity.class, request).setup().get();
        assertEquals(-1, set.alarmData.type);
        // 1 minute and 30 seconds is (1 × 60 + 30) × 1000 = 90,000 ms.
        set.minutePicker.setValue(1);
        set.secondPicker.setValue(30);
        set.editTextReminder.setText("Tea");
        set.findViewById(R.id.button_save).performClick();
        // Saving finishes the activity only after work on a pool thread.
        waitFor(set::isFinishing);
        // The result is passed back by hand, and the screen reloads its row before it shows
        // 90,000.
        shadowOf(screen).receiveResult(request, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
        waitFor(() -> shown(screen) == 90_000);

        assertEquals(View.VISIBLE, screen.contentReminder.getVisibility());
        assertEquals("Tea", screen.textReminder.getText().toString());
        AlarmDatabase database = AlarmDatabase.getInstance(context);
        assertEquals(90_000, database.getTemporaryAlarm().hour);
        database.close();
    }

    @Test
    public void countdownStartsPausesAndCancelsItsEndAlarm() throws Exception {
        saveCountdown(5000);
        StopWatchActivity screen = open(2);
        // A saved row shows its full length before the countdown starts.
        assertEquals(5000, shown(screen));
        screen.startButton.performClick();
        assertEquals(8, deliver());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // Start schedules exactly one alarm for the countdown's end.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(context.getString(R.string.cancel), label(screen.lapButton));
        pass(300);
        long left = shown(screen);
        // After 300 ms at most 4,750 of 5,000 remain, allowing 50 ms of slack.
        assertTrue(left <= 4750);

        screen.startButton.performClick();
        assertEquals(9, deliver());
        // Pause removes the end alarm and freezes the remaining time.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        left = shown(screen);
        pass(200);
        assertEquals(left, shown(screen));

        screen.lapButton.performClick();
        assertEquals(0, deliver());
        // Cancel returns to the full saved length, which a fresh screen also reads from the row.
        assertEquals(5000, shown(screen));
        assertEquals(context.getString(R.string.set_time), label(screen.lapButton));
        assertEquals(5000, shown(open(new Intent())));
    }

    @Test
    public void countdownEndRingsThroughTheExactAlarmAndTheScreenStopsIt() throws Exception {
        saveCountdown(1000);
        StopWatchActivity screen = open(2);
        long before = System.currentTimeMillis();
        screen.startButton.performClick();
        deliver();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm end = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, end.type);
        // The end is set as RTC_WAKEUP one length after the click: no earlier than before + 1000
        // and no later than now + 1000.
        assertTrue(end.triggerAtTime >= before + 1000 && end.triggerAtTime <= System.currentTimeMillis() + 1000);
        pass(1100);
        // After the length has passed, the screen shows the full 1,000 again, although the alarm
        // has not yet been fired.
        assertEquals(1000, shown(screen));

        // The shadow alarm manager never fires on its own, so the end is fired by hand and the
        // looper is run to deliver it.
        alarms.fireAlarm(end);
        shadowOf(Looper.getMainLooper()).idle();
        // The earlier deliver() drained the start request, so the next started service is the
        // ring.
        Intent ring = app.getNextStartedService();
        assertEquals(RingtoneCountDownService.class.getName(), ring.getComponent().getClassName());
        assertEquals(12, ring.getIntExtra("key_action", 0));
        ServiceController<RingtoneCountDownService> ringer =
                Robolectric.buildService(RingtoneCountDownService.class, ring).create().startCommand(0, 1);
        // Ringing ends the stopwatch service, and deliver reports its stop.
        assertEquals(0, deliver());
        // The ringing service sets up its player off the main thread.
        waitFor(() -> ringer.get().soundController.mediaPlayer != null);
        Notification notification = shadowOf(ringer.get()).getLastForegroundNotification();
        assertEquals(context.getString(R.string.countdown_timer), notification.extras.getString(Notification.EXTRA_TITLE));

        // The ring's full-screen intent opens the countdown screen with Cancel offered.
        StopWatchActivity shown = open(shadowOf(notification.fullScreenIntent).getSavedIntent());
        assertEquals(context.getString(R.string.cancel), label(shown.lapButton));
        shown.lapButton.performClick();
        // Cancel there stops the ringing service and returns the screen to setting a time.
        assertEquals(RingtoneCountDownService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
        assertEquals(context.getString(R.string.set_time), label(shown.lapButton));
    }
}
