/*
 * Holds the state of a ringing alarm and drives it from the screen. onCreate reads the end time,
 * id, review flag and alarm from saved state or from the launch extras. loadAlarmAndStart then
 * gets an Alarm and calls startAlarm, which fixes the duration and end time; in review mode only,
 * it also plays the ringtone itself and queues a timeout. Outside review mode, snooze and
 * sendServiceAction pass actions to AlarmService as key_action extras. updateClock checks the
 * auto-stop time and ticks the snooze countdown, and onDestroy releases the timeout, the player,
 * the vibration and the receiver.
 */
package com.cytatia.app.alarm.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.core.os.BundleCompat;

import com.cytatia.app.alarm.clock.pro.R;
import com.cytatia.app.alarm.service.AlarmService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.Alarm;
import unnamed.ActivityBackCallback;
import unnamed.AlarmDefaultRunnable;
import unnamed.AlarmLabelUtils;
import unnamed.AlarmStateListener;
import unnamed.ApiCompat2;
import unnamed.CrashLogger;
import unnamed.LockScreenCompat;
import unnamed.MultiTypeHolder;
import unnamed.MultiTypeHolder2;
import unnamed.ResetRunnable;
import unnamed.RingtonePlayer;

public class AlarmDefaultActivity extends DefaultActivity implements AlarmStateListener {
    public static final int DEFAULT_SNOOZE_COUNT;
    public MultiTypeHolder2 alarmHelper;
    /**
     * Null until it is read from the bundle in onCreate or obtained in loadAlarmAndStart;
     * startAlarm and showGreeting dereference it.
     */
    public Alarm alarm;
    public MultiTypeHolder ringtones;
    /**
     * True when the alarm volume is 0; snooze then does nothing and updateClock skips the
     * countdown.
     */
    public boolean snoozeDisabled;
    public RingtonePlayer alarmPlayer;
    /**
     * In review mode the alarm plays inside this activity, and no action is sent to AlarmService
     * and the service is not stopped.
     */
    public boolean reviewMode = false;
    /**
     * Holds the last value passed to onSnoozeCountChanged, so the hook fires only when the step
     * changes.
     */
    public int lastCountdownStep = 0;
    /**
     * Wall-clock ms; 0 means no auto stop is pending.
     */
    public long autoStopTime = 0;
    public long snoozeEndTime = 0;
    public int dismissCount = 0;
    /**
     * -1 means no id was given; loadAlarmAndStart then builds an alarm with AlarmLabelUtils.
     */
    public long alarmId = -1;
    /**
     * Wall-clock ms at which ringing ends. It is 0 until read from the bundle or set by
     * startAlarm, and startAlarm keeps any value above 0.
     */
    public long alarmEndTime = 0;
    public long alarmDuration = 0;
    public AlarmDefaultRunnable pendingRunnable;

    static {
        DEFAULT_SNOOZE_COUNT = 0;
    }

    public final void loadAlarmAndStart() {
        // An alarm restored from saved state or extras is used directly; the id is read only when
        // no alarm arrived.
        if (alarm != null) {
            startAlarm();
        } else {

            if (this.alarmId == -1) {
                this.alarm = AlarmLabelUtils.createAlarm(this, 0);
                startAlarm();
            } else {
                // With an id, AlarmDefaultRunnable mode 0 runs on a new cached pool and startAlarm
                // is not called here; shutdown lets that one task finish, after which the pool's
                // thread can end.
                ExecutorService executor = Executors.newCachedThreadPool();
                executor.execute(new AlarmDefaultRunnable(this, 0));
                executor.shutdown();
            }
        }
    }

    /**
     * Called from updateClock once autoStopTime has passed; setting it to 0 keeps the check from
     * firing again.
     */
    public void resetAutoStop() {
        autoStopTime = 0;
        dismissCount = 0;
        showGreeting();
    }


