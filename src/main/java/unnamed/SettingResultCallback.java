/*
 * Handles the result that comes back to the settings screen from two different launches, told
 * apart by kind, and in both cases goes on to startLocationUpdates on the activity unless kind 1
 * finds neither location permission granted. The result object itself is never read; only the
 * permission state at the moment of the callback decides.
 */
package unnamed;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultCallback;
import androidx.core.content.ContextCompat;

import com.cytatia.app.alarm.activity.SettingActivity;

/**
 * Results for the settings screen. Kind 0: back from the system location or network settings;
 * kind 1: the location permission answer. Either way a location is asked for again when it can be.
 */
public final class SettingResultCallback implements ActivityResultCallback {
    /**
     * Picks the branch in onActivityResult; any value other than 1 skips the permission check and
     * goes straight to the location request.
     */
    public final int kind;
    public final SettingActivity activity;

    public SettingResultCallback(SettingActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Object result) {
        // A refused permission is not asked for again, so a denial ends here. Coarse location
        // alone is enough.
        if (kind == 1 && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        activity.startLocationUpdates();
    }
}
