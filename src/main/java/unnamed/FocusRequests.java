/*
 * The three builder steps are chained in order (newBuilder, setupBuilder, completeBuilder) before
 * build. The built request must be kept, because abandonFocus needs the same object.
 */
package unnamed;

import android.media.AudioFocusRequest;
import android.media.AudioManager;

/**
 * Audio focus calls that exist from Android O (API 26) on. Callers check the API level first.
 * The request asks for transient focus, as the older requestAudioFocus call does.
 */
public final class FocusRequests {
    public static AudioFocusRequest.Builder newBuilder() {
        return new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    public static AudioFocusRequest.Builder setupBuilder(AudioFocusRequest.Builder builder) {
        // Focus is either granted now or refused; it is never deferred to a later callback.
        return builder.setAcceptsDelayedFocusGain(false);
    }

    public static AudioFocusRequest.Builder completeBuilder(AudioFocusRequest.Builder builder) {
        // false lets the system lower this app's volume itself when ducking, instead of telling
        // the listener to pause.
        return builder.setWillPauseWhenDucked(false);
    }

    public static int requestFocus(AudioManager audioManager, AudioFocusRequest request) {
        // Returns granted or failed; delayed is excluded by setupBuilder.
        return audioManager.requestAudioFocus(request);
    }

    public static int abandonFocus(AudioManager audioManager, AudioFocusRequest request) {
        return audioManager.abandonAudioFocusRequest(request);
    }
}
