/*
 * Static helpers used by the alarm screens. They build a default alarm, format times and labels,
 * resolve ringtone titles, check scheduling and notification permissions, and clear a rescheduled
 * alarm's snooze state. Most of them are stateless. updateAlarmSchedule reads and writes the
 * shared settings, and the permission helpers show a dialog or start a launcher.
 */
package unnamed;

import android.Manifest;
import android.app.AlarmManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.cytatia.app.alarm.activity.SetAlarmActivity;
import com.cytatia.app.alarm.clock.pro.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Static helpers for alarms: defaults, labels, times, ringtones and permissions.
 */
public class AlarmLabelUtils {

    /**
     * A new, unsaved alarm (id -1) of the given type, set to the current time with the bundled
     * tone, vibration and rising volume on. Its options hold its days, as a stored alarm's do.
     */
    public static Alarm createAlarm(Context context, int type) {
        Calendar now = Calendar.getInstance();
        Uri uri = getDefaultAlarmUri(context);
        // Hour and minute come from the current time, so an alarm created at 14:37 is set to
        // 14:37. The days array starts all false, matching the days in the JSON.
        return new Alarm(-1L, type, true, 0, "{\"days\":[false,false,false,false,false,false,false]}",
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), new boolean[7],
                getRingtoneTitle(context, uri), uri.toString(), true, 0.7f, true, "");
    }

    /** The back arrow for toolbars. */
    public static Drawable getNavigationIcon(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.ic_back);
    }

    public static int checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    /** The album art of a song's album id. */
    public static Uri getArtwork(long albumId) {
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }

    /** For example "Mon 07:05", or "Mon 7:05 AM" in 12-hour mode. */
    public static String formatNextAlarm(Context context, boolean is24Hour, long timeMillis) {
        // EEE gives the locale's short day name, placed before the time.
        return new SimpleDateFormat("EEE", Locale.getDefault()).format(timeMillis) + " "
                + formatTime(context, is24Hour, timeMillis);
    }

    public static String formatTime(Context context, boolean is24Hour, long timeMillis) {
        // HH gives 00 to 23 with a leading zero, while h gives 1 to 12 without one, so 07:05
        // prints as 7:05 AM.
        return new SimpleDateFormat(is24Hour ? "HH:mm" : "h:mm a", Locale.getDefault()).format(timeMillis);
    }

    /** A one-off alarm rings today if its time is still ahead, otherwise tomorrow. */
    public static String getLabel(Context context, Alarm alarm) {
        Calendar calendar = Calendar.getInstance();
        // Both times are compared as minutes since midnight, for example 07:30 is 450. Because the
        // check is strictly greater, an alarm set to the current minute counts as tomorrow.
        int now = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        return context.getString(alarm.hour * 60 + alarm.minute > now ? R.string.today : R.string.tomorrow);
    }

    /** The bundled alarm tone (raw 2131755008). */
    public static Uri getDefaultAlarmUri(Context context) {
        // The URI is built from the package name, so it matches the equality check in
        // getRingtoneTitle only for this app's own resource.
        return Uri.parse("android.resource://" + context.getPackageName() + "/2131755008");
    }

    public static String getRingtoneTitle(Context context, Uri uri) {
        // The bundled tone is named by a string resource and is never looked up through
        // RingtoneManager.
        if (uri.equals(getDefaultAlarmUri(context))) {
            return context.getString(R.string.default_ringtone);
        }
        try {
            Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
            if (ringtone != null) {
                return ringtone.getTitle(context);
            }
        } catch (Exception e) {
            // A failed lookup is logged and the title falls back to an empty string, the same as
            // when no Ringtone is found.
            CrashLogger.getInstance().recordException(e);
        }
        return "";
    }

    /** Exact alarms may be scheduled: always below API 31, otherwise while access is granted. */
    public static boolean canScheduleExactAlarms(Context context) {
        // The short-circuit keeps canScheduleExactAlarms, which was added in API 31, from being
        // called on older devices.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                || ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).canScheduleExactAlarms();
    }

    /**
     * A saved alarm has been rescheduled, so its snooze (request code 2) and the "next alarm"
     * notification of it (id 13, alarm id under "id_alarm_repeat") no longer hold.
     */
    public static void updateAlarmSchedule(Context context, long alarmId) {
        MultiTypeHolder2 settings = MultiTypeHolder2.getInstance(context);
        // Nothing is cleared unless the stored id matches. Afterwards the key is reset to -1, its
        // default.
        if (((SharedPreferences) settings.secondary).getLong("id_alarm_repeat", -1L) == alarmId) {
            settings.putLong("id_alarm_repeat", -1L);
            // A new holder of kind 16 cancels the pending snooze that uses request code 2.
            new MultiTypeHolder2(context, 16).cancelAlarm(null, 2);
            NotificationManagerCompat.from(context).cancel(13);
        }
    }

    /** Explains why notifications are needed; the listener's positive action asks for them. */
    public static void requestPermission(SetAlarmActivity activity, AlarmDialogResultHandler listener) {
        // All the dialog's fields are set before show, and the listener receives the button
        // actions.
        MessageDialog dialog = new MessageDialog(activity);
        dialog.iconResource = R.drawable.icon_notification;
        dialog.bodyText = activity.getString(R.string.the_app_needs_notification);
        dialog.leftButtonIcon = R.drawable.ic_cancel_set_alarm;
        dialog.leftButtonText = activity.getString(R.string.cancel);
        dialog.rightButtonIcon = R.drawable.ic_buttom_permission;
        dialog.rightButtonText = activity.getString(R.string.allow_access);
        dialog.listener = listener;
        dialog.show();
    }

    public static void requestPermission(SetAlarmActivity activity, ActivityResultLauncher<String> launcher) {
        // Below API 33 notifications need no runtime permission, so nothing is launched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            launcher.launch(Manifest.permission.POST_NOTIFICATIONS);
        }
    }
}
