/*
 * Runs a foreground service that stops any running StopWatchService, creates a RingtonePlayer and
 * a MultiTypeHolder2, starts a CountDownTask on a background thread and arms a second
 * CountDownTask on the main thread for five minutes later. Callers go through launch, which passes
 * an int action in the "key_action" extra. onStartCommand builds the foreground notification once
 * per service instance: action 12 gets a full-screen, high-importance channel, and any other
 * action gets a low-importance one. Action 1, sent by the notification's Cancel button or by
 * swiping the notification away, stops the service. onDestroy then stops the player, cancels
 * vibration, removes the pending timeout and releases the AlarmRegistry instance.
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
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.cytatia.app.alarm.activity.StopWatchActivity;
import com.cytatia.app.alarm.clock.pro.R;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.AlarmRegistry;
import unnamed.AlarmStateListener;
import unnamed.ApiCompat2;
import unnamed.CountDownTask;
import unnamed.CrashLogger;
import unnamed.MultiTypeHolder2;
import unnamed.NotificationChannelFactory;
import unnamed.RingtonePlayer;

public class RingtoneCountDownService extends Service implements AlarmStateListener {
    /**
     * Static, so it describes the process rather than one instance: it is true from onCreate until
     * onDestroy.
     */
    public static boolean running = false;
    /**
     * Guards onStartCommand so the notification and startForeground happen only on the first start
     * command; later commands only check for action 1.
     */
    public boolean started = false;
    public RingtonePlayer soundController;
    /**
     * Bound to the main looper, so timeoutTask runs on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final CountDownTask timeoutTask = new CountDownTask(this, 0);
    public MultiTypeHolder2 prefs;

    /**
     * On Android O and later the service is started as a foreground service, which obliges it to
     * call startForeground promptly; that is why the first command reaches startForeground
     * whatever its action. Any exception from starting is recorded through CrashLogger and not
     * rethrown, so the caller carries on.
     */
    public static void launch(Context context, int action) {
        try {
            Intent intent = new Intent(context, RingtoneCountDownService.class);
            intent.putExtra("key_action", action);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ApiCompat2.startForegroundService(context, intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            CrashLogger.getInstance().recordException(e);
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        running = true;
        // StopWatchService's flag is cleared before stopService, so its updateNotification returns
        // early from this point instead of reposting its own foreground notification.
        if (StopWatchService.running) {
            StopWatchService.running = false;
            this.stopService(new Intent(this, StopWatchService.class));
        }
        soundController = new RingtonePlayer(this, this);
        prefs = new MultiTypeHolder2((ContextWrapper) this);
        // A fresh cached pool runs the one CountDownTask off the main thread. shutdown lets that
        // task finish but accepts no more work, so the pool's thread ends when the task does.
        ExecutorService executor = Executors.newCachedThreadPool();
        executor.execute(new CountDownTask(this, 1));
        executor.shutdown();
        // Arms timeoutTask to run once, 300 000 ms (5 minutes) after creation; onDestroy removes
        // it if the service stops first.
        handler.postDelayed(timeoutTask, 300_000L);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        running = false;
        soundController.stopAndReleaseFocus();
        prefs.cancelVibration();
        handler.removeCallbacks(timeoutTask);
        AlarmRegistry.getInstance().release();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // Action 12 is the default when the intent is null or lacks the extra, so such starts get
        // the full-screen notification.
        int action = 12;
        if (intent != null) {
            action = intent.getIntExtra("key_action", 12);
        }
        if (!started) {
            started = true;
            // The content text stays fixed at "00:00:00"; nothing in this service updates it.
            String currentTimer = String.format(Locale.getDefault(), "%02d:%02d:%02d", 0, 0, 0);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            boolean fullScreen = action == 12;
            String channelId = fullScreen ? "service_stopwatch_full_screen" : "service_stopwatch";
            String channelName = fullScreen ? "Service StopWatch full screen" : "Service StopWatch";
            // A channel is created only if it is absent, because an existing channel keeps the
            // importance it was created with. Sound, lights and vibration are switched off on the
            // new channel, so the notification itself makes no noise.
            if (notificationManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager.getNotificationChannel(channelId) == null) {
                NotificationChannel notificationChannel = NotificationChannelFactory.createChannel(fullScreen ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_LOW, channelId, channelName);
                ApiCompat2.silenceSound(notificationChannel);
                ApiCompat2.disableLights(notificationChannel);
                ApiCompat2.disableVibration(notificationChannel);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            Intent mainIntent = new Intent(this, StopWatchActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 9 and an equal Intent are also used by StopWatchService's content
            // intent, so with FLAG_UPDATE_CURRENT both resolve to the same PendingIntent for
            // StopWatchActivity.
            PendingIntent mainPending = PendingIntent.getActivity(this, 9, mainIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            Resources res = getResources();
            NotificationCompat.Builder builderActive = new NotificationCompat.Builder(this, fullScreen ? "service_stopwatch_full_screen" : "service_stopwatch");
            builderActive.setOngoing(true);
            builderActive.setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE);
            // Notification texts are capped at 5120 characters
            String title = res.getString(R.string.countdown_timer);
            builderActive.setContentTitle(title != null && title.length() > 5120 ? title.subSequence(0, 5120) : title);
            builderActive.setSmallIcon(R.drawable.ic_notification_countdowntimer);
            builderActive.setContentText(currentTimer.length() > 5120 ? currentTimer.subSequence(0, 5120) : currentTimer);
            builderActive.setContentIntent(mainPending);
            // The Cancel action and the delete intent share this PendingIntent. It restarts this
            // service with action 1 and so reaches stopSelf below.
            Intent cancelIntent = new Intent(this, RingtoneCountDownService.class);
            cancelIntent.putExtra("key_action", 1);
            PendingIntent cancelPIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                cancelPIntent = NotificationChannelFactory.foregroundService(this, 10, cancelIntent);
            } else {
                cancelPIntent = PendingIntent.getService(this, 10, cancelIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            }
            builderActive.setDeleteIntent(cancelPIntent);
            builderActive.addAction(R.drawable.ic_notification_alarm_cancel, res.getString(R.string.cancel), cancelPIntent);
            builderActive.setPriority(fullScreen ? NotificationCompat.PRIORITY_HIGH : NotificationCompat.PRIORITY_LOW);
            if (fullScreen) {
                // Only action 12 gets a full-screen intent, at high priority.
                builderActive.setFullScreenIntent(mainPending, true);
            }
            builderActive.setCategory(NotificationCompat.CATEGORY_ALARM);
            builderActive.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            builderActive.setVibrate(null);
            builderActive.setSound(null);
            // Notification id 3333 differs from StopWatchService's 9999, so the two services'
            // notifications do not replace each other.
            startForeground(3333, builderActive.build());
        }
        // Checked on every command, including the first, so a launch with action 1 posts the
        // notification and then stops at once.
        if (action == 1) {
            this.stopSelf();
        }
        // START_NOT_STICKY means the system does not recreate the service if its process is
        // killed.
        return START_NOT_STICKY;
    }

    @Override
    public final void onPlaybackChanged(boolean isPlaying) {
    }
}
