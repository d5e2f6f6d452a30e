/*
 * One listener serves both plain views and skinned buttons. The View overload only forwards to the
 * no-argument onClick, which maps kind to a service action.
 */
package unnamed;

import android.view.View;

import com.cytatia.app.alarm.activity.AlarmActivity;

/**
 * The alarm screen's buttons, simple (View clicks) and skin (ButtonAlarm's ClickCallback): kinds
 * 0, 1 and 2 snooze for 5, 10 and 15 minutes (service actions 3, 4 and 5), kind 3 stops the alarm
 * (action 1).
 */
public final class SpeedButtonListener implements View.OnClickListener, ClickCallback {
    public final AlarmActivity activity;
    public final int kind;

    public SpeedButtonListener(AlarmActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        onClick();
    }

    @Override
    public void onClick() {
        // Kind 3 alone maps to action 1; every other kind is shifted up by 3, so kind 0 gives 3
        // and kind 2 gives 5.
        activity.sendServiceAction(kind == 3 ? 1 : kind + 3);
    }
}
