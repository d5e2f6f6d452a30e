package util;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the CPU awake while a version-B alarm or countdown rings: a partial wake lock taken by the
 * alarm receiver and the ringing services and let go when they stop.
 */
public final class AdsReleaser {
    private static PowerManager.WakeLock wakeLock;

    private AdsReleaser() {
    }

    public static synchronized void start(Context context) {
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "alarm:ringing");
            wakeLock.setReferenceCounted(false);
        }
        // A lock that nobody releases ends by itself after 10 minutes.
        wakeLock.acquire(10 * 60 * 1000L);
    }

    public static synchronized void release() {
        if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
    }
}
