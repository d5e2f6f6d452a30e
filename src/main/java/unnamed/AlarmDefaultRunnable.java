package unnamed;

import com.cytatia.app.alarm.activity.AlarmDefaultActivity;

/**
 * Type 0 loads the alarm and posts type 1, type 1 starts it, and any other type finishes the
 * activity.
 */
public final class AlarmDefaultRunnable implements Runnable {
    public final int type;
    public final AlarmDefaultActivity activity;

    public AlarmDefaultRunnable(AlarmDefaultActivity alarmDefaultActivity, int i) {
        this.type = i;
        this.activity = alarmDefaultActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.type;
        AlarmDefaultActivity alarmDefaultActivity = this.activity;
        switch (i) {
            case 0:
                int i2 = AlarmDefaultActivity.DEFAULT_SNOOZE_COUNT;
                AlarmDatabase alarmDatabase = AlarmDatabase.getInstance(alarmDefaultActivity);
                alarmDefaultActivity.alarm = alarmDatabase.getAlarm(alarmDefaultActivity.alarmId);
                alarmDatabase.close();
                // A missing alarm falls back to a default one, so startAlarm always has an alarm.
                if (alarmDefaultActivity.alarm == null) {
                    alarmDefaultActivity.alarm = AlarmLabelUtils.createAlarm(alarmDefaultActivity, 0);
                }
                // startAlarm runs on the UI thread only after loading completes.
                alarmDefaultActivity.runOnUiThread(new AlarmDefaultRunnable(alarmDefaultActivity, 1));
                return;
            case 1:
                alarmDefaultActivity.startAlarm();
                return;
            default:
                alarmDefaultActivity.finish();
                return;
        }
    }
}