    public void startAlarm() {
        snoozeDisabled = alarm.volume == 0;

        ringtones = new MultiTypeHolder(alarm.jonson);
        // Style 0 reads length_alarm from the alarm's settings and multiplies it by 60000, so 5
        // gives 300000 ms; any other style rings for 600000 ms.
        alarmDuration = alarm.style == 0 ?
                ringtones.getJsonInt(5, "length_alarm") * 60000L :
                10 * 60 * 1000L;

        // An end time that came from the bundle is kept, so a recreated activity does not get a
        // full new duration.
        if (alarmEndTime <= 0) {
            alarmEndTime = System.currentTimeMillis() + alarmDuration;
        }

        if (reviewMode) {
            alarmHelper = new MultiTypeHolder2(this);
            alarmPlayer = new RingtonePlayer(this, this);

            String ringtoneUri = alarm.ringtoneUri;
            alarmPlayer.fadeToVolume(alarm.volume, alarm.increasing);
            // The value ringtone_random plays a shuffled list taken from the alarm's settings; any
            // other value is parsed as a URI.
            if (Objects.equals(ringtoneUri, "ringtone_random")) {
                ArrayList<Uri> uris = ringtones.getRingtoneUris();
                alarmPlayer.playShuffled(uris);
            } else {
                alarmPlayer.playUri(Uri.parse(ringtoneUri));
            }

            // The same remaining time as in AlarmActivity, but not clamped at 0: a past end time
            // gives a negative delay, which the Handler runs without waiting.
            long remainMs = 0;
            long delay = AlarmService.stopTime > 0 ? AlarmService.stopTime - System.currentTimeMillis() : 0;
            if (delay > 0) {
                if (AlarmService.stopTime > 0) {
                    remainMs = AlarmService.stopTime - System.currentTimeMillis();
                }
            } else {
                remainMs = this.alarmEndTime - System.currentTimeMillis();
            }

            if (this.handler == null) {
                this.handler = new Handler(Looper.getMainLooper());
            }
            // Removing the earlier runnable keeps a second startAlarm call from leaving two
            // timeouts queued.
            if (this.pendingRunnable != null) {
                this.handler.removeCallbacks(this.pendingRunnable);
            }

            // Mode 2 is queued to run when the ringing time is up; onDestroy removes it, so it
            // cannot run after the activity is gone.
            this.pendingRunnable = new AlarmDefaultRunnable(this, 2);
            this.handler.postDelayed(this.pendingRunnable, remainMs);

            if (alarm.vibrate) {
                alarmHelper.vibrate();
            }
        }
    }

    public void onSnoozeCountChanged(int count) {

    }

