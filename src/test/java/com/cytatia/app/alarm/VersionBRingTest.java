/*
 * Robolectric tests for alarm ringing. Most tests start AlarmServiceMusic directly with ring(),
 * wait for its player and vibrator, and then build the ring screen from the activity intent the
 * service started. Commands are fed back into the same running service with onStartCommand. The
 * keyExtra values carry the flow: "s1" to "s4" are real alarms, "p2" is a preview, and "setRepeat"
 * and "stop_alarm" are the snooze and cancel commands. The static fields alarmActive and vibrator
 * are shared across services, so they are cleared before and after every test.
 */
package com.cytatia.app.alarm;

import static com.cytatia.app.alarm.VersionBMainTest.digit;
import static com.cytatia.app.alarm.VersionBMainTest.drawn;
import static com.cytatia.app.alarm.TestSupport.tap;
import static com.cytatia.app.alarm.TestSupport.waitFor;
import static com.cytatia.app.alarm.VersionBMainTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;

import com.cytatia.app.alarm.clock.pro.R;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

import com.alarmclock.app.common.AlarmScheduler;
import unnamed.MultiTypeHolder2;

/** Version B's alarm ringing: AlarmScheduler, AlarmServiceMot, AlarmServiceMusic and the three ring screens. */
@RunWith(RobolectricTestRunner.class)
public class VersionBRingTest {
    private Application app;
    private SharedPreferences prefs;
    private AlarmManager alarms;

