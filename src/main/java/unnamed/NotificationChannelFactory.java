/*
 * Static wrappers around notification calls that do not exist before API 26.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Notification calls that exist from Android O (API 26) on. Callers check the API level first.
 */
public final class NotificationChannelFactory {
    /** The channel takes its id first; callers pass the importance first. */
    public static NotificationChannel createChannel(int importance, String id, String name) {
        return new NotificationChannel(id, name, importance);
    }

    /** Each request code needs its own PendingIntent, since extras do not tell them apart. */
    public static PendingIntent foregroundService(Context context, int requestCode, Intent intent) {
        // FLAG_IMMUTABLE is required for PendingIntents on API 31 and above. FLAG_UPDATE_CURRENT
        // writes the new intent's extras into an existing PendingIntent with the same request code
        // and intent.
        return PendingIntent.getForegroundService(context, requestCode, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
