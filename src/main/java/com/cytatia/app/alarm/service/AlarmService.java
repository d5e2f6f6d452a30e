/*
 * Runs the ringing alarm as a foreground service and handles the actions sent to it through
 * intents. onStartCommand enters the foreground and, on the first start only, runs a StartRunnable
 * for the alarm on a background thread. It then acts on the key_action extra: stop, silence, or
 * snooze for 5, 10 or 15 minutes. snoozeAlarm reschedules the alarm, posts a quiet notification
 * with the new time and stops the service. onDestroy clears the static state, stops sound and
 * vibration, broadcasts key_action 1 to the app's alarm activity action and, for a one-time alarm
 * that was not snoozed, runs a repository task for it.
 */
package com.cytatia.app.alarm.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;

import com.cytatia.app.alarm.ButtonActionBroadcastReceiver;
import com.cytatia.app.alarm.clock.pro.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.Alarm;
import unnamed.AlarmLabelUtils;
import unnamed.AlarmRegistry;
import unnamed.AlarmRepository;
import unnamed.AlarmStateListener;
import unnamed.ApiCompat2;
import unnamed.CrashLogger;
import unnamed.DispatchRunnable;
import unnamed.MultiTypeHolder;
import unnamed.MultiTypeHolder2;
import unnamed.NotificationChannelFactory;
import unnamed.ResetRunnable;
import unnamed.RingtonePlayer;
import unnamed.StartRunnable;
import unnamed.TaskRunnable;

public class AlarmService extends Service implements AlarmStateListener {
    /**
     * Set on create and start, cleared on stop and destroy. It is static, so it can be read
     * without a service instance.
     */
    public static boolean isRunning;

    public MultiTypeHolder2 alarmHelper;
    public MultiTypeHolder2 serviceHelper;
    /**
     * Uses the main looper, so timeout callbacks run on the UI thread and onDestroy can remove
     * them.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public boolean oneTimeAlarm = false;
    public boolean hasStarted = false;
    public boolean isForegroundStarted = false;
    public int snoozeCount = 0;
    public MultiTypeHolder notificationHolder;
    public Notification notification;
    public DispatchRunnable timeoutAlarm;
    public RingtonePlayer ringtoneVolumeController;
    /**
     * Absolute time in ms at which the timeout fires, or 0 when none is pending.
     */
    public static long stopTime;
    public static Alarm currentAlarm;
    public Alarm alarm;
    /**
     * Starts true and is set false by snoozeAlarm; onDestroy runs the repository task only while
     * it is still true.
     */
    public boolean isSnoozed = true;

