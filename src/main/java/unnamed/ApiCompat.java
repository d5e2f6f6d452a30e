/*
 * Static wrappers over two platform calls: building a WindowInsetsAnimation, and listing
 * historical process exit reasons with a null package name, pid 0 and maxNum 0.
 */
package unnamed;

import android.app.ActivityManager;
import android.view.WindowInsetsAnimation;
import android.view.animation.Interpolator;

import java.util.List;

public abstract class ApiCompat {

    public static WindowInsetsAnimation createInsetsAnimation(
            int typeMask,
            Interpolator interpolator,
            long durationMillis) {
        return new WindowInsetsAnimation(typeMask, interpolator, durationMillis);
    }

    public static List getProcessExitReasons(ActivityManager am) {
        return am.getHistoricalProcessExitReasons(null, 0, 0);
    }
}
