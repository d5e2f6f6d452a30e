/*
 * On each switch change, the alarm being edited takes the new enabled value at once, and the
 * next-alarm line is shown or hidden and refreshed to match. The listener fires for every
 * checked-state change, including one made by code calling setChecked.
 */
package unnamed;

import android.view.View;
import android.widget.CompoundButton;

import com.cytatia.app.alarm.activity.SetAlarmActivity;

/**
 * Turns the edited alarm on or off; the next-alarm line shows only while it is on.
 */
public final class SwitchCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final SetAlarmActivity activity;
    public final int kind;

    public SwitchCheckListener(SetAlarmActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        activity.alarmData.enabled = checked;
        activity.textShowNextAlarm.setVisibility(checked ? View.VISIBLE : View.GONE);
        activity.updateNextAlarmText();
    }
}