    public final void sendServiceAction(int action) {
        // On Android 8 and later a foreground start is used, since background service starts can
        // be refused there. Any failure is recorded, and the activity finishes in every case.
        if (!reviewMode) {
            Intent serviceIntent = new Intent(this, AlarmService.class);
            serviceIntent.putExtra("key_action", action);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ApiCompat2.startForegroundService(this, serviceIntent);
                } else {
                    startService(serviceIntent);
                }
            } catch (Exception e) {
                CrashLogger.getInstance().recordException(e);
            }
        }
        finish();
    }

    public final void snooze() {
        if (!snoozeDisabled) {
            // The snooze lasts 60000 ms, and updateClock counts it down in steps of 7500 ms.
            snoozeEndTime = System.currentTimeMillis() + 60 * 1000;

            // Pending fade-in and stop tasks are dropped and both volumes are set to 0. A
            // ResetRunnable in mode 1 is then queued as the new stopTask, after the same 60000 ms.
            if (alarmPlayer != null) {
                Handler handler = alarmPlayer.mainHandler;

                if (alarmPlayer.fadeInTask != null) {
                    handler.removeCallbacks(alarmPlayer.fadeInTask);
                    alarmPlayer.fadeInTask = null;
                }

                if (alarmPlayer.stopTask != null) {
                    handler.removeCallbacks(alarmPlayer.stopTask);
                    alarmPlayer.stopTask = null;
                }

                alarmPlayer.setPlayerVolume(0f);
                alarmPlayer.setSystemVolume(0f);
                alarmPlayer.stopTask = new ResetRunnable(alarmPlayer, 1);
                handler.postDelayed(alarmPlayer.stopTask, 60 * 1000);
            }

            if (!reviewMode) {
                Intent serviceIntent = new Intent(this, AlarmService.class);
                // Action 7 is sent here; unlike sendServiceAction, snooze keeps the activity open.
                serviceIntent.putExtra("key_action", 7);
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ApiCompat2.startForegroundService(this, serviceIntent);
                    } else {
                        startService(serviceIntent);
                    }
                } catch (Exception e) {
                    CrashLogger.getInstance().recordException(e);
                }
            }
            if (alarmHelper != null) {
                alarmHelper.cancelVibration();
            }
        }
    }

    public final void showReminderText(float textSize, String text) {
        View contentReminder = findViewById(R.id.content_reminder);
        if (contentReminder != null) {
            contentReminder.setVisibility(View.VISIBLE);
        }
        // Selecting the view is what lets a marquee-ellipsized text scroll.
        if (reminderText != null) {
            reminderText.setTextSize(textSize);
            reminderText.setText(text);
            reminderText.setSelected(true);
        }
    }

    public final void showGreeting() {
        // Hours 5 to 11 give morning, 12 to 16 afternoon and 17 to 20 evening; 21 to 4 give an
        // empty string, so hour 17 shows the evening greeting. A reminder always takes precedence
        // and uses the smaller size 19.
        if (TextUtils.isEmpty(alarm.reminder)) {
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            String greeting;
            if (hour >= 5 && hour < 12) {
                greeting = getString(R.string.good_morning);
            } else if (hour >= 12 && hour < 17) {
                greeting = getString(R.string.good_afternoon);
            } else if (hour >= 17 && hour < 21) {
                greeting = getString(R.string.good_evening);
            } else {
                greeting = "";
            }

        showReminderText(30, greeting);
        } else {
            showReminderText(19, alarm.reminder);
        }
    }

    @Override
    public final void onPlaybackChanged(boolean isPlaying) {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // On Android 8.1 through 12, both this block and the next one apply.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S) {
            // Keep the screen on, show over the lock screen and turn the screen on
            //noinspection deprecation
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            LockScreenCompat.showWhenLocked(this);
            LockScreenCompat.turnScreenOn(this);
        }

        // A fresh launch has no saved state, so the values come from the intent's extras.
        if (bundle == null) {
            Intent intent = getIntent();
            if (intent != null) {
                bundle = intent.getExtras();
            }
        }

        if (bundle != null) {
            // Saved state holds no key_id_alarm, so after recreation alarmId is -1 and the
            // restored alarm is used directly.
            alarmEndTime = bundle.getLong("key_duration_stop", 0);
            alarmId = bundle.getLong("key_id_alarm", -1);
            reviewMode = bundle.getBoolean("key_review_alarm", false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                this.alarm = BundleCompat.getParcelable(bundle, "key_alarm_data", Alarm.class);
            } else {
                this.alarm = bundle.getParcelable("key_alarm_data");
            }
        }

        getOnBackPressedDispatcher().addCallback(this, new ActivityBackCallback(this, 0));
        registerAlarmReceiver();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removing the timeout keeps it from running against a destroyed activity.
        if (handler != null && pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }

        if (alarmPlayer != null) {
            alarmPlayer.stopAndReleaseFocus();
        }

        if (alarmHelper != null) {
            alarmHelper.cancelVibration();
        }

        // unregisterReceiver throws if the receiver is not registered, and the exception is
        // recorded. The field is cleared only after a successful unregister.
        try {
            if (alarmReceiver != null) {
                unregisterReceiver(alarmReceiver);
                alarmReceiver = null;
            }
        } catch (Exception e) {
            CrashLogger.getInstance().recordException(e);
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only stores the intent for later getIntent calls; the extras already read in onCreate
        // are not read again.
        setIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Outside review mode, the screen stays only while AlarmService reports that it is
        // running; otherwise HomeActivity opens and this activity finishes.
        if (!reviewMode) {
            if (!AlarmService.isRunning) {
                startActivity(new Intent(this, HomeActivity.class));
                finish();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // alarmEndTime is saved so that startAlarm after recreation keeps the original end time.
        bundle.putLong("key_duration_stop", alarmEndTime);
        bundle.putParcelable("key_alarm_data", alarm);
        bundle.putBoolean("key_review_alarm", reviewMode);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public final void onAlarmRing() {
        finish();
    }

    @Override
    public void updateClock() {
        super.updateClock();

        long now = System.currentTimeMillis();
        // Once autoStopTime has passed, resetAutoStop zeroes it, so this fires once per expiry.
        if (autoStopTime > 0 && (autoStopTime - now) < 0) {
            resetAutoStop();
        }

        if (!snoozeDisabled) {
            long remainingMs = snoozeEndTime - System.currentTimeMillis();
            // The remaining snooze ms are divided by 7500 and rounded: 60000 gives 8, 30000 gives
            // 4, and a past snoozeEndTime gives 0. Before any snooze, snoozeEndTime is 0, so the
            // result is 0 and matches the initial lastCountdownStep.
            int currentCountdownStep = Math.max(0, Math.round(remainingMs / 7500f));

            if (lastCountdownStep != currentCountdownStep) {
                lastCountdownStep = currentCountdownStep;
                // onSnoozeCountChanged has an empty body in this class.
                onSnoozeCountChanged(currentCountdownStep);
            }
        }
    }

    public final void stopAlarmService() {
        // Review mode leaves the service alone, and the activity only finishes.
        if (!reviewMode) {
            stopService(new Intent(this, AlarmService.class));
        }
        finish();
    }

}
