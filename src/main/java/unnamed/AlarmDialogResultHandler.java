package unnamed;

import android.app.Dialog;
import android.os.Build;

import com.cytatia.app.alarm.activity.SetAlarmActivity;
import com.cytatia.app.alarm.clock.pro.R;

import java.util.Objects;

/**
 * Serves two dialogs chosen by mode. For mode 0, the positive action asks for permission through
 * the activity's launcher. For any other mode, the positive action saves the alarm and the
 * negative one also finishes the activity.
 */
public final class AlarmDialogResultHandler implements DialogActionListener, ResultHandler, ActivityResultListener, NumberPickerListener {
    public final SetAlarmActivity activity;
    public final int mode;

    public AlarmDialogResultHandler(SetAlarmActivity setAlarmActivity, int i) {
        mode = i;
        activity = setAlarmActivity;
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
                StatusBarController.requestPermission(activity, activity.permissionLauncher);
                return;
            default:
                dialog.cancel();

                int i2 = SetAlarmActivity.FLAG_NONE;
                activity.saveAlarmInBackground();
                return;
        }
    }

    @Override
    public final void onResult(Object obj) {
        ActivityOutcome outcome = (ActivityOutcome) obj;
        // -1 is Activity.RESULT_OK. Cancelled results, or results without data, leave the activity
        // unchanged.
        if (outcome.resultCode != -1 || outcome.data == null) {
            return;
        }

        Alarm alarm;
        // API 34 and up reads the alarm through IntentReader; older versions use the untyped
        // getParcelableExtra.
        if (Build.VERSION.SDK_INT >= 34) {
            alarm = (Alarm) IntentReader.readAlarmExtra(outcome.data);
        } else {
            alarm = outcome.data.getParcelableExtra("key_alarm_data");
        }
        if (alarm != null) {
            activity.alarmData = alarm;
            boolean isRandom = Objects.equals(activity.alarmData.ringtoneKey, "ringtone_random");
            activity.iconRingtone.setImageResource(isRandom ? R.drawable.ic_ringtone_random : R.drawable.ic_ringtone);
            activity.setAlarmStyle(activity.alarmData.style);
            String name = activity.alarmData.ringtoneName;
            activity.textRingtone.setText(name);
        }
    }
}
