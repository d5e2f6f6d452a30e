/*
 * Bridges the AudioManager listener interface and RingtonePlayer, which keeps its focus handling
 * in its own onAudioFocusChange method.
 */
package unnamed;

import android.media.AudioManager;

/**
 * The audio focus listener that RingtonePlayer registers; it hands each change to the player.
 */
public final class FocusChangeHandler implements AudioManager.OnAudioFocusChangeListener {
    public final RingtonePlayer player;

    public FocusChangeHandler(RingtonePlayer player) {
        this.player = player;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        player.onAudioFocusChange(focusChange);
    }
}
