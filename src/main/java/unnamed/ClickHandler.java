/*
 * Every instance shares the activity's alarmData, so edits made here change that Alarm in place.
 * They reach storage only when kind 4 saves. Each toggle writes the model field first and then
 * copies it to the checkbox or icon, which keeps the view in step with the model.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.cytatia.app.alarm.activity.RingtoneActivity;
import com.cytatia.app.alarm.activity.SetAlarmActivity;
import com.cytatia.app.alarm.clock.pro.R;

/**
 * SetAlarmActivity's taps. 0 clears the reminder, 1 picks the ringtone, 2 and 3 toggle vibration
 * and rising volume, 4 saves, 5 cancels, 6 (back arrow) leaves through the unsaved-changes check,
 * 7 and 8 choose AM and PM, 9 chooses how the alarm is dismissed.
 */
public final class ClickHandler implements View.OnClickListener {
    public final SetAlarmActivity activity;
    public final int kind;

    public ClickHandler(SetAlarmActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        // Read once per click; the dialog lambda in the default case captures this same object and
        // changes it later.
        Alarm alarm = activity.alarmData;
        switch (kind) {
            case 0:
                activity.editTextReminder.setText("");
                return;
            case 1:
                // The current alarm travels as the key_alarm_data extra, the same key under which
                // ClickListenerIndex returns an alarm.
                activity.pickerLauncher.launch(new Intent(activity, RingtoneActivity.class)
                        .putExtra("key_alarm_data", alarm));
                return;
            case 2:
                alarm.vibrate = !alarm.vibrate;
                activity.checkBoxVibrate.setChecked(alarm.vibrate);
                // The icon and the checkbox both follow the new value, so they always show the
                // same state.
                activity.iconVibrate.setImageResource(alarm.vibrate ? R.drawable.ic_vibrate : R.drawable.ic_vibrate_disable);
                return;
            case 3:
                alarm.increasing = !alarm.increasing;
                activity.checkBoxIncreasing.setChecked(alarm.increasing);
                return;
            case 4:
                activity.saveAlarmInBackground();
                return;
            case 5:
                // Leaves without saving and without the unsaved-changes check that kind 6 runs.
                activity.finish();
                return;
            case 6:
                activity.checkUnsavedChanges();
                return;
            case 7:
            case 8:
                // The picker shows 1..12, so only the half of the day changes.
                activity.isAm = kind == 7;
                // hour % 12 drops the old half of the day. 14 with AM gives 2, 9 with PM gives 21,
                // 12 (noon) with AM gives 0, and 0 with PM gives 12.
                alarm.hour = alarm.hour % 12 + (activity.isAm ? 0 : 12);
                activity.setAmPmAlpha(activity.isAm);
                activity.updateNextAlarmText();
                return;
            default:
                // The item order gives the alarm.style values: 0 default, 1 solve, 2 mini game.
                // The current style is preselected.
                new AlertDialog.Builder(activity)
                        .setSingleChoiceItems(new String[]{activity.getString(R.string.default_alarm_dismiss),
                                        activity.getString(R.string.solve_to_dismiss_alarm),
                                        activity.getString(R.string.dismiss_alarm_mini_game)}, alarm.style,
                                (dialog, which) -> {
                                    alarm.style = which;
                                    activity.setAlarmStyle(which);
                                    // Closing on choice makes the list a one-tap picker with no OK
                                    // button.
                                    dialog.dismiss();
                                })
                        .show();
        }
    }
}
