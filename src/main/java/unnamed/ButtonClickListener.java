package unnamed;

import com.cytatia.app.alarm.activity.AlarmActivity;

/**
 * The skin alarm screen's round buttons, numbered as SpeedButtonListener: 0, 1 and 2 snooze for
 * 5, 10 and 15 minutes, 3 stops the alarm.
 */
public final class ButtonClickListener implements ClickCallback {
    public final AlarmActivity activity;
    public final int kind;

    public ButtonClickListener(AlarmActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick() {
        activity.sendServiceAction(kind == 3 ? 1 : kind + 3);
    }
}
