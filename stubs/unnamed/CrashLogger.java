package unnamed;

import android.util.Log;

/**
 * Stand-in for the crash-report service that the app sends its caught exceptions to (a hosted
 * service that no registry serves). It writes each exception to the device log instead.
 */
public final class CrashLogger {
    private static final CrashLogger INSTANCE = new CrashLogger();

    public static CrashLogger getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        Log.w("CrashLogger", "Recorded exception", throwable);
    }
}
