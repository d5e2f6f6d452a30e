/*
 * Value-change listener that copies a time picker's value into SetAlarmActivity's alarmData and
 * then refreshes the next-alarm text.
 */
package unnamed;

import android.widget.NumberPicker;

import com.cytatia.app.alarm.activity.SetAlarmActivity;

/**
 * Kind 0 is the hour picker (1..12 with AM/PM in 12-hour mode), kind 1 the minute picker. The
 * alarm keeps a 24-hour time.
 */
public final class PickerChangeListener implements NumberPicker.OnValueChangeListener {
    public final SetAlarmActivity activity;
    public final int kind;

    public PickerChangeListener(SetAlarmActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
        if (kind == 1) {
            activity.alarmData.minute = newValue;
        } else {
            // In 12-hour mode, %12 maps 12 to 0 first: 12 AM becomes hour 0, 12 PM becomes 12, and
            // 1 PM becomes 13.
            activity.alarmData.hour = activity.is24HourFormat ? newValue : newValue % 12 + (activity.isAm ? 0 : 12);
        }
        // Runs for both pickers, so the text always reflects the latest change.
        activity.updateNextAlarmText();
    }
}
