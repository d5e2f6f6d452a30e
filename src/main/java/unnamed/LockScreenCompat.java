/*
 * Static helpers that call the Activity lock-screen methods directly; callers must guard them with
 * an API level check.
 */
package unnamed;

import android.app.Activity;

/**
 * Lock-screen calls of API 27 and above: the activity shows over the lock screen and wakes it.
 */
public final class LockScreenCompat {

    public static void showWhenLocked(Activity activity) {
        activity.setShowWhenLocked(true);
    }

    public static void turnScreenOn(Activity activity) {
        activity.setTurnScreenOn(true);
    }
}
