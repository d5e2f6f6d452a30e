/*
 * A single callback that carries the player's new state as one flag.
 */
package unnamed;

/**
 * Told by RingtonePlayer when its playback starts or pauses.
 */
public interface AlarmStateListener {
    void onPlaybackChanged(boolean playing);
}
