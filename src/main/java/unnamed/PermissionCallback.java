/*
 * Result callback for RingtoneActivity's audio permission request, receiving the boolean outcome.
 */
package unnamed;

import androidx.activity.result.ActivityResultCallback;

import com.cytatia.app.alarm.activity.RingtoneActivity;

/**
 * The answer to RingtoneActivity's request to read audio: once granted, the song list opens.
 */
public final class PermissionCallback implements ActivityResultCallback<Boolean> {
    public final RingtoneActivity activity;

    public PermissionCallback(RingtoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Boolean granted) {
        // A denial does nothing, and the user stays on the ringtone screen.
        if (granted) {
            activity.openSongList();
        }
    }
}