    @Before
    public void setUp() {
        // Nulls the static holder before getInstance, so each test starts from it unset.
        MultiTypeHolder2.instance = null;
        app = RuntimeEnvironment.getApplication();
        prefs = (SharedPreferences) MultiTypeHolder2.getInstance(app).secondary;
        prefs.edit().putBoolean("sound", false).commit();
        alarms = app.getSystemService(AlarmManager.class);
        // Lets exact alarms be recorded, so snoozes and restored alarms appear in the AlarmManager
        // shadow.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // With overlays allowed, the service opens the ring screen itself. One test turns this off
        // to reach the full-screen notification path.
        ShadowSettings.setCanDrawOverlays(true);
        // Every player reports a 60-second track, so playback can start and is still running when
        // the tests look at it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /**
     * Runs both before and after each test, so a ringing flag or vibrator left by one service
     * never leaks into the next test.
     */
    @Before
    @After
    public void noRingingAlarm() {
        AlarmServiceMusic.alarmActive = false;
        AlarmServiceMusic.vibrator = null;
    }

    /** Starts the ring service as AlarmServiceMot starts it and waits until it plays and vibrates. */
    private AlarmServiceMusic ring(String key) throws InterruptedException {
        // Starts the service with only the alarm key, as AlarmServiceMot's intent carries it. The
        // startCommand arguments are flags 0 and startId 1.
        Intent start = new Intent(app, AlarmServiceMusic.class).putExtra("keyExtra", key);
        AlarmServiceMusic service = Robolectric.buildService(AlarmServiceMusic.class, start).create().startCommand(0, 1).get();
        // The player and vibrator are started off the test thread, so the test polls until both
        // are running.
        waitFor(() -> service.player.isPlaying() && AlarmServiceMusic.vibrator != null);
        return service;
    }

    private Intent nextScreen() {
        // Started activities are queued in the shadow, and each call takes the oldest one. The
        // result is null once the queue is empty.
        return shadowOf(app).getNextStartedActivity();
    }

    private static Notification shown(AlarmServiceMusic service) {
        // Returns the notification the service last passed to startForeground.
        return shadowOf(service).getLastForegroundNotification();
    }

    private static Intent opened(PendingIntent pendingIntent) {
        // Returns the Intent stored inside the PendingIntent, without sending it.
        return shadowOf(pendingIntent).getSavedIntent();
    }

    @Test
    public void scheduledAlarmReachesTheRingService() throws Exception {
        // Alarm 3 is enabled at 05:10, so restoreAlarms has exactly one alarm to schedule.
        prefs.edit().putBoolean("set_alarm_3", true).putInt("set_hour_3", 5).putInt("set_minute_3", 10).commit();
        AlarmScheduler.restoreAlarms(app);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // Fires the scheduled PendingIntent. After idling, the resulting component must have
        // started AlarmServiceMusic with the same "s3" key.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AlarmServiceMusic.class.getName(), started.getComponent().getClassName());
        assertEquals("s3", started.getStringExtra("keyExtra"));
    }

    @Test
    public void bellAlarmPlaysVibratesNotifiesAndOpensItsScreen() throws Exception {
        AlarmServiceMusic service = ring("s1");
        assertTrue(AlarmServiceMusic.alarmActive);
        assertTrue(shadowOf(AlarmServiceMusic.vibrator).isVibrating());
        Intent screen = nextScreen();
        assertEquals(MainBaoThuc.class.getName(), screen.getComponent().getClassName());
        assertEquals("s1", screen.getStringExtra("keyExtra"));
        Notification notification = shown(service);
        // A bell alarm gets two notification actions: index 0 sends "setRepeat" (snooze), and
        // index 1 sends "stop_alarm" (cancel). The content intent reopens the alarm by its key.
        assertEquals(2, notification.actions.length);
        assertEquals("s1", opened(notification.contentIntent).getStringExtra("keyExtra"));
        assertEquals("setRepeat", opened(notification.actions[0].actionIntent).getStringExtra("keyExtra"));
        assertEquals("stop_alarm", opened(notification.actions[1].actionIntent).getStringExtra("keyExtra"));
    }

    @Test
    public void withoutOverlayTheRingScreenComesThroughTheNotification() throws Exception {
        // The type as MainStyleAlarm stores it: 2 game.
        prefs.edit().putInt("type_alarm_3", 2).commit();
        // Without the overlay permission, the service must not start an activity. The screen is
        // reached only through the notification's fullScreenIntent.
        ShadowSettings.setCanDrawOverlays(false);
        AlarmServiceMusic service = ring("s3");
        assertNull(nextScreen());
        Intent screen = opened(shown(service).fullScreenIntent);
        assertEquals(MainGame.class.getName(), screen.getComponent().getClassName());
        assertEquals("s3", screen.getStringExtra("keyExtra"));
        // This alarm's notification carries one action instead of the two a bell alarm has.
        assertEquals(1, shown(service).actions.length);
    }

    @Test
    public void bellScreenSnoozes() throws Exception {
        AlarmServiceMusic service = ring("s1");
        MainBaoThuc screen = Robolectric.buildActivity(MainBaoThuc.class, nextScreen()).setup().get();
        // The snooze button finishes the screen and sends a "setRepeat" command to the service.
        touch(screen.findViewById(R.id.imageViewSleep10M));
        assertTrue(screen.isFinishing());
        Intent snooze = shadowOf(app).getNextStartedService();
        assertEquals("setRepeat", snooze.getStringExtra("keyExtra"));

        // The time is taken before handing the command back, so the 10-minute check below can
        // allow up to 5 seconds of drift.
        long now = System.currentTimeMillis();
        // The command goes to the service that is already ringing, as startId 2, because the
        // shadow only records it.
        service.onStartCommand(snooze, 0, 2);
        ShadowAlarmManager.ScheduledAlarm next = shadowOf(alarms).getNextScheduledAlarm();
        assertTrue(Math.abs(next.getTriggerAtMs() - now - 10 * 60000L) < 5000);
        assertEquals("s1", opened(next.operation).getStringExtra("keyExtra"));
        // A snooze counts as one active repeat, and the service stops itself afterwards.
        assertEquals(1, prefs.getInt("number_active_alarm", 0));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void cancelEndsTheSnoozeRun() throws Exception {
        // A count of 2 stands for a run already snoozed twice. Cancel must reset the count to 0,
        // both from the screen and from the notification.
        prefs.edit().putInt("number_active_alarm", 2).commit();
        ring("s1");
        MainBaoThuc screen = Robolectric.buildActivity(MainBaoThuc.class, nextScreen()).setup().get();
        // The screen's cancel stops the service through stopService and finishes.
        touch(screen.findViewById(R.id.imageViewCancel));
        assertEquals(AlarmServiceMusic.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        assertEquals(0, prefs.getInt("number_active_alarm", -1));

        // The same from the notification's Cancel.
        prefs.edit().putInt("number_active_alarm", 2).commit();
        AlarmServiceMusic service = ring("s2");
        // actions[1] is the cancel action. Sending it starts the service with "stop_alarm", which
        // is then delivered to the running instance.
        shown(service).actions[1].actionIntent.send();
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(0, prefs.getInt("number_active_alarm", -1));
    }

    @Test
    public void mathScreenStopsTheAlarmOnTheRightAnswer() throws Exception {
        // Alarm type 1 opens MainLamToan, and level 0 is the first level.
        prefs.edit().putInt("type_alarm_1", 1).putInt("lever_math_1", 0).commit();
        ring("s1");
        MainLamToan screen = Robolectric.buildActivity(MainLamToan.class, nextScreen()).setup().get();
        // Level 0 asks a + b with two-digit numbers, drawn in Toan6/Toan7 and Toan9/Toan10.
        int a = mathDigit(screen, R.id.imageViewToan6) * 10 + mathDigit(screen, R.id.imageViewToan7);
        // Each operand is rebuilt from its tens and units views. For example, 4 and 7 give 47.
        int b = mathDigit(screen, R.id.imageViewToan9) * 10 + mathDigit(screen, R.id.imageViewToan10);
        String answer = String.valueOf(a + b);

        // Confirming before any digit is entered must show the sad face and leave the service
        // running.
        tap(screen.findViewById(R.id.imageViewNutOk));
        assertEquals(R.drawable.icon_mat_buon, drawn(screen.findViewById(R.id.imageMatBuon)));
        assertNull(shadowOf(app).getNextStoppedService());

        // The edit position starts on the rightmost digit; the right arrow moves it left.
        for (int position = answer.length() - 1; position >= 0; position--) {
            for (int i = 0; i < answer.charAt(position) - '0'; i++) tap(screen.findViewById(R.id.imageViewUpLT));
            tap(screen.findViewById(R.id.imageViewDichPhaiLT));
        }
        tap(screen.findViewById(R.id.imageViewNutOk));
        assertEquals(AlarmServiceMusic.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Finishing happens up to a second after the service is stopped, so the clock is advanced
        // before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(screen.isFinishing());
    }

    /**
     * Maps a math digit view back to 0–9 by comparing its drawable with ic_number_math_0 to
     * ic_number_math_9. It throws if the view shows none of them.
     */
    private static int mathDigit(Activity screen, int id) {
        int drawable = drawn(screen.findViewById(id));
        for (int d = 0; d < 10; d++) if (drawable == digit("ic_number_math_", d)) return d;
        throw new AssertionError("no digit in view " + id);
    }

    @Test
    public void gameScreenStopsTheAlarmAtTheTargetScore() throws Exception {
        // A stored level 0 asks 5 points.
        prefs.edit().putInt("type_alarm_1", 2).putInt("lever_game_1", 0).commit();
        ring("s1");
        // visible() attaches the views to a window, so the game's views and animations have a
        // layout before the first tap.
        MainGame screen = Robolectric.buildActivity(MainGame.class, nextScreen()).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        int[] animals = {R.id.imageViewTho, R.id.imageViewOng, R.id.imageViewSoc, R.id.imageViewKhi};
        // Each tap answers the oldest falling fruit; the spawn timer is run by hand, as idling the
        // looper would run the animations to their end.
        for (int taps = 0; taps < 5; taps++) {
            // The first fruit already exists after the idle above. Each later tap first spawns one
            // more fruit by calling the runnable directly.
            if (taps > 0) screen.spawnRunnable.run();
            // The oldest fruit's type indexes the animals array: 0 is Tho, 1 Ong, 2 Soc and 3 Khi.
            // Tapping the matching animal scores one point.
            tap(screen.findViewById(animals[screen.fruits.get(0).type]));
        }
        assertEquals(5, screen.score);
        assertEquals(AlarmServiceMusic.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void gameScreenReleasesEachSoundAndEndsItsSpawnChainWithTheScreen() throws Exception {
        prefs.edit().putBoolean("sound", true).putInt("type_alarm_1", 2).commit();
        ring("s1");
        ActivityController<MainGame> controller = Robolectric.buildActivity(MainGame.class, nextScreen()).setup().visible();
        MainGame screen = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        tap(screen.findViewById(R.id.imageViewTho));
        // Keeps the first tap's sound player; the second tap must have released it.
        MediaPlayer first = screen.mediaPlayer;
        screen.spawnRunnable.run();
        tap(screen.findViewById(R.id.imageViewOng));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        // After the full teardown, no spawn callback may be left posted on the game's handler.
        controller.pause().stop().destroy();
        assertFalse(screen.spawnHandler.hasCallbacks(screen.spawnRunnable));
    }

    @Test
    public void timeoutSnoozesUntilTheRepeatLimit() throws Exception {
        // Alarm 1 rings for 1 unit, snoozes for 7 minutes, and allows 3 repeats. The first timeout
        // must snooze; a later timeout at the limit must not.
        prefs.edit().putInt("length_times_1", 1).putInt("snooze_times_1", 7).putInt("number_repeat_1", 3).commit();
        AlarmServiceMusic first = ring("s1");
        // One minute of looper time is enough to reach the timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(shadowOf(first).isStoppedBySelf());
        assertEquals(1, prefs.getInt("number_active_alarm", 0));
        ShadowAlarmManager.ScheduledAlarm snooze = shadowOf(alarms).getNextScheduledAlarm();
        // The snooze is due 7 minutes from now, with up to 5 seconds allowed for drift, and keeps
        // key "s1".
        assertTrue(Math.abs(snooze.getTriggerAtMs() - System.currentTimeMillis() - 7 * 60000L) < 5000);
        assertEquals("s1", opened(snooze.operation).getStringExtra("keyExtra"));

        // The third timeout in a row reaches the limit: no more snooze.
        alarms.cancel(snooze.operation);
        prefs.edit().putInt("number_active_alarm", 2).commit();
        first.onDestroy();
        AlarmServiceMusic third = ring("s1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(shadowOf(third).isStoppedBySelf());
        // Reaching the limit resets the count to 0 and schedules nothing.
        assertEquals(0, prefs.getInt("number_active_alarm", -1));
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void theUsersAlarmVolumeComesBackWhenTheRingingEnds() throws Exception {
        AudioManager audio = app.getSystemService(AudioManager.class);
        // The user's alarm volume is 3. The two alarms ask for 5 and 6, and the service must put 3
        // back once it is destroyed.
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 3, 0);
        prefs.edit().putInt("volume_alarm_1", 5).putInt("volume_alarm_2", 6).commit();
        ServiceController<AlarmServiceMusic> service = Robolectric.buildService(AlarmServiceMusic.class,
                new Intent(app, AlarmServiceMusic.class).putExtra("keyExtra", "s1")).create().startCommand(0, 1);
        waitFor(() -> audio.getStreamVolume(AudioManager.STREAM_ALARM) == 5);
        // A second alarm takes over the ringing service.
        service.withIntent(new Intent(app, AlarmServiceMusic.class).putExtra("keyExtra", "s2")).startCommand(0, 2);
        waitFor(() -> audio.getStreamVolume(AudioManager.STREAM_ALARM) == 6);
        service.destroy();
        // The volume is checked only after the service's handler thread is gone, since the restore
        // is expected by then.
        waitFor(() -> service.get().handlerThread == null);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_ALARM));

        // A service stopped before any alarm rang leaves the volume as it was.
        ServiceController<AlarmServiceMusic> stopOnly = Robolectric.buildService(AlarmServiceMusic.class,
                new Intent(app, AlarmServiceMusic.class).putExtra("keyExtra", "stop_alarm")).create().startCommand(0, 1);
        stopOnly.destroy();
        waitFor(() -> stopOnly.get().handlerThread == null);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_ALARM));
    }

    @Test
    public void previewDoesNotLeaveTheNextAlarmInPreview() throws Exception {
        MainStyleAlarm style = Robolectric.buildActivity(MainStyleAlarm.class,
                new Intent(app, MainStyleAlarm.class).putExtra("key_position", 2)).setup().get();
        // Choosing the math row and then its preview button starts both a preview screen with key
        // "p2" and the ring service.
        style.findViewById(R.id.linelamToan).performClick();
        style.findViewById(R.id.imageViewPreViewLamToan).performClick();
        Intent previewScreen = shadowOf(style).getNextStartedActivity();
        assertEquals("p2", previewScreen.getStringExtra("keyExtra"));
        Intent start = shadowOf(style).getNextStartedService();
        ServiceController<AlarmServiceMusic> preview = Robolectric.buildService(AlarmServiceMusic.class, start).create().startCommand(0, 1);
        waitFor(() -> preview.get().player.isPlaying());
        // In preview mode, the service opens no screen itself. Its notification points at the
        // preview's math screen.
        assertTrue(preview.get().previewMode);
        assertNull(nextScreen());
        Intent fromNotification = opened(shown(preview.get()).contentIntent);
        assertEquals(MainLamToan.class.getName(), fromNotification.getComponent().getClassName());
        assertEquals("p2", fromNotification.getStringExtra("keyExtra"));
        preview.destroy();

        // The math type chosen on the style screen for alarm 2 is kept, so the real alarm opens
        // MainLamToan under "s2", with preview mode off.
        AlarmServiceMusic real = ring("s2");
        assertFalse(real.previewMode);
        Intent screen = nextScreen();
        assertEquals(MainLamToan.class.getName(), screen.getComponent().getClassName());
        assertEquals("s2", screen.getStringExtra("keyExtra"));
        assertEquals("s2", opened(shown(real).contentIntent).getStringExtra("keyExtra"));
    }
}
