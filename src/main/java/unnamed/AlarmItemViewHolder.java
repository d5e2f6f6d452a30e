/*
 * Holds the views of one alarm row and wires its three inputs. Each input finds the current alarm
 * through boundAlarm when the event happens, not when the row is bound. The holder must belong to
 * an AlarmListAdapter whose items are Alarm objects. listener is set from outside and may be null.
 * A switch change updates the Alarm object on the main thread, then writes the database and
 * reschedules on a background thread.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cytatia.app.alarm.clock.pro.R;
import com.cytatia.app.alarm.view.IconDefaultView;
import com.cytatia.app.alarm.view.ProgressVolumeView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One item_alarm row. A tap goes to the adapter's itemClickListener while clicks are enabled, a
 * long press to listener, and the switch turns the alarm on or off in the database and the
 * schedule.
 */
public final class AlarmItemViewHolder extends RecyclerView.ViewHolder {
    public final IconDefaultView alarmIcon;
    public final TextView timeView;
    public final TextView amPmView;
    public final TextView repeatDaysView;
    public final AppCompatImageView volumeIcon;
    public final ProgressVolumeView volumeView;
    public final SwitchCompat enableSwitch;
    public AlarmItemListener listener;

    public AlarmItemViewHolder(View view) {
        super(view);
        alarmIcon = view.findViewById(R.id.icon_alarm);
        timeView = view.findViewById(R.id.text_time);
        amPmView = view.findViewById(R.id.text_am);
        repeatDaysView = view.findViewById(R.id.text_repeat);
        volumeIcon = view.findViewById(R.id.icon_volume);
        volumeView = view.findViewById(R.id.progress_volume);
        enableSwitch = view.findViewById(R.id.switch_on_off);
        view.setOnClickListener(v -> {
            AlarmListAdapter adapter = (AlarmListAdapter) getBindingAdapter();
            Alarm alarm = boundAlarm();
            // A tap is dropped while the adapter has clicks disabled or has no itemClickListener.
            if (alarm != null && adapter.clickEnabled && adapter.itemClickListener != null) {
                adapter.itemClickListener.onAlarmClick(alarm);
            }
        });
        view.setOnLongClickListener(v -> {
            Alarm alarm = boundAlarm();
            if (alarm == null || listener == null) {
                // Returning false leaves the long press unconsumed, so releasing the finger can
                // still count as a tap.
                return false;
            }
            listener.onAlarmClick(alarm);
            return true;
        });
        enableSwitch.setOnClickListener(v -> {
            Alarm alarm = boundAlarm();
            if (alarm == null) {
                return;
            }
            // The new state is written into the shared Alarm object before the task starts, so the
            // row and the background task see the same value.
            alarm.enabled = enableSwitch.isChecked();
            Context context = v.getContext();
            ExecutorService executor = Executors.newCachedThreadPool();
            executor.execute(() -> {
                // The database is opened and closed inside the task, so disk work stays off the
                // main thread.
                AlarmDatabase database = AlarmDatabase.getInstance(context);
                database.setAlarmEnabled(alarm.id, alarm.enabled);
                database.close();
                // Schedules the enabled alarm, or only cancels it when it is off; its snooze ends.
                new TaskRunnable(19, new MultiTypeHolder2(context, 16), alarm).run();
                // Clears the snooze and the next-alarm notification only if they belonged to this
                // alarm.
                AlarmLabelUtils.updateAlarmSchedule(context, alarm.id);
            });
            executor.shutdown();
        });
    }

    private Alarm boundAlarm() {
        int position = getBindingAdapterPosition();
        // NO_POSITION occurs while a row is being removed or before layout has run, and the event
        // is then ignored.
        if (position == RecyclerView.NO_POSITION) {
            return null;
        }
        return (Alarm) ((AlarmListAdapter) getBindingAdapter()).items.get(position);
    }
}
