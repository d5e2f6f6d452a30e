/*
 * Wraps MediaPlayer.create for one-shot raw sounds. Each play call makes a new player that
 * releases itself on completion, so overlapping calls play on separate players.
 */
package unnamed;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays a short raw sound once, releasing the player when it ends.
 */
public final class SoundPlayer {
    public final Context context;

    public SoundPlayer(Context context) {
        this.context = context;
    }

    public void play(int rawRes) {
        MediaPlayer player = MediaPlayer.create(context, rawRes);
        // create returns null when the sound cannot be opened; then nothing plays.
        if (player != null) {
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
        }
    }
}
