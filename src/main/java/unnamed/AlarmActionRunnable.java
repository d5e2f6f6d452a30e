package unnamed;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcelable;

import com.cytatia.app.alarm.activity.SetAlarmActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Kind 0 saves the alarm and then posts the result to the UI thread. Any other kind finishes the
 * activity with a reload result. Built by a receiver with a repository, it finishes a fired alarm
 * instead (see the second constructor).
 */
public final class AlarmActionRunnable
implements Runnable {
    public final int kind;
    public final SetAlarmActivity activity;
    public AlarmRepository repository;
    public long alarmId;

    public AlarmActionRunnable(SetAlarmActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    /**
     * Loads the alarm by id and finishes it as a dismissed one (AlarmRepository.completeAlarm).
     * Kind 0, the Cancel of the snooze notification, first takes back the pending snooze and its
     * notification; kind 1 is a missed alarm.
     */
    public AlarmActionRunnable(AlarmRepository repository, long alarmId, int kind) {
        this.kind = kind;
        this.activity = null;
        this.repository = repository;
        this.alarmId = alarmId;
    }

    @Override
    public final void run() {
        if (repository != null) {
            Context context = repository.context;
            AlarmDatabase database = AlarmDatabase.getInstance(context);
            Alarm alarm = database.getAlarm(alarmId);
            if (kind == 0) {
                // Snoozes are scheduled under request code 2.
                new MultiTypeHolder2(context, 16).cancelAlarm(alarm, 2);
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(13);
            }
            repository.completeAlarm(database, alarm);
            database.close();
            return;
        }
        switch (kind) {
            case 0: {
                Alarm alarm;
                // Type -1 keeps one row: update the row matching that type first, and insert only
                // when no row changed.
                if (activity.alarmData.type == -1) {
                    alarm = activity.collectAlarmData();
                    SharedPreferences.Editor editor = ((SharedPreferences)MultiTypeHolder2.getInstance(activity).secondary).edit();
                    editor.putLong("time_count_down_timer", alarm.hour);
                    // The same countdown value is stored under both keys.
                    editor.putLong("timer_millis_part_v2", alarm.hour);
                    editor.apply();
                    AlarmDatabase database = AlarmDatabase.getInstance(activity);
                    if (database.updateAlarm(activity.alarmData, "type = ?", new String[]{"-1"}) <= 0) {
                        alarm.id = database.insertAlarm(alarm);
                    }
                    database.close();
                } else {
                    alarm = activity.collectAlarmData();
                    AlarmDatabase database = AlarmDatabase.getInstance(activity);
                    // An id of -1 means the alarm is not stored yet. The inserted id is what
                    // updateAlarmSchedule receives.
                    if (alarm.id == -1L) {
                        alarm.id = database.insertAlarm(alarm);
                    } else {
                        database.updateAlarm(alarm, "id_alarm =?", new String[]{"" + alarm.id});
                    }
                    database.close();
                    MultiTypeHolder2 scheduler = new MultiTypeHolder2(activity, 16);
                    if (AlarmLabelUtils.canScheduleExactAlarms(activity)) {
                        ExecutorService executor = Executors.newCachedThreadPool();
                        executor.execute(new TaskRunnable(19, scheduler, alarm));
                        // shutdown lets the submitted task finish while accepting no more.
                        executor.shutdown();
                    }
                    AlarmLabelUtils.updateAlarmSchedule(activity, alarm.id);
                }
                activity.runOnUiThread(new AlarmActionRunnable(activity, 1));
                return;
            }
            default: {
                Intent intent = new Intent();
                intent.putExtra("key_changed_list", "reload_alarm");
                intent.putExtra("key_alarm_data", (Parcelable) null);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                return;
            }
        }
    }
}
