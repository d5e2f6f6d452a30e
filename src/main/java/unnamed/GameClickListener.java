/*
 * The same buttons as GameButtonListener on the other layout, but the kinds are shifted by one
 * because 0 is mute.
 */
package unnamed;

import android.view.View;

import com.cytatia.app.alarm.activity.GameActivity;

/**
 * The simple game screen's buttons: kind 0 mutes for a minute, kinds 1, 2 and 3 are the rabbit,
 * bee and squirrel, which eat food 0 (carrot), 1 (flower) and 2 (nut).
 */
public final class GameClickListener implements View.OnClickListener {
    public final GameActivity activity;
    public final int kind;

    public GameClickListener(GameActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (kind == 0) {
            GameButtonListener.mute(activity);
        } else {
            // kind - 1 turns 1, 2 and 3 into food indexes 0, 1 and 2.
            activity.miniGameView.handleTap(kind - 1);
        }
    }
}