    /**
     * Runs at most once while a timeout is pending. For example, 3 minutes posts the timeout after
     * 180000 ms and sets stopTime to now plus that.
     */
    public final void scheduleTimeoutAfterVolumeFade(long minutes) {
        if (timeoutAlarm == null) {
            timeoutAlarm = new DispatchRunnable(2, this);
            long timeoutMillis = minutes * 60000L;
            stopTime = System.currentTimeMillis() + timeoutMillis;
            handler.postDelayed(timeoutAlarm, timeoutMillis);
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Binding is not supported; the service can only be started.
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        AlarmService.isRunning = true;
        this.alarmHelper = new MultiTypeHolder2(this);
        this.serviceHelper = new MultiTypeHolder2((ContextWrapper) this);
    }

    @Override
    public final int onStartCommand(Intent data, int flags, int id) {
        AlarmService.isRunning = true;
        // These defaults apply when the intent is null: id -1 and mode 0, which matches no case in
        // the switch.
        long idAlarm = -1L;
        int styleAlarm = 0;
        int countRepeat = 0;
        boolean oneTimeAlarm = false;
        int mode = 0;
        if (data != null) {
            idAlarm = data.getLongExtra("key_id_alarm", -1L);
            styleAlarm = data.getIntExtra("key_style_alarm", 0);
            countRepeat = data.getIntExtra("key_count_repeat", 0);
            oneTimeAlarm = data.getBooleanExtra("key_one_time_alarm", false);
            mode = data.getIntExtra("key_action", 0);
        }
        // The second call returns at once if the first entered the foreground; if the first threw,
        // it tries again.
        startForegroundNotification(styleAlarm, idAlarm);
        startForegroundNotification(styleAlarm, idAlarm);
        // Only the first start records oneTimeAlarm and the repeat count. Later action intents
        // keep those values and only run the switch.
        if (!this.hasStarted) {
            this.oneTimeAlarm = oneTimeAlarm;
            this.hasStarted = true;
            this.snoozeCount = countRepeat;

            // Calling shutdown after execute lets the single task finish and then lets the pool's
            // thread end.
            ExecutorService executor = Executors.newCachedThreadPool();
            executor.execute(new StartRunnable(this, idAlarm, 0));
            executor.shutdown();
        }

        switch (mode) {
            case 1 -> {
                // Cleared before stopSelf, so the flag is false even before onDestroy runs.
                AlarmService.isRunning = false;
                stopSelf();
            }

            // Silences without stopping the service. Pending fade-in and stop tasks are cancelled,
            // both volumes go to 0 and a ResetRunnable is posted 60000 ms (one minute) later.
            case 7 -> {
                if (ringtoneVolumeController != null) {
                    Handler handler = ringtoneVolumeController.mainHandler;
                    if (ringtoneVolumeController.fadeInTask != null) {
                        handler.removeCallbacks(ringtoneVolumeController.fadeInTask);
                        ringtoneVolumeController.fadeInTask = null;
                    }
                    if (ringtoneVolumeController.stopTask != null) {
                        handler.removeCallbacks(ringtoneVolumeController.stopTask);
                        ringtoneVolumeController.stopTask = null;
                    }
                    ringtoneVolumeController.setPlayerVolume(0f);
                    ringtoneVolumeController.setSystemVolume(0f);
                    handler.postDelayed(
                            ringtoneVolumeController.stopTask = new ResetRunnable(
                                    ringtoneVolumeController, 1),
                            60000L
                    );
                }
                serviceHelper.cancelVibration();
            }

            case 2, 3 ->
                    snoozeAlarm(5);

            case 4 ->
                    snoozeAlarm(10);

            case 5 ->
                    snoozeAlarm(15);
        }

        // If the process is killed, the system restarts the service with the last intent instead
        // of a null one.
        return START_REDELIVER_INTENT;
    }

    @Override
    public final void onPlaybackChanged(boolean active) {}

    public final void snoozeAlarm(int minutes) {
        // Without a loaded alarm, a snooze request does nothing and the service keeps running.
        if (alarm == null) return;
        isSnoozed = false;
        snoozeCount++;
        boolean is24HourFormat = MultiTypeHolder2.getInstance(this).is24HourFormat();
        MultiTypeHolder2.getInstance(this).putLong("id_alarm_repeat", alarm.id);
        // The alarm is rescheduled for now plus the given minutes, for example 10 adds 600000 ms.
        // The label below reads the clock again, so it can differ by the few milliseconds between
        // the two reads.
        new MultiTypeHolder2(this, 16)
                .scheduleAlarmClock(
                        alarm,
                        2,
                        System.currentTimeMillis() + (60000L * minutes),
                        snoozeCount,
                        true);
        String text = AlarmLabelUtils.formatTime(
                this,
                is24HourFormat,
                System.currentTimeMillis() + (60000L * minutes)
        );

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            // The channel is created once, with low importance and no sound, lights or vibration,
            // so posting to it stays silent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (notificationManager.getNotificationChannel(
                        "notification_alarm_repeat") == null) {
                    NotificationChannel channel = NotificationChannelFactory.createChannel(
                            NotificationManager.IMPORTANCE_LOW,
                            "notification_alarm_repeat",
                            "Notification alarm repeat"
                    );
                    ApiCompat2.silenceSound(channel);
                    ApiCompat2.disableLights(channel);
                    ApiCompat2.disableVibration(channel);

                    notificationManager.createNotificationChannel(channel);
                }
            }

            PendingIntent pendingIntent = MultiTypeHolder2.buildHomePendingIntent(this);
            Resources res = getResources();
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, "notification_alarm_repeat");

            String titleText = res.getString(R.string.next_alarm);
            CharSequence title = titleText;
            // Title and text are each cut to 5120 characters before being set.
            if (title != null && titleText.length() > 5120) {
                title = titleText.subSequence(0, 5120);
            }
            notificationBuilder.setContentTitle(title);

            notificationBuilder.setSmallIcon(R.drawable.icon_notification);

            CharSequence content = text;
            if (content != null && text.length() > 5120) {
                content = text.subSequence(0, 5120);
            }
            notificationBuilder.setContentText(content);

            notificationBuilder.setContentIntent(pendingIntent);

            // One PendingIntent, with request code 7, key_action 2 and the alarm id, serves as
            // both the delete intent and the cancel button. FLAG_UPDATE_CURRENT replaces the
            // extras of an earlier one with the same request code.
            Intent deleteIntent =
                    new Intent(this, ButtonActionBroadcastReceiver.class);
            deleteIntent.setAction("com.cytatia.app.alarm.ACTION_BUTTON_ALARM");
            deleteIntent.putExtra("key_action", 2);
            deleteIntent.putExtra("key_id_alarm", alarm.id);
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            PendingIntent deletePendingIntent =
                    PendingIntent.getBroadcast(
                            this,
                            7,
                            deleteIntent,
                            flags
                    );

            notificationBuilder.setDeleteIntent(deletePendingIntent);
            notificationBuilder.addAction(
                    R.drawable.ic_notification_alarm_cancel,
                    res.getString(R.string.cancel),
                    deletePendingIntent
            );

            notificationBuilder.setColor(Color.WHITE);
            notificationBuilder.setCategory(Notification.CATEGORY_ALARM);
            notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
            notificationBuilder.setVibrate(null);
            notificationBuilder.setSound(null);
            // The fixed id 13 means a later snooze replaces this notification instead of adding
            // another.
            notificationManager.notify(13,
                    notificationBuilder.build());
        }

        // The service ends after every snooze that got past the null check.
        AlarmService.isRunning = false;
        stopSelf();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        AlarmService.isRunning = false;
        AlarmService.currentAlarm = null;
        stopTime = 0L;
        // Removes a pending timeout so it cannot fire after the service is gone.
        if (timeoutAlarm != null) {
            handler.removeCallbacks(timeoutAlarm);
            timeoutAlarm = null;
        }
        AlarmRegistry.getInstance().release();
        serviceHelper.cancelVibration();

        if (ringtoneVolumeController != null) {
            ringtoneVolumeController.stopAndReleaseFocus();
            ringtoneVolumeController = null;
        }

        // Limited to this package, so only the app's own receivers get the broadcast.
        Intent intentStop = new Intent("com.cytatia.app.alarm.ACTIVITY_ALARM");
        intentStop.setPackage(getPackageName());
        intentStop.putExtra("key_action", 1);
        sendBroadcast(intentStop);

        // snoozeAlarm clears isSnoozed, so a one-time alarm that was snoozed skips this task.
        if (oneTimeAlarm && isSnoozed) {
            AlarmRepository alarmRepository = new AlarmRepository(this, 4);
            if (alarm != null) {
                ExecutorService executor = Executors.newCachedThreadPool();
                executor.execute(new TaskRunnable(13, alarmRepository, alarm));
                executor.shutdown();
            }
        }
    }

    /**
     * Builds the notification once and caches it; once isForegroundStarted is set, later calls do
     * nothing. On Android Q and later the media playback service type is passed. An exception is
     * recorded and leaves the flag false, so a later call tries again.
     */
    public final void startForegroundNotification(int styleAlarm, long idAlarm) {
        if (isForegroundStarted) {
            return;
        }
        try {
            if (this.notification == null) {
                this.notification = this.alarmHelper
                        .buildAlarmNotification(styleAlarm, idAlarm);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ServiceCompat.startForeground(this, 393939, this.notification,
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
            } else {
                startForeground(393939, this.notification);
            }
            this.isForegroundStarted = true;
        } catch (Exception e) {
            CrashLogger.getInstance().recordException(e);
        }
    }
}
