/*
 * A Runnable that carries a kind code and two untyped arguments, where kind picks one small job.
 * Some kinds do blocking work and post a follow-up TaskRunnable to the main looper for the UI
 * part: kind 1 hands off to kind 2, and kind 4 to kind 5. The remaining kinds update adapters,
 * views or stored settings directly. A kind with no case does nothing.
 */
package unnamed;

import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.cytatia.app.alarm.activity.FullScreenActivity;
import com.cytatia.app.alarm.activity.RingtoneActivity;
import com.cytatia.app.alarm.activity.RingtoneSongListActivity;
import com.cytatia.app.alarm.activity.SettingActivity;
import com.cytatia.app.alarm.activity.StopWatchActivity;
import com.cytatia.app.alarm.view.AlarmListView;
import com.cytatia.app.alarm.view.AlarmView;

import java.util.ArrayList;

public final class TaskRunnable implements Runnable {
    public final int kind;
    /**
     * What first and second hold depends on kind. The casts in run assume the caller passed
     * matching types; otherwise they throw ClassCastException.
     */
    public final Object first;
    public final Object second;

    public TaskRunnable(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (kind) {
            // Replaces the adapter's list and redraws it. The home screen's no-alarm icon shows
            // only when the list is empty, and only if a listener is attached.
            case 0:
                {
                    AlarmListView listView = (AlarmListView) this.first;
                    ArrayList alarms = (ArrayList) this.second;
                    AlarmListAdapter adapter = listView.adapter;
                    adapter.items = alarms;
                    adapter.refresh();
                    AlarmListListener listener = listView.listener;
                    if (listener != null) {
                        listener.home.noAlarmIcon.setVisibility(alarms.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                    return;
                }
            // Reads every stored alarm, then places the given alarm first. For stored ids [1, 2]
            // and a given alarm with id 2, the result is the new id 2 followed by id 1. An id not
            // found is simply inserted at the front.
            case 1:
                {
                    View view = (AlarmView) this.first;
                    Alarm alarm = (Alarm) this.second;
                    AlarmDatabase database = AlarmDatabase.getInstance(view.getContext());
                    ArrayList list = database.getAllAlarms();
                    if (alarm != null) {
                        // Move the given alarm to the top, replacing its stored copy
                        long id = alarm.id;
                        for (int i = 0; i < list.size(); i++) {
                            if (id == ((Alarm) list.get(i)).id) {
                                list.remove(i);
                                break;
                            }
                        }
                        list.add(0, alarm);
                    }
                    // The database is closed before the list is handed to the main thread for kind
                    // 2.
                    database.close();
                    new Handler(Looper.getMainLooper()).post(new TaskRunnable(2, view, list));
                    return;
                }
            case 2:
                AlarmView.updateItems((AlarmView) this.first, (ArrayList) this.second);
                return;
            // Loads the background image off the UI thread. A null view or a null drawable stops
            // here, and kind 5 sets the image on the main thread.
            case 4:
                {
                    AlarmItemListener itemListener = (AlarmItemListener) this.first;
                    View view = (View) this.second;
                    if (view != null) {
                        BitmapDrawable drawable = AlarmItemListener.loadBackground((FullScreenActivity) itemListener.owner);
                        if (drawable != null) {
                            new Handler(Looper.getMainLooper()).post(new TaskRunnable(5, view, drawable));
                        }
                    }
                    return;
                }
            case 5:
                ((View) this.first).setBackground((BitmapDrawable) this.second);
                return;
            // Uses its own database instance for completeAlarm and closes it afterwards.
            case 13:
                {
                    AlarmRepository repository = (AlarmRepository) this.first;
                    Alarm alarm = (Alarm) this.second;
                    AlarmDatabase database = AlarmDatabase.getInstance(repository.context);
                    repository.completeAlarm(database, alarm);
                    database.close();
                    return;
                }
            case 17:
                {
                    RingtoneActivity activity = (RingtoneActivity) this.first;
                    ArrayList ringtones = (ArrayList) this.second;
                    RingtoneAdapter adapter = activity.adapter;
                    adapter.ringtones = ringtones;
                    // The selection is reset to hold only the alarm's current ringtone. When the
                    // alarm has no ringtone URI, the string "no" is parsed instead.
                    adapter.selectedUris.clear();
                    Uri uri = Uri.parse(TextUtils.isEmpty(activity.alarmData.ringtoneUri) ? "no" : activity.alarmData.ringtoneUri);
                    activity.adapter.selectedUris.add(uri);
                    activity.adapter.refresh();
                    activity.progressBar.setVisibility(View.GONE);
                    return;
                }
            // Shows the loaded songs, hides the spinner, updates the count, and shows the empty
            // icon only when there are no songs.
            case 18:
                {
                    RingtoneSongListActivity activity = (RingtoneSongListActivity) this.first;
                    ArrayList songs = (ArrayList) this.second;
                    RingtoneAdapter adapter = activity.adapter;
                    adapter.ringtones = songs;
                    adapter.refresh();
                    activity.progressBar.setVisibility(View.GONE);
                    activity.updateCount();
                    boolean empty = songs.isEmpty();
                    View view = activity.noAlarmIcon;
                    if (empty) {
                        view.setVisibility(View.VISIBLE);
                    } else {
                        view.setVisibility(View.GONE);
                    }
                    return;
                }
            case 19:
                ((MultiTypeHolder2) this.first).scheduleAlarm((Alarm) this.second, true);
                return;
            case 20:
                {
                    SettingActivity activity = (SettingActivity) this.first;
                    String city = (String) this.second;
                    // The city is saved before the two refresh calls, so they read the new value.
                    MultiTypeHolder2.getInstance(activity).putString("city", city);
                    activity.updateCityText();
                    activity.updateDeleteLocationVisibility();
                    return;
                }
            case 21:
                {
                    StopWatchActivity activity = (StopWatchActivity) this.first;
                    Alarm alarm = (Alarm) this.second;
                    String reminder = alarm.reminder;
                    // The reminder panel replaces the lap view only when the alarm has non-empty
                    // reminder text.
                    if (!TextUtils.isEmpty(reminder)) {
                        activity.reminderShown = true;
                        activity.contentReminder.setVisibility(View.VISIBLE);
                        activity.textReminder.setText(reminder);
                        activity.lapView.setVisibility(View.GONE);
                    }
                    return;
                }
        }
    }
}
