package unnamed;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the CPU awake from the moment an alarm fires until the service that rings it ends, as the
 * receiver hands over to that service. The lock times out after 10 minutes if nothing releases it,
 * for example when a missed alarm starts no service.
 */
public final class AlarmRegistry {
    private static final AlarmRegistry INSTANCE = new AlarmRegistry();
    private PowerManager.WakeLock wakeLock;

    public static AlarmRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        if (wakeLock == null) {
            PowerManager powerManager =
                    (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "alarm:ring");
            wakeLock.acquire(10 * 60 * 1000L);
        }
    }

    public synchronized void release() {
        if (wakeLock != null) {
            if (wakeLock.isHeld()) wakeLock.release();
            wakeLock = null;
        }
    }
}
