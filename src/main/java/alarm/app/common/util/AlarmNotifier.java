/*
 * Posts, replaces and removes one low-importance notification whose title is the app name, whose
 * text is given by the caller and whose tap opens MainActivity. It also maps Calendar weekdays to
 * day names. On Android 8 and later the channel is created before every post, so callers need no
 * setup call first. Every post uses the same id, so a new message replaces the previous one and a
 * single cancel removes it.
 */
package alarm.app.common.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.cytatia.app.alarm.MainActivity;
import com.cytatia.app.alarm.clock.pro.R;

/**
 * The notification that tells of a pending quick alarm or snooze set by AlarmScheduler. It opens
 * MainActivity and is cancelled when that alarm rings or is turned off.
 */
public final class AlarmNotifier {
    private static final String CHANNEL_ID = "alarm_info";
    private static final int NOTIFICATION_ID = 7234456;

    private AlarmNotifier() {
    }

    /**
     * Creating a channel whose id already exists does not add a second one, so calling this on
     * every post is harmless. Below Android 8 there are no channels and nothing is done.
     */
    public static void prepare(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.quick_alarm), NotificationManager.IMPORTANCE_LOW);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    public static void showNotification(Context context, String text) {
        prepare(context);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every post.
        // NEW_TASK is needed because the context may not be an activity.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon_notification)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setContentIntent(contentIntent);
        context.getSystemService(NotificationManager.class).notify(NOTIFICATION_ID, builder.build());
    }

    public static void showSnoozed(Context context, int minutes) {
        showNotification(context, context.getString(R.string.snoozed_minutes, minutes));
    }

    public static void cancelNotification(Context context) {
        context.getSystemService(NotificationManager.class).cancel(NOTIFICATION_ID);
    }

    /** The name of a Calendar weekday, 1 (Sunday) to 7 (Saturday). */
    public static String getDayName(Context context, int dayOfWeek) {
        int[] names = {R.string.sunday, R.string.monday, R.string.tuesday, R.string.wednesday,
                R.string.thursday, R.string.friday, R.string.saturday};
        // Calendar counts weekdays from 1, so one is subtracted: 2 (Monday) reads names[1]. Values
        // outside 1 to 7 throw ArrayIndexOutOfBoundsException.
        return context.getString(names[dayOfWeek - 1]);
    }
}
