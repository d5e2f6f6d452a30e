/*
 * Drives the stopwatch and countdown screen from a StopWatchCounter whose state is stored and
 * shared with StopWatchService. onCreate picks the mode and loads the countdown alarm. onResume
 * builds a fresh counter that ticks into showState, and onPause detaches it. The Start button
 * pauses or starts the local counter and then sends the matching action to the service. The second
 * button becomes set time, lap, reset or cancel depending on state; reset stops the service,
 * cancels its end alarm and clears the laps.
 */
package com.cytatia.app.alarm.activity;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.cytatia.app.alarm.ButtonActionBroadcastReceiver;
import com.cytatia.app.alarm.clock.pro.R;
import com.cytatia.app.alarm.service.RingtoneCountDownService;
import com.cytatia.app.alarm.service.StopWatchService;
import com.cytatia.app.alarm.view.ButtonAction;
import com.cytatia.app.alarm.view.LapView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.Alarm;
import unnamed.AlarmDatabase;
import unnamed.AlarmLabelUtils;
import unnamed.LapAdapter;
import unnamed.LockScreenCompat;
import unnamed.MultiTypeHolder2;
import unnamed.StopWatchCallback;
import unnamed.StopWatchCounter;
import unnamed.TaskRunnable;

/**
 * The stopwatch (key_type_stopwatch 1) and countdown (2) screen. Without the extra, as from the
 * StopWatchService and RingtoneCountDownService notifications, it shows the stored mode. Its own
 * StopWatchCounter reads the state that StopWatchService keeps in the settings and redraws the
 * time; start (8) and pause (9) are handed to the service, which keeps counting in its
 * notification and, for a countdown, sets the exact alarm that rings at the end. The countdown
 * length is the type -1 alarm, edited in SetAlarmActivity.
 */
public class StopWatchActivity extends MyActivity {
    public static final int DEFAULT_STATE = 0;

