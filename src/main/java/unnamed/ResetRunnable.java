/*
 * Runnable posted by RingtonePlayer that changes the volume in one of two ways, chosen by kind. It
 * reads and writes the player's currentVolume, targetVolume and task fields, which it shares with
 * the player.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;

/**
 * Volume steps of RingtonePlayer, posted on its mainHandler. Kind 0 is the gradual fade-in: every
 * 4 s the alarm volume rises by one step of the alarm stream until it reaches targetVolume. Kind 1
 * ends a 60 s silence: the player plays at full level again and the alarm volume returns to
 * targetVolume.
 */
public final class ResetRunnable implements Runnable {
    public final RingtonePlayer player;
    public final int kind;

    public ResetRunnable(RingtonePlayer player, int kind) {
        this.player = player;
        this.kind = kind;
    }

    @Override
    public void run() {
        // A released player is left alone, so a post still queued after release does nothing.
        if (player.released) return;
        switch (kind) {
            case 0: {
                AudioManager am = (AudioManager) player.context.getSystemService(Context.AUDIO_SERVICE);
                // One step is one stream volume level as a fraction, and the max of 1 avoids
                // dividing by zero. With 7 levels the step is about 0.143, and a target of 0.5 is
                // reached through 0.143, 0.286, 0.429 and a capped 0.5.
                float step = 1f / Math.max(1, am.getStreamMaxVolume(AudioManager.STREAM_ALARM));
                player.currentVolume = Math.min(player.targetVolume, player.currentVolume + step);
                player.setSystemVolume(player.currentVolume);
                if (player.currentVolume < player.targetVolume) {
                    // The same object is reposted, so the fade continues until the target is met.
                    player.mainHandler.postDelayed(this, 4000L);
                } else {
                    // Nulling the field marks that no fade is pending.
                    player.fadeInTask = null;
                }
                break;
            }
            default: {
                // Cleared first, so the player sees no silence pending.
                player.stopTask = null;
                player.currentVolume = player.targetVolume;
                player.setPlayerVolume(1f);
                player.setSystemVolume(player.targetVolume);
                break;
            }
        }
    }
}
