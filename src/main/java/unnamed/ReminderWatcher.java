/*
 * Text watcher on SetAlarmActivity's reminder field. Only afterTextChanged acts, once per edit,
 * writing the whole text to alarmData and updating the clear button.
 */
package unnamed;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.cytatia.app.alarm.activity.SetAlarmActivity;

/**
 * Keeps the alarm's reminder equal to the typed text; the clear button shows while there is text.
 */
public final class ReminderWatcher implements TextWatcher {
    public final SetAlarmActivity activity;
    public final int kind;

    public ReminderWatcher(SetAlarmActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The whole text is copied each time, so deleting everything leaves an empty reminder
        // rather than the old one.
        activity.alarmData.reminder = s.toString();
        // Text set from code triggers this too, so the button follows any change to the field.
        activity.buttonRemoveReminder.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
    }
}
