/*
 * Runs a foreground service that owns a StopWatchCounter and mirrors it in an ongoing notification
 * with a Cancel button and a Start or Pause button. onCreate starts the counter with this service
 * as its callback, so each onTick reposts the notification. onStartCommand reacts to the
 * "key_action" extra (8 start, 9 pause, 1 pause and stop) and then refreshes the notification.
 * When the counter is in countdown mode, starting it also schedules an exact wake-up broadcast to
 * ButtonActionBroadcastReceiver, which pause and cancel remove. The static running flag gates
 * updateNotification, so ticks after onDestroy, or after RingtoneCountDownService clears the flag,
 * post nothing.
 */
package com.cytatia.app.alarm.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.cytatia.app.alarm.ButtonActionBroadcastReceiver;
import com.cytatia.app.alarm.activity.StopWatchActivity;
import com.cytatia.app.alarm.clock.pro.R;

import java.util.Locale;

import unnamed.MultiTypeHolder2;
import unnamed.StopWatchCallback;
import unnamed.StopWatchCounter;

public class StopWatchService extends Service implements StopWatchCallback {
    /**
     * True from onCreate until onDestroy; RingtoneCountDownService also clears it before stopping
     * this service.
     */
    public static boolean running = false;
    public StopWatchCounter stopwatch;
    public MultiTypeHolder2 notifier;

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        running = true;
        notifier = new MultiTypeHolder2(this);
        stopwatch = new StopWatchCounter(this);
        stopwatch.interval = 1000;
        stopwatch.callback = this;
        stopwatch.startTicking();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        running = false;
        stopwatch.released = true;
        stopwatch.stopTicking();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or an action other than 1, 8 or 9, changes nothing here but still
        // refreshes the notification below.
        if (intent != null) {
            int action = intent.getIntExtra("key_action", 0);
            switch (action) {
                // Cancel repeats the pause steps of case 9 (capture the elapsed time into
                // pausedTime, clear startTime, save, notify, drop the alarm) and then stops the
                // service, so the state is saved before teardown.
                case 1: {
                    MultiTypeHolder2.getInstance(stopwatch.context).setTimerRunning(false);
                    stopwatch.stopTicking();
                    stopwatch.pausedTime = stopwatch.currentElapsed();
                    stopwatch.startTime = 0L;
                    stopwatch.saveState();
                    stopwatch.notifyStateChanged();
                    cancelNextAlarm();
                    stopSelf();
                    break;
                }
                case 8: {
                    MultiTypeHolder2.getInstance(stopwatch.context).setTimerRunning(true);
                    stopwatch.startCounting();
                    // The exact alarm that rings a countdown's end is scheduled only on start and
                    // is cancelled by both pause and cancel. A stopwatch has no end.
                    if (stopwatch.countDown) {
                        scheduleNextAlarm();
                    }
                    break;
                }
                case 9: {
                    MultiTypeHolder2.getInstance(stopwatch.context).setTimerRunning(false);
                    stopwatch.stopTicking();
                    stopwatch.pausedTime = stopwatch.currentElapsed();
                    stopwatch.startTime = 0L;
                    stopwatch.saveState();
                    stopwatch.notifyStateChanged();
                    cancelNextAlarm();
                    break;
                }
            }
        }
        // Reached for every command, including cancel before the service is destroyed, so
        // startForeground is called on each start.
        updateNotification(stopwatch.currentElapsed());
        return START_NOT_STICKY;
    }

    /**
     * Adds currentElapsed() to the wall clock, treating it as the time left: with 90 000 ms left,
     * the broadcast fires 90 s from now. On Android S and later nothing is scheduled unless exact
     * alarms are permitted, and no fallback alarm is set.
     */
    private void scheduleNextAlarm() {
        Context context = getApplicationContext();
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long remainingMillis = stopwatch.currentElapsed();
        if (alarmMgr != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmMgr.canScheduleExactAlarms()) {
                long triggerTimeMillis = System.currentTimeMillis() + remainingMillis;
                Intent intent = new Intent(context, ButtonActionBroadcastReceiver.class);
                intent.setAction("com.cytatia.app.alarm.ACTION_BUTTON_ALARM");
                intent.putExtra("key_action", 3);
                // This Intent and request code 12 must stay identical to those in cancelNextAlarm,
                // because AlarmManager.cancel finds the alarm through an equal PendingIntent; the
                // extra plays no part in that match.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 12,
                        intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTimeMillis, pendingIntent);
            }
        }
    }

    /**
     * Rebuilds the same PendingIntent as scheduleNextAlarm and cancels it. If no alarm is set, the
     * cancel does nothing.
     */
    private void cancelNextAlarm() {
        Context context = getApplicationContext();
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmMgr != null) {
            Intent intent = new Intent(context, ButtonActionBroadcastReceiver.class);
            intent.setAction("com.cytatia.app.alarm.ACTION_BUTTON_ALARM");
            intent.putExtra("key_action", 3);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 12,
                    intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            alarmMgr.cancel(pendingIntent);
        }
    }

    /**
     * Formats currentTime, in milliseconds, without leading zero units. For example, 3 723 000
     * gives hours 1, minutes 2 and seconds 3, so "01:02:03"; 65 000 gives "01:05"; 7 000 gives
     * "07". Minutes and seconds wrap at 60 but hours do not, so 360 000 000 shows as "100:00:00".
     */
    public final void updateNotification(long currentTime) {
        if (!running) return;
        int hours;
        int minutes;
        int seconds;
        String currentTimer;
        hours = (int) (currentTime / (60 * 60 * 1000L));
        minutes = (int) ((currentTime / (60 * 1000L)) % 60);
        seconds = (int) ((currentTime / 1000L) % 60);
        if (hours > 0) {
            currentTimer = String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
        } else if (minutes > 0) {
            currentTimer = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
        } else {
            currentTimer = String.format(Locale.getDefault(), "%02d", seconds);
        }
        final boolean isCountDown = stopwatch.countDown;
        final boolean isRunning = stopwatch.running;
        // The channel is requested on every refresh, before the builder uses its id.
        notifier.createNotificationChannel("service_stopwatch", "Service StopWatch", false);
        Context context = (Service) notifier.primary;
        Intent intent = new Intent(context, StopWatchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 9, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        Resources res = context.getResources();
        NotificationCompat.Builder builderActive = new NotificationCompat.Builder(context, "service_stopwatch");
        builderActive.setOngoing(true);
        builderActive.setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE);
        // Notification texts are capped at 5120 characters
        String title = res.getString(!isCountDown ? R.string.stopwatch : R.string.countdown_timer);
        builderActive.setContentTitle(title != null && title.length() > 5120 ? title.subSequence(0, 5120) : title);
        builderActive.setSmallIcon(!isCountDown ? R.drawable.ic_notification_stopwatch : R.drawable.ic_notification_countdowntimer);
        builderActive.setContentText(currentTimer.length() > 5120 ? currentTimer.subSequence(0, 5120) : currentTimer);
        builderActive.setContentIntent(pendingIntent);
        // The same PendingIntent serves as the delete intent and the Cancel action, so swiping the
        // notification away does what Cancel does.
        PendingIntent cancelPIntent = notifier.buildServicePendingIntent(10, 1, StopWatchService.class);
        builderActive.setDeleteIntent(cancelPIntent);
        builderActive.addAction(R.drawable.ic_notification_alarm_cancel, res.getString(R.string.cancel), cancelPIntent);
        // Only one of Pause or Start is shown, picked from the counter's running state. Both use
        // request code 11, so the newer PendingIntent replaces the older one.
        if (isRunning) {
            builderActive.addAction(R.drawable.ic_notification_pause, res.getString(R.string.pause),
                    notifier.buildServicePendingIntent(11, 9, StopWatchService.class));
        } else {
            builderActive.addAction(R.drawable.ic_notification_play, res.getString(R.string.start),
                    notifier.buildServicePendingIntent(11, 8, StopWatchService.class));
        }
        builderActive.setPriority(NotificationCompat.PRIORITY_LOW);
        builderActive.setCategory(NotificationCompat.CATEGORY_ALARM);
        builderActive.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builderActive.setVibrate(null);
        builderActive.setSound(null);
        // The id stays 9999, so each refresh replaces the previous notification rather than adding
        // a new one.
        startForeground(9999, builderActive.build());
    }

    @Override
    public final void onTick(long elapsed) {
        updateNotification(elapsed);
    }

    @Override
    public final void onFinish() {
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onPause() {
    }

    @Override
    public final void onReset() {
    }
}
