/*
 * Handles a fired alarm broadcast by reading the alarm extras, with fixed defaults when the intent
 * is null, and then taking one of two paths based on how late it arrived. Repeating alarms
 * (one-time flag false) first hand the alarm id to a StartRunnable on a background thread. If the
 * alarm is at most 20 minutes late, AlarmService is started with the same extras. Otherwise a
 * silent, low-priority missed-alarm notification shows the scheduled time, and for a non-negative
 * id an AlarmActionRunnable runs in the background.
 */
package com.cytatia.app.alarm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.cytatia.app.alarm.clock.pro.R;
import com.cytatia.app.alarm.service.AlarmService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.AlarmActionRunnable;
import unnamed.AlarmRegistry;
import unnamed.AlarmRepository;
import unnamed.ApiCompat2;
import unnamed.CrashLogger;
import unnamed.MultiTypeHolder2;
import unnamed.NotificationChannelFactory;
import unnamed.StartRunnable;

public class AlarmBroadcastReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(final Context context, final Intent intent) {
        final long alarmId;
        int style;
        boolean oneTimeAlarm;
        int countRepeat;
        long setTimeMillis;
        // The registry is initialised on every broadcast, before the intent is checked, so it is
        // ready even when the intent is null.
        AlarmRegistry.getInstance().init(context);
        if (intent != null) {
            // -1 marks a missing id; the missed path later skips repository work for negative ids.
            alarmId = intent.getLongExtra("key_id_alarm", -1L);
            style = intent.getIntExtra("key_style_alarm", 0);
            oneTimeAlarm = intent.getBooleanExtra("key_one_time_alarm", false);
            countRepeat = intent.getIntExtra("key_count_repeat", 0);
            // A missing scheduled time reads as 0, so now minus 0 is far beyond 20 minutes and
            // such a broadcast always takes the missed-alarm path.
            setTimeMillis = intent.getLongExtra("key_set_time_millis", 0L);
        } else {
            alarmId = -1;
            style = 0;
            oneTimeAlarm = false;
            countRepeat = 0;
            setTimeMillis = 0;
        }
        if (!oneTimeAlarm) {
            MultiTypeHolder2 holder = new MultiTypeHolder2(context, 16);
            // A fresh cached pool runs the one task; shutdown right after execute lets that task
            // finish while accepting no more, so the pool's thread can end.
            ExecutorService newCachedThreadPool = Executors.newCachedThreadPool();
            newCachedThreadPool.execute(new StartRunnable(holder, alarmId, 1));
            newCachedThreadPool.shutdown();
        }
        // Alarms delivered more than 20 minutes late are reported as missed.
        if (System.currentTimeMillis() - setTimeMillis <= 1200000L) {
            try {
                // The service gets id, style, one-time flag and repeat count, but not the
                // scheduled time.
                Intent serviceIntent = new Intent(context, AlarmService.class);
                serviceIntent.putExtra("key_one_time_alarm", oneTimeAlarm);
                serviceIntent.putExtra("key_id_alarm", alarmId);
                serviceIntent.putExtra("key_style_alarm", style);
                serviceIntent.putExtra("key_count_repeat", countRepeat);
                try {
                    // From Android 8.0 (O) the service is started as a foreground service; older
                    // versions use plain startService.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ApiCompat2.startForegroundService(context, serviceIntent);
                    } else {
                        context.startService(serviceIntent);
                    }
                } catch (Exception e) {
                    // Start failures are recorded instead of thrown, so onReceive still returns
                    // normally.
                    CrashLogger.getInstance().recordException(e);
                }
            } catch (Exception unused) {
            }
        } else {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                boolean is24HourFormat = MultiTypeHolder2.getInstance(context).is24HourFormat();
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(setTimeMillis);
                // The pattern puts the time first, as 24-hour "HH:mm" or 12-hour "hh:mm a" with an
                // AM/PM marker, followed by the weekday name and then day/month, in the default
                // locale.
                String alarmTime = new SimpleDateFormat((is24HourFormat ? "HH:mm" : "hh:mm a").concat(" EEEE, dd/MM"), Locale.getDefault()).format(calendar.getTime());
                // The channel is created only when absent, with sound, vibration and lights turned
                // off; on O and later these channel settings govern the notification.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager.getNotificationChannel("notification_missed_alarm") == null) {
                    final NotificationChannel channel = NotificationChannelFactory.createChannel(NotificationManager.IMPORTANCE_LOW, "notification_missed_alarm", "Notification missed alarm");
                    ApiCompat2.silenceSound(channel);
                    ApiCompat2.disableVibration(channel);
                    ApiCompat2.disableLights(channel);
                    notificationManager.createNotificationChannel(channel);
                }
                PendingIntent contentIntent = MultiTypeHolder2.buildHomePendingIntent(context);
                Resources resources = context.getResources();
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "notification_missed_alarm");
                String title = resources.getString(R.string.you_missed_alarm);
                // Title and text are capped at 5120 characters before being handed to the builder.
                notificationBuilder.setContentTitle(title != null && title.length() > 5120 ? title.subSequence(0, 5120) : title);
                notificationBuilder.setSmallIcon(R.drawable.icon_notification);
                notificationBuilder.setContentText(alarmTime != null && alarmTime.length() > 5120 ? alarmTime.subSequence(0, 5120) : alarmTime);
                notificationBuilder.setContentIntent(contentIntent);
                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setPriority(NotificationCompat.PRIORITY_LOW);
                notificationBuilder.setCategory(NotificationCompat.CATEGORY_ALARM);
                notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                // Null vibration and sound, plus PRIORITY_LOW, keep the notification quiet on
                // versions that have no channels.
                notificationBuilder.setVibrate(null);
                notificationBuilder.setSound(null);
                // The fixed id 14 makes a newer missed alarm replace the earlier notification
                // instead of stacking.
                notificationManager.notify(14, notificationBuilder.build());
            }
            // The repository is created even for a negative id, but it is only used when the id is
            // 0 or more.
            final AlarmRepository alarmRepository = new AlarmRepository(context, 4);
            if (alarmId >= 0) {
                ExecutorService newCachedThreadPool = Executors.newCachedThreadPool();
                newCachedThreadPool.execute(new AlarmActionRunnable(alarmRepository, alarmId, 1));
                newCachedThreadPool.shutdown();
            }
        }
    }
}
