/*
 * Runs one of several unrelated deferred tasks, picked by type and applied to target, which each
 * case casts to the class it needs. A type with no case does nothing. Case 1 loads all alarms and
 * posts them to the main looper. Case 2 stops or snoozes the alarm service, and case 19
 * reschedules every stored alarm. Cases 13 and 21 repeat by re-posting a stored runnable.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.cytatia.app.alarm.activity.DefaultActivity;
import com.cytatia.app.alarm.activity.FullScreenActivity;
import com.cytatia.app.alarm.activity.RingtoneSongListActivity;
import com.cytatia.app.alarm.clock.pro.R;
import com.cytatia.app.alarm.service.AlarmService;
import com.cytatia.app.alarm.view.AlarmListView;
import com.cytatia.app.alarm.view.IconAlarmDefaultAnimation;

import java.util.ArrayList;

public final class DispatchRunnable implements Runnable {
    /**
     * Selects the case in run. The target must be of the class that case casts to, or run throws a
     * ClassCastException.
     */
    public final int type;
    public final Object target;

    public DispatchRunnable(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        // Loop counter, used only by case 19.
        int i = 0;
        switch (this.type) {
            case 1:
                AlarmListView alarmListView = (AlarmListView) this.target;
                AlarmDatabase alarmDatabase = AlarmDatabase.getInstance(alarmListView.getContext());
                ArrayList<Alarm> allAlarms = alarmDatabase.getAllAlarms();
                // The database is closed before the loaded list is handed to the main thread.
                alarmDatabase.close();
                // The TaskRunnable with code 0 receives the list view and the loaded alarms on the
                // main looper.
                new Handler(Looper.getMainLooper()).post(new TaskRunnable(0, alarmListView, allAlarms));
                return;
            case 2:
                AlarmService alarmService = (AlarmService) this.target;
                Alarm alarm = alarmService.alarm;
                // Stops when there is no alarm, its type isn't 0, settings are missing, or this
                // repeat reaches repeat_count. E.g. with repeat_count 3, snoozeCount 0 and 1
                // snooze and 2 stops.
                if (alarm == null || alarm.type != 0 || alarmService.notificationHolder == null || alarmService.snoozeCount + 1 >= alarmService.notificationHolder.getJsonInt(5, "repeat_count")) {
                    AlarmService.isRunning = false;
                    // The flag is cleared first, and then the service stops itself.
                    alarmService.stopSelf();
                    return;
                } else {
                    // Otherwise the alarm is snoozed for the time_repeat_alarm value read from
                    // setting group 5.
                    alarmService.snoozeAlarm(alarmService.notificationHolder.getJsonInt(5, "time_repeat_alarm"));
                    return;
                }
            case 9:
                ((DefaultActivity) this.target).updateClock();
                return;
            case 12:
                Activity fullScreenActivity = (FullScreenActivity) this.target;
                // Only for a live activity: the system bars are hidden.
                if (!fullScreenActivity.isFinishing() && !fullScreenActivity.isDestroyed()) {
                    Window window = fullScreenActivity.getWindow();
                    View decorView = window.getDecorView();
                    WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, decorView);
                    controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_DEFAULT);
                    controller.hide(WindowInsetsCompat.Type.systemBars());
                }
                return;
            case 13:
                IconAlarmDefaultAnimation iconAlarmDefaultAnimation = (IconAlarmDefaultAnimation) this.target;
                if (!iconAlarmDefaultAnimation.stopped) {
                    // animationIndex alternates between 1 and 0: from 0 it becomes 1, and from 1
                    // it becomes 2, which wraps back to 0.
                    iconAlarmDefaultAnimation.animationIndex++;
                    if (iconAlarmDefaultAnimation.animationIndex > 1) {
                        iconAlarmDefaultAnimation.animationIndex = 0;
                    }
                    // Index 1 shows the first image of the chosen pair, for example
                    // ic_fast_alarm_1 for the fast type, and index 0 shows the other.
                    if (iconAlarmDefaultAnimation.fastType) {
                        iconAlarmDefaultAnimation.setImageResource(iconAlarmDefaultAnimation.animationIndex == 1 ? R.drawable.ic_fast_alarm_1 : R.drawable.ic_fast_alarm_2);
                    } else {
                        iconAlarmDefaultAnimation.setImageResource(iconAlarmDefaultAnimation.animationIndex == 1 ? R.drawable.ic_enable_alarm_default_2 : R.drawable.ic_enable_alarm_default);
                    }
                    // The next frame comes 500 ms later. Once stopped is set, the next run skips
                    // all of this and the cycle ends.
                    iconAlarmDefaultAnimation.postDelayed(iconAlarmDefaultAnimation.animationRunnable, 500L);
                    return;
                }
                return;
            case 18:
                ((RingtoneSongListActivity) this.target).adapter.refresh();
                return;
            case 19:
                MultiTypeHolder2 scheduler = (MultiTypeHolder2) this.target;
                ArrayList<Alarm> storedAlarms = AlarmDatabase.getInstance(
                        (Context) scheduler.primary).getAllAlarms();
                int alarmCount = storedAlarms.size();
                // Every stored alarm is rescheduled, then the alarm wake lock is let go once after
                // the loop.
                while (i < alarmCount) {
                    scheduler.scheduleAlarm(
                            storedAlarms.get(i), true);
                    i++;
                }
                AlarmRegistry.getInstance().release();
                return;
            case 21:
                StopWatchCounter stopwatch = (StopWatchCounter) this.target;
                // Ticks only while running and not paused. Otherwise nothing is re-posted, so the
                // ticking chain ends.
                if (stopwatch.running && !stopwatch.paused) {
                    stopwatch.tick();
                    DispatchRunnable tickRunnable = stopwatch.tickRunnable;
                    if (tickRunnable != null) {
                        // Re-posted after stopwatch.interval milliseconds. A null tickRunnable
                        // ends the chain after this tick.
                        stopwatch.handler.postDelayed(tickRunnable, stopwatch.interval);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