    /**
     * Replaced on every resume, so a reference to an older counter goes stale.
     */
    public StopWatchCounter counter;
    public TextView timeText;
    public LapView lapView;
    public View contentReminder;
    public TextView textReminder;
    /**
     * Cleared on each countdown load, when the reminder view is also hidden.
     */
    public boolean reminderShown;
    public ButtonAction lapButton;
    public ButtonAction startButton;
    /** The type -1 alarm: its hour holds the countdown length in milliseconds. */
    public Alarm countdownAlarm;
    public ActivityResultLauncher<Intent> setTimeLauncher;
    /** Redraws on every tick and state change of the counter (not the activity's own callbacks). */
    public final StopWatchCallback counterCallback = new StopWatchCallback() {
        @Override
        public void onTick(long elapsed) {
            showState();
        }

        @Override
        public void onFinish() {
            showState();
        }

        @Override
        public void onStart() {
            showState();
        }

        @Override
        public void onPause() {
            showState();
        }

        @Override
        public void onReset() {
            showState();
        }
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stop_watch);
        // The ringing countdown opens this screen over the lock screen.
        if (RingtoneCountDownService.running) {
            LockScreenCompat.showWhenLocked(this);
            LockScreenCompat.turnScreenOn(this);
        }
        timeText = findViewById(R.id.text_time);
        lapView = findViewById(R.id.lap_view);
        contentReminder = findViewById(R.id.content_reminder);
        textReminder = findViewById(R.id.text_reminder);
        lapButton = findViewById(R.id.button_lap);
        startButton = findViewById(R.id.button_start);
        lapButton.setOnClickListener(v -> onLapButton());
        startButton.setOnClickListener(v -> onStartButton());
        // Registered in onCreate because the result API needs that before the activity starts.
        // Every result, saved or not, reloads the countdown.
        setTimeLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> loadCountdown());

        // Home's stopwatch and countdown buttons pick the mode, and the one counter then ends the
        // other mode's session as Reset does. The notifications pass no mode: the stored one stays.
        counter = new StopWatchCounter(this);
        // 0 when the extra is absent, which keeps the stored mode.
        int type = getIntent().getIntExtra("key_type_stopwatch", 0);
        // Switches and resets only when the mode differs. For example, a stored stopwatch opened
        // with type 2 becomes a countdown, and the running stopwatch session is ended.
        if (type != 0 && counter.countDown != (type == 2)) {
            counter.countDown = type == 2;
            resetSession();
        }

        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        // The title follows the mode after any switch above.
        getSupportActionBar().setTitle(getString(counter.countDown ? R.string.countdown_timer : R.string.stopwatch));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(AlarmLabelUtils.getNavigationIcon(this));
        toolbar.setNavigationOnClickListener(v -> finish());

        // Only the countdown mode loads its alarm, and it hides the lap list.
        if (counter.countDown) {
            lapView.setVisibility(View.GONE);
            loadCountdown();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The notification's buttons may have changed the state meanwhile, so it is read again.
        counter = new StopWatchCounter(this);
        counter.interval = 30;
        counter.callback = counterCallback;
        counter.startTicking();
        // Draws at once, so the screen is correct before the first tick.
        showState();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Only this screen's counter stops here; a running session continues in StopWatchService.
        counter.callback = null;
        counter.released = true;
        counter.stopTicking();
    }

    /** Loads the countdown's alarm off the main thread, then shows its length and reminder. */
    public final void loadCountdown() {
        // A fresh pool is made for each load, and calling shutdown after submitting lets its
        // thread finish the task and end.
        ExecutorService executor = Executors.newCachedThreadPool();
        executor.execute(() -> {
            AlarmDatabase database = AlarmDatabase.getInstance(this);
            Alarm alarm = database.getTemporaryAlarm();
            database.close();
            if (alarm == null) {
                // No countdown saved yet: a new one of length 0, which Start asks to set first.
                alarm = AlarmLabelUtils.createAlarm(this, -1);
                alarm.hour = 0;
            }
            Alarm countdown = alarm;
            // Fields and views are set on the UI thread. countdownAlarm stays null until then, so
            // openCountdownSetting ignores taps that come earlier.
            runOnUiThread(() -> {
                countdownAlarm = countdown;
                reminderShown = false;
                contentReminder.setVisibility(View.GONE);
                new TaskRunnable(21, this, countdown).run();
                showState();
            });
        });
        executor.shutdown();
    }

    /**
     * True while nothing is counted: the stopwatch at 0, or the countdown not started or at its
     * full length (saving the countdown in SetAlarmActivity stores that length as the time left).
     */
    private boolean isIdle() {
        // For example, a 60000 ms countdown stopped at pausedTime 60000 is idle, while one stopped
        // at 30000 is paused and not idle.
        return !counter.running && (counter.pausedTime == 0L
                || counter.countDown && counter.pausedTime == countdownLength());
    }

    private long countdownLength() {
        return countdownAlarm == null ? 0L : countdownAlarm.hour;
    }

    public final void showState() {
        // An idle countdown shows its full length, since before its first start pausedTime is
        // still 0.
        long time = counter.countDown && isIdle() ? countdownLength() : counter.currentElapsed();
        timeText.setText(LapAdapter.formatTime(time));
        startButton.setText(getString(counter.running ? R.string.pause : R.string.start));
        // A ringing countdown turns the second button into Cancel in either mode.
        if (RingtoneCountDownService.running) {
            lapButton.setText(getString(R.string.cancel));
        } else if (counter.countDown) {
            lapButton.setText(getString(isIdle() ? R.string.set_time : R.string.cancel));
        } else {
            lapButton.setText(getString(counter.running ? R.string.lap : R.string.reset));
        }
        // The button is hidden only for a stopwatch at 0 with nothing ringing.
        lapButton.setVisibility(!counter.countDown && isIdle() && !RingtoneCountDownService.running
                ? View.INVISIBLE : View.VISIBLE);
    }

    public final void onStartButton() {
        if (counter.running) {
            // Pause: the service stops its count and its exact alarm, and keeps the time.
            long time = counter.currentElapsed();
            // pausedTime keeps the time shown at the pause and startTime 0 marks it as stopped.
            // saveState stores both before the service is told to pause.
            counter.stopTicking();
            counter.pausedTime = time;
            counter.startTime = 0L;
            counter.saveState();
            counter.notifyStateChanged();
            sendServiceAction(9);
            return;
        }
        // A countdown not yet started loads its full length as the time left. With length 0, as
        // for a new countdown, Start opens the setting instead.
        if (counter.countDown && counter.pausedTime == 0L) {
            if (countdownLength() <= 0L) {
                openCountdownSetting();
                return;
            }
            counter.pausedTime = countdownLength();
        }
        // The local counter starts first; then the service is told to count in its notification.
        counter.startCounting();
        sendServiceAction(8);
    }

    public final void onLapButton() {
        // Cancelling a ringing countdown takes priority over every other meaning of this button.
        if (RingtoneCountDownService.running) {
            stopService(new Intent(this, RingtoneCountDownService.class));
            RingtoneCountDownService.running = false;
            showState();
        } else if (counter.countDown && isIdle()) {
            openCountdownSetting();
        } else if (!counter.countDown && counter.running) {
            // A lap records the total elapsed time at the tap, not the split since the previous
            // lap.
            lapView.lapAdapter.lapTimes.add(counter.currentElapsed());
            lapView.lapAdapter.notifyItemInserted(0);
            lapView.scrollToPosition(0);
            saveLaps();
        } else {
            // The remaining cases are a paused stopwatch, or a countdown that is running or paused
            // partway; both end here as Reset or Cancel.
            resetSession();
        }
    }

    /**
     * Reset or cancel. The service is stopped, not told: its cancel (key_action 1) stores its own
     * time, which would undo this reset; the countdown's exact alarm is cancelled here for it.
     */
    private void resetSession() {
        stopService(new Intent(this, StopWatchService.class));
        cancelCountdownAlarm();
        counter.reset();
        clearLaps();
    }

    /** Opens SetAlarmActivity with the countdown's alarm; saving there reloads it here. */
    public final void openCountdownSetting() {
        // Does nothing until loadCountdown has set the alarm.
        if (countdownAlarm == null) {
            return;
        }
        Intent intent = new Intent(this, SetAlarmActivity.class);
        intent.putExtra("key_alarm_data", countdownAlarm);
        setTimeLauncher.launch(intent);
    }

    /** Kept for LapView, which reads them back when the screen is built again. */
    private void saveLaps() {
        MultiTypeHolder2.getInstance(this).putString("jonson_time_lap", lapView.getStringJonsonList());
    }

    @SuppressLint("NotifyDataSetChanged")
    private void clearLaps() {
        lapView.lapAdapter.lapTimes.clear();
        lapView.lapAdapter.notifyDataSetChanged();
        saveLaps();
    }

    public final void sendServiceAction(int action) {
        Intent intent = new Intent(this, StopWatchService.class);
        intent.putExtra("key_action", action);
        // The service is started as a foreground service, so StopWatchService must call
        // startForeground soon after.
        ContextCompat.startForegroundService(this, intent);
    }

    /** The same PendingIntent StopWatchService sets for the end of a countdown. */
    private void cancelCountdownAlarm() {
        Intent intent = new Intent(this, ButtonActionBroadcastReceiver.class);
        intent.setAction("com.cytatia.app.alarm.ACTION_BUTTON_ALARM");
        intent.putExtra("key_action", 3);
        // Request code 12, the receiver class and the action must all match StopWatchService's
        // PendingIntent for this cancel to find it; extras are ignored in the match.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 12, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        ((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(pendingIntent);
    }

}
