package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.content.IntentCompat;

import com.cytatia.app.alarm.activity.SetAlarmActivity;
import com.cytatia.app.alarm.clock.pro.R;

import java.util.Objects;

/**
 * Serves two dialogs chosen by mode. For mode 0, the positive action asks for permission through
 * the activity's launcher. For any other mode, the positive action saves the alarm and the
 * negative one also finishes the activity. Mode 1 is KeyBoardFastView's listener. As a result
 * callback, mode 3 takes the alarm back from the ringtone screen; mode 0 takes the permission
 * answer, which needs nothing more.
 */
public final class AlarmDialogResultHandler implements DialogActionListener, ActivityResultCallback, NumberPickerListener {
    public final SetAlarmActivity activity;
    public final int mode;

    public AlarmDialogResultHandler(SetAlarmActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onNegativeAction(Dialog dialog) {
        switch (mode) {
            case 0:
                dialog.cancel();
                return;
            default:
                dialog.cancel();
                activity.finish();
                return;
        }
    }

    @Override
    public final void onPositiveAction(Dialog dialog) {
        switch (mode) {
            case 0:
                dialog.cancel();
                AlarmLabelUtils.requestPermission(activity, activity.permissionLauncher);
                return;
            default:
                dialog.cancel();
                activity.saveAlarmInBackground();
                return;
        }
    }

    @Override
    public final void onActivityResult(Object result) {
        if (mode == 0) {
            return;
        }
        ActivityResult outcome = (ActivityResult) result;
        // Cancelled results, or results without data, leave the activity unchanged.
        if (outcome.getResultCode() != Activity.RESULT_OK || outcome.getData() == null) {
            return;
        }

        Alarm alarm;
        // API 34 and up reads the alarm through IntentCompat; older versions use the untyped
        // getParcelableExtra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            alarm = IntentCompat.getParcelableExtra(outcome.getData(), "key_alarm_data", Alarm.class);
        } else {
            alarm = outcome.getData().getParcelableExtra("key_alarm_data");
        }
        if (alarm != null) {
            activity.alarmData = alarm;
            // The day row toggles the new alarm's own days array from now on.
            activity.dayView.updateDays(alarm.days, activity.dayView.dayListener);
            boolean isRandom = Objects.equals(activity.alarmData.ringtoneUri, "ringtone_random");
            activity.iconRingtone.setImageResource(isRandom ? R.drawable.ic_ringtone_random : R.drawable.ic_ringtone);
            activity.setAlarmStyle(activity.alarmData.style);
            activity.textRingtone.setText(activity.alarmData.ringtoneTitle);
        }
    }
}
