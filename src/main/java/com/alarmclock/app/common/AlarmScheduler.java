/*
 * Turns the stored slot settings into AlarmManager alarm clocks that broadcast to AlarmServiceMot.
 * setAlarm reads the on/off flag, hour, minute and weekdays through isDayEnabled and the getters,
 * finds the next matching time and hands it to schedule. schedule also gives the system an intent
 * that opens MainActivity. Request codes keep the alarms apart: a slot uses its own number, the
 * quick alarm uses 4 and every snooze uses 5, while the slot extra tells the service which
 * settings to ring with.
 */
package com.alarmclock.app.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.cytatia.app.alarm.AlarmServiceMot;
import com.cytatia.app.alarm.MainActivity;

import java.util.Calendar;

import app.shared.data.prefs.PreferenceStore;

/**
 * Schedules the slot alarms to AlarmServiceMot, which starts AlarmServiceMusic with keyExtra
 * "s"+slot. Slots 1 to 3 ring at set_hour_<n>:set_minute_<n> on their days while set_alarm_<n> is
 * on; id 4 is the quick alarm and id 5 the snooze of the slot that rang.
 */
public final class AlarmScheduler {
    public static final int FAST_ALARM = 4;
    public static final int SNOOZE = 5;

    private AlarmScheduler() {
    }

    public static int getHour(Context context, int index) {
        // An unset slot reads as 7:30: this hour defaults to 7 and the minute below to 30.
        return PreferenceStore.getInstance(context).getInt("set_hour_" + index, 7);
    }

    public static int getMinute(Context context, int index) {
        return PreferenceStore.getInstance(context).getInt("set_minute_" + index, 30);
    }

    /** day is a Calendar weekday, 1 (Sunday) to 7 (Saturday); 0 reads the alarm's on/off state. */
    public static boolean isDayEnabled(Context context, int index, int day) {
        PreferenceStore.init(context);
        if (day == 0) return PreferenceStore.getBoolean("set_alarm_" + index, false);
        // Sunday has its own key and is off by default. Monday to Saturday use day_<day>_<index>
        // and are on by default, so day 3 of slot 2 reads day_3_2.
        if (day == 1) return PreferenceStore.getBoolean("day_sunday_" + index, false);
        return PreferenceStore.getBoolean("day_" + day + "_" + index, true);
    }

    /** Reschedules slots 1 to 3 from their settings. */
    public static void restoreAlarms(Context context) {
        for (int index = 1; index <= 3; index++) setAlarm(context, index);
    }

    /**
     * Schedules the slot's next ring, or cancels it when the slot is off. With no day chosen it
     * rings once, at the next hour:minute.
     */
    public static void setAlarm(Context context, int index) {
        if (!isDayEnabled(context, index, 0)) {
            cancelAlarm(context, index);
            return;
        }
        Calendar calendar = Calendar.getInstance();
        long now = calendar.getTimeInMillis();
        calendar.set(Calendar.HOUR_OF_DAY, getHour(context, index));
        calendar.set(Calendar.MINUTE, getMinute(context, index));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Today's time is kept only if it is still ahead. At 8:00, a 7:30 alarm (or one set for
        // exactly now) moves to tomorrow.
        if (calendar.getTimeInMillis() <= now) calendar.add(Calendar.DAY_OF_MONTH, 1);
        boolean anyDay = false;
        for (int day = 1; day <= 7; day++) anyDay |= isDayEnabled(context, index, day);
        if (anyDay) {
            // Steps forward one day at a time to the first enabled weekday. anyDay guarantees one
            // within seven steps, so the loop ends.
            while (!isDayEnabled(context, index, calendar.get(Calendar.DAY_OF_WEEK))) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        schedule(context, index, index, calendar.getTimeInMillis());
    }

    /** The quick alarm rings at the whole minute delayMs from now. */
    public static void setQuickAlarm(Context context, int delayMs) {
        // Rounds down to the whole minute: at 10:00:40, a delay of 300000 ms gives 10:05:40, which
        // is scheduled for 10:05:00.
        long time = (System.currentTimeMillis() + delayMs) / 60000L * 60000L;
        schedule(context, FAST_ALARM, FAST_ALARM, time);
    }

    /** Rings slot index again in the given number of minutes. */
    public static void scheduleAlarm(Context context, int index, int minutes) {
        // All snoozes share request code 5, so a new snooze replaces an earlier one whichever slot
        // it is for.
        schedule(context, SNOOZE, index, System.currentTimeMillis() + minutes * 60000L);
    }

    public static void cancelAlarm(Context context, int id) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // PendingIntent matching ignores extras, so cancelling by id also finds a snooze that was
        // set for another slot.
        alarmManager.cancel(buildPendingIntent(context, id, id));
    }

    private static void schedule(Context context, int id, int slot, long time) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // As in MultiTypeHolder2.scheduleAlarmClock, an exact alarm needs the user's permission
        // from Android 12 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
            // Without that permission nothing is scheduled, and no error reaches the caller.
            return;
        }
        // The system shows this as the alarm's info intent; tapping it opens MainActivity.
        PendingIntent showIntent = PendingIntent.getActivity(context, id,
                new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(time, showIntent),
                buildPendingIntent(context, id, slot));
    }

    private static PendingIntent buildPendingIntent(Context context, int id, int slot) {
        // Request code id separates the alarms, and the extra (for example "s2") tells
        // AlarmServiceMot which slot is ringing.
        Intent intent = new Intent(context, AlarmServiceMot.class).putExtra("keyExtra", "s" + slot);
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
