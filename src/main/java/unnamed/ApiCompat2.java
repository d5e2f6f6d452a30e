/*
 * Thin wrappers that keep framework calls added in API 26 inside one class, so code running on
 * older levels touches them only behind a version check. Each method forwards directly to the
 * framework call.
 */
package unnamed;

import android.app.NotificationChannel;
import android.content.Context;
import android.content.Intent;
import android.os.VibrationEffect;

/**
 * Framework calls that exist from Android O (API 26) on. Callers check the API level first.
 */
public final class ApiCompat2 {
    public static void startForegroundService(Context context, Intent intent) {
        // The service started this way must call startForeground soon after, or the system stops
        // it.
        context.startForegroundService(intent);
    }

    /** The app plays the alarm sound itself, so its channels make none. */
    public static void silenceSound(NotificationChannel channel) {
        channel.setSound(null, null);
    }

    public static void disableLights(NotificationChannel channel) {
        // Channel settings like this take effect only if set before the channel is created with
        // the NotificationManager.
        channel.enableLights(false);
    }

    /** The app vibrates through its own Vibrator calls, so its channels do not. */
    public static void disableVibration(NotificationChannel channel) {
        channel.enableVibration(false);
    }

    public static VibrationEffect vibrationEffect(long millis) {
        // DEFAULT_AMPLITUDE leaves the strength of the single pulse of millis length to the
        // device.
        return VibrationEffect.createOneShot(millis, VibrationEffect.DEFAULT_AMPLITUDE);
    }

    /** Repeats from index 0, as Vibrator.vibrate(pattern, 0) does before Android O. */
    public static VibrationEffect waveform(long[] pattern) {
        return VibrationEffect.createWaveform(pattern, 0);
    }
}
