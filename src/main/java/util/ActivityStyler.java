/*
 * Static-only helper: the private constructor blocks instances, and applyStyle sets the one app
 * theme on whatever context it is given.
 */
package util;

import android.content.Context;

import com.cytatia.app.alarm.clock.pro.R;

/** Gives a screen or service the app's theme. */
public final class ActivityStyler {
    private ActivityStyler() {
    }

    public static void applyStyle(Context context) {
        context.setTheme(R.style.AppTheme);
    }
}
