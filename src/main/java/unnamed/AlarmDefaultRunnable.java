/*
 * Loads the activity's alarm and starts it, chaining itself by type. Type 0 reads the alarm for
 * alarmId from the database, falls back to a newly created alarm, and posts a type 1 instance
 * through runOnUiThread. Type 1 calls startAlarm, and any other type finishes the activity.
 */
package unnamed;

import com.cytatia.app.alarm.activity.AlarmDefaultActivity;

public final class AlarmDefaultRunnable implements Runnable {
    public final int type;
    public final AlarmDefaultActivity activity;

    public AlarmDefaultRunnable(AlarmDefaultActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                AlarmDatabase database = AlarmDatabase.getInstance(activity);
                activity.alarm = database.getAlarm(activity.alarmId);
                database.close();
                // A missing row is replaced by a newly created alarm before startAlarm is reached.
                if (activity.alarm == null) {
                    activity.alarm = AlarmLabelUtils.createAlarm(activity, 0);
                }
                // Queued only after activity.alarm is assigned, so startAlarm runs on the UI
                // thread with the alarm already set.
                activity.runOnUiThread(new AlarmDefaultRunnable(activity, 1));
                return;
            case 1:
                activity.startAlarm();
                return;
            default:
                activity.finish();
                return;
        }
    }
}
