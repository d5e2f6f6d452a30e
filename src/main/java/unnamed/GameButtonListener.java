/*
 * For the rabbit, bee and squirrel kinds, kind is passed straight to MiniGameView.handleTap as the
 * food index. mute is static, so GameClickListener reuses the same rule.
 */
package unnamed;

import com.cytatia.app.alarm.activity.GameActivity;

/**
 * The skin game screen's round buttons: 0, 1 and 2 are the rabbit, bee and squirrel (foods 0, 1
 * and 2), 3 mutes for a minute.
 */
public final class GameButtonListener implements ClickCallback {
    public final GameActivity activity;
    public final int kind;

    public GameButtonListener(GameActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    /** The game's own sounds stay off while the alarm is silenced; a silent alarm has no mute. */
    public static void mute(GameActivity activity) {
        // snoozeDisabled blocks both the snooze and the game mute.
        if (!activity.snoozeDisabled) {
            activity.snooze();
            activity.miniGameView.setMute(true);
        }
    }

    @Override
    public void onClick() {
        if (kind == 3) {
            mute(activity);
        } else {
            activity.miniGameView.handleTap(kind);
        }
    }
}
