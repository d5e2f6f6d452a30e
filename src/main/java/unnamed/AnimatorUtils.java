/*
 * Reads the system animator duration scale setting, returning 1.0 when it is not set.
 */
package unnamed;

import android.content.ContentResolver;
import android.provider.Settings;

public final class AnimatorUtils {
    public static float getAnimatorDurationScale(ContentResolver resolver) {
        return Settings.Global.getFloat(resolver, "animator_duration_scale", 1.0f);
    }

}
