/*
 * Drives the stopwatch and countdown screen by tapping its buttons, and reads each digit by the
 * drawable resource behind its ImageView. The tests sleep in real time before ticking, because the
 * shown times only move on with the clock. Robolectric records the services a screen starts but
 * does not run them, so each test builds ServiceCountdown or ServiceRingtoneTimer by hand from the
 * recorded intent. The screen and the services talk through PreferenceStore keys such as
 * "is_start_stopwatch" and "time_sawpbuff_countdown", plus static flags that forgetStaticState
 * resets.
 */
package com.cytatia.app.alarm;

import static com.cytatia.app.alarm.TestSupport.idle;
import static com.cytatia.app.alarm.TestSupport.tap;
import static com.cytatia.app.alarm.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.robolectric.RuntimeEnvironment;

import a6.CountdownDialog;
import app.shared.data.prefs.PreferenceStore;
import unnamed.MultiTypeHolder2;

import com.cytatia.app.alarm.clock.pro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;

/**
 * Version B's stopwatch and countdown screen (BamGioActivity) with the services and receivers that
 * carry it on in the background (ServiceCountdown, StopWatchBroadcastReceiver), the countdown
 * setting screen (DemNguocActivity), the countdown ringer (ServiceRingtoneTimer) and the countdown
 * ringtone picker (MainRingtoneCountdown). BamGio's tick reposts itself at once, so its looper is
 * run a few tasks at a time, never idled.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionBStopwatchTest {
    /**
     * Initialised for each test instance, which JUnit creates fresh for every test, so this is
     * always the current test's application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The settings store and the services' flags are static, so each test starts without them. */
    @Before
    @After
    public void forgetStaticState() {
        MultiTypeHolder2.instance = null;
        ServiceCountdown.isRunning = false;
    }

    @Test
    public void stopwatchStartsPausesTakesLapsAndClears() throws Exception {
        // The "stopwhat" extra opens the screen in stopwatch mode.
        BamGioActivity screen = Robolectric.buildActivity(BamGioActivity.class,
                new Intent().putExtra("key_extra", "stopwhat")).setup().get();
        tap(screen.playButton);
        // Waits just over a second, so at least one whole second has passed when the tick runs.
        Thread.sleep(1_100);
        tick();
        assertTrue(screen.running && screen.seconds >= 1);
        // The digit drawables are expected to have consecutive ids, so ic_number_stw_0 + n is
        // digit n; e.g. 3 seconds gives stw_0 + 3.
        assertEquals(R.drawable.ic_number_stw_0 + screen.seconds % 10, resId(screen.secondOnesView));
        assertEquals(R.drawable.ic_number_stw_0, resId(screen.hoursTensView));
        assertEquals(R.drawable.ic_number_stw_0, resId(screen.minuteOnesView));

        // A lap copies the current time into the first lap row, drawn with the medium lap digits.
        tap(screen.lapButton);
        assertEquals(View.VISIBLE, screen.lapRow1.getVisibility());
        assertEquals(R.drawable.ic_number_medium_lap_0 + screen.seconds % 10,
                resId(screen.findViewById(R.id.imageViewGiayDonViLap1)));

        // A second tap on play pauses the clock; totalElapsed must not grow during the sleep that
        // follows.
        tap(screen.playButton);
        long atPause = screen.totalElapsed;
        Thread.sleep(1_000);
        tick();
        assertFalse(screen.running);
        assertEquals(atPause, screen.totalElapsed);

        // Resuming carries on from the paused total and adds less than a second, so the second
        // spent paused is not counted.
        tap(screen.playButton);
        tick();
        assertTrue(screen.totalElapsed >= atPause && screen.totalElapsed < atPause + 1_000);

        // Clear stops the clock, zeroes the digits and hides the lap rows.
        tap(screen.clearButton);
        assertFalse(screen.running);
        assertEquals(R.drawable.ic_number_stw_0, resId(screen.secondOnesView));
        assertEquals(View.GONE, screen.lapRow1.getVisibility());
    }

    @Test
    public void countdownSetInItsDialogRunsOutBlinksAndRingsThroughServiceCountdown() throws Exception {
        // Every data source reports a 60 s track, so the shadow player can prepare and play any
        // ringtone.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        BamGioActivity screen = Robolectric.buildActivity(BamGioActivity.class,
                new Intent().putExtra("key_extra", "Timer")).setup().get();
        // The countdown button shows CountdownDialog under the tag "fragmentSetCountdown".
        tap(screen.countdownButton);
        idle();
        CountdownDialog dialog = (CountdownDialog) screen.getSupportFragmentManager().findFragmentByTag("fragmentSetCountdown");
        ((NumberPicker) dialog.requireView().findViewById(R.id.numberPickerSecondCountdown)).setValue(1);
        dialog.requireView().findViewById(R.id.buttonOkCountdown).performClick();
        idle();
        assertEquals(1_000, PreferenceStore.getInstance(app).getLong("time_countdown", 0));
        assertEquals(R.drawable.ic_number_stw_1, resId(screen.secondOnesView));

        tap(screen.playButton);
        // Lets the one-second countdown run out, so the next tick ends it.
        Thread.sleep(1_000);
        tick();
        assertFalse(screen.running);
        // An animation on the colon dot is the blinking that marks a finished countdown.
        assertNotNull(screen.colonDot1View.getAnimation());
        // The screen asks ServiceCountdown to ring with "action_play_ringtone"; the service is
        // built next from this same intent.
        Intent ring = shadowOf(app).getNextStartedService();
        assertEquals(ServiceCountdown.class.getName(), ring.getComponent().getClassName());
        assertEquals("action_play_ringtone", ring.getStringExtra("keyExtra"));

        // Flags 0 and start id 1, as for a first start.
        ServiceController<ServiceCountdown> service = Robolectric.buildService(ServiceCountdown.class, ring)
                .create().startCommand(0, 1);
        idle();
        // The ring plays the chosen tone and vibrates together.
        assertTrue(service.get().mediaPlayer.isPlaying());
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        // Any key stops the blinking and the ringing service.
        tap(screen.clearButton);
        assertNull(screen.colonDot1View.getAnimation());
        // The clear tap also stops ServiceCountdown, as recorded by the shadow application.
        assertEquals(ServiceCountdown.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Destroying the service ends its player and vibration before the next test.
        service.destroy();
    }

    @Test
    public void aRunningStopwatchGoesToServiceCountdownOnStopAndComesBackOnResume() throws Exception {
        ActivityController<BamGioActivity> controller = Robolectric.buildActivity(BamGioActivity.class,
                new Intent().putExtra("key_extra", "stopwhat")).setup();
        BamGioActivity screen = controller.get();
        tap(screen.playButton);
        Thread.sleep(1_100);
        tick();
        // Leaving a running stopwatch hands it over: the running flag and the elapsed time are
        // stored, and ServiceCountdown is started.
        controller.pause().stop();
        assertTrue(PreferenceStore.getInstance(app).getBoolean("is_start_stopwatch", false));
        long handedOver = PreferenceStore.getInstance(app).getLong("time_sawpbuff_countdown", 0);
        assertTrue(handedOver >= 1_000);
        Intent ticker = shadowOf(app).getNextStartedService();
        // The ticking intent carries no "keyExtra", unlike the ringing one, which is how the two
        // requests differ.
        assertNull(ticker.getStringExtra("keyExtra"));

        ServiceController<ServiceCountdown> service = Robolectric.buildService(ServiceCountdown.class, ticker)
                .create().startCommand(0, 1);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The service updates notification 120 on its own schedule, so the test waits until that
        // notification shows a non-zero time.
        waitFor(() -> notifications.getNotification(120) != null && !"00:00:00".equals(
                String.valueOf(notifications.getNotification(120).extras.getCharSequence(Notification.EXTRA_TEXT))));
        String shown = String.valueOf(notifications.getNotification(120).extras.getCharSequence(Notification.EXTRA_TEXT));
        // The text reads HH:MM:SS, and after about a second it falls between 00:00:01 and
        // 00:00:09.
        assertTrue(shown, shown.matches("00:00:0[1-9]"));
        assertEquals(app.getString(R.string.stopwatch),
                String.valueOf(notifications.getNotification(120).extras.getCharSequence(Notification.EXTRA_TITLE)));

        // Coming back takes the time back from the service: the clock runs on from at least the
        // handed-over total, the flag is cleared and the service is stopped.
        controller.start().resume();
        tick();
        assertTrue(screen.running && screen.totalElapsed >= handedOver);
        assertFalse(PreferenceStore.getInstance(app).getBoolean("is_start_stopwatch", true));
        assertEquals(ServiceCountdown.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Pauses the clock, so its tick stops reposting on the main looper.
        tap(screen.playButton);
        service.destroy();
    }

    @Test
    public void theAlarmAndScreenOnReceiversRestartServiceCountdownOnlyWhileItRuns() {
        // The receiver starts ServiceCountdown only while this flag is true.
        PreferenceStore.getInstance(app).putBoolean("is_start_stopwatch", true);
        // The intent names the receiver class explicitly, so it is delivered to
        // StopWatchBroadcastReceiver alone.
        Intent startStopwatch = new Intent("com.cytatia.app.alarm.START_STOPWATCH").setClass(app, StopWatchBroadcastReceiver.class);
        app.sendBroadcast(startStopwatch);
        idle();
        assertEquals(ServiceCountdown.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // ServiceCountdown registers this one-shot receiver when the screen goes off.
        ContextCompat.registerReceiver(app, new OnOffSreenBroadcastReceiver(),
                new IntentFilter(Intent.ACTION_SCREEN_ON), ContextCompat.RECEIVER_NOT_EXPORTED);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertEquals(ServiceCountdown.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // A second SCREEN_ON starts nothing, because the receiver no longer answers after its
        // first delivery.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertNull(shadowOf(app).getNextStartedService());

        // With the flag false, the same alarm broadcast starts no service.
        PreferenceStore.getInstance(app).putBoolean("is_start_stopwatch", false);
        app.sendBroadcast(startStopwatch);
        idle();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void demNguocSetsTheCountdownThatBamGioRunsAndGoesBackToIt() {
        DemNguocActivity screen = Robolectric.buildActivity(DemNguocActivity.class).setup().get();
        // Sets the value and then fires the stop-tracking callback, because the screen reads a
        // seek bar's value only when a drag ends.
        drag(screen.findViewById(R.id.seekbarMinute), 2);
        drag(screen.findViewById(R.id.seekbarSecond), 30);
        screen.findViewById(R.id.switchSetCoundow).performClick();
        // The text shows minutes, seconds and milliseconds: 2 min 30 s gives "02:30:000".
        assertEquals("02:30:000", ((TextView) screen.findViewById(R.id.textViewDatGio)).getText().toString());

        // Back finishes the setting screen and starts BamGioActivity with an intent that opens it
        // in countdown mode.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
        Intent back = shadowOf(screen).getNextStartedActivity();
        assertEquals(BamGioActivity.class.getName(), back.getComponent().getClassName());
        BamGioActivity countdown = Robolectric.buildActivity(BamGioActivity.class, back).setup().get();
        assertTrue(countdown.countdownMode);
        // From 02:30, the minute-ones digit is 2 and the second-tens digit is 3.
        assertEquals(R.drawable.ic_number_stw_2, resId(countdown.minuteOnesView));
        assertEquals(R.drawable.ic_number_stw_3, resId(countdown.secondTensView));
    }

    @Test
    public void serviceRingtoneTimerTakesOverFromServiceCountdownRingsAndCleansUp() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Music volume starts at 1, so the test can see the ringer raise it to the stored 4 and
        // put back 1 when it ends.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        PreferenceStore.getInstance(app).putInt("volume_countdown", 4);
        PreferenceStore.getInstance(app).putBoolean("is_start_stopwatch", true);
        // Pretends ServiceCountdown is running, so the test can see the ringer clear this flag and
        // stop that service.
        ServiceCountdown.isRunning = true;

        ServiceController<ServiceRingtoneTimer> controller = Robolectric.buildService(ServiceRingtoneTimer.class)
                .create().startCommand(0, 1);
        ServiceRingtoneTimer service = controller.get();
        idle();
        assertFalse(ServiceCountdown.isRunning);
        assertEquals(ServiceCountdown.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(service.player.isPlaying());
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        // Without the overlay permission the timer shows a full-screen notification.
        Notification shown = shadowOf(service).getLastForegroundNotification();
        // The notification goes on the "Timer" channel and carries a full-screen intent to open
        // the timer.
        assertEquals("Timer", shown.getChannelId());
        assertNotNull(shown.fullScreenIntent);

        // Destroying the ringer clears its running flag and the stopwatch flag, puts the volume
        // back and stops the vibration.
        controller.destroy();
        assertFalse(ServiceRingtoneTimer.running);
        assertFalse(PreferenceStore.getInstance(app).getBoolean("is_start_stopwatch", true));
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    @Test
    public void mainRingtoneCountdownPreviewsAndKeepsTheChosenCountdownRingtone() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        // A stored ringtone other than the bell, so the bell's radio button starts unchecked.
        PreferenceStore.getInstance(app).putString("uri_ringtone_countdown", "content://media/internal/audio/media/7");
        // The bell's raw-resource URI, which should be stored once the bell is chosen.
        String bell = "android.resource://" + app.getPackageName() + "/" + R.raw.a_bell;
        ActivityController<MainRingtoneCountdown> controller = Robolectric.buildActivity(MainRingtoneCountdown.class).setup();
        MainRingtoneCountdown screen = controller.get();
        // The list is loaded off the main thread; the progress bar hides when loading is done.
        waitFor(() -> screen.progressBar.getVisibility() != View.VISIBLE);
        // Runs the main-thread work posted after loading, so the list has its rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View bellRow = screen.ringtoneList.getChildAt(0);
        assertEquals("A bell", ((TextView) bellRow.findViewById(R.id.textViewNameRingtone)).getText().toString());
        assertFalse(((RadioButton) bellRow.findViewById(R.id.radioRingtone)).isChecked());

        // Tapping a row plays a preview; tapping its radio button chooses it; Back then saves the
        // choice and drops the player.
        bellRow.performClick();
        idle();
        assertTrue(screen.player.isPlaying());
        bellRow.findViewById(R.id.radioRingtone).performClick();
        screen.getOnBackPressedDispatcher().onBackPressed();
        assertNull(screen.player);
        assertTrue(screen.isFinishing());
        assertEquals(bell, PreferenceStore.getInstance(app).getString("uri_ringtone_countdown", null));
    }

    @Test
    public void mainRingtoneCountdownPreviewEndsWithTheScreen() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        ActivityController<MainRingtoneCountdown> controller = Robolectric.buildActivity(MainRingtoneCountdown.class).setup();
        MainRingtoneCountdown screen = controller.get();
        waitFor(() -> screen.progressBar.getVisibility() != View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        screen.ringtoneList.getChildAt(0).performClick();
        idle();
        MediaPlayer preview = screen.player;
        assertTrue(preview.isPlaying());
        // Destroyed without Back, as a rotation destroys it.
        controller.pause().stop().destroy();
        // ShadowMediaPlayer reaches END only through release(), so destroying the screen released
        // the preview.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(preview).getState());
    }

    /**
     * setProgress alone does not fire the stop-tracking callback that the screens read, so this
     * helper calls it by hand.
     */
    static void drag(SeekBar bar, int progress) {
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    /** Runs what is due on the main looper; a running clock reposts its tick, hence the cap. */
    static void tick() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 20 && !looper.isIdle(); i++) {
            // A running clock reposts its tick at once, so the looper never becomes idle; the cap
            // of twenty tasks stops the loop.
            looper.runOneTask();
        }
    }

    static int resId(View view) {
        // Throws ClassCastException when the view is not an ImageView; it returns the resource id
        // its drawable was created from.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }
}
