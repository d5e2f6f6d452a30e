/*
 * Toggles a quick alarm and closes without showing a screen. When a quick-alarm time is stored, it
 * is cleared, the FAST_ALARM alarm is cancelled and the notification removed; otherwise an alarm
 * is set time_set_fast ms ahead (default 1800000, i.e. 30 minutes) and a notification reports when
 * it will ring.
 */
package com.cytatia.app.alarm;

import android.os.Bundle;
import android.text.format.DateFormat;

import com.cytatia.app.alarm.clock.pro.R;

import java.util.Calendar;

import androidx.appcompat.app.AppCompatActivity;

import alarm.app.common.util.AlarmNotifier;
import com.alarmclock.app.common.AlarmScheduler;
import app.shared.data.prefs.PreferenceStore;

public class FlashActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (PreferenceStore.getInstance(this).getLong("time_set_alarm_fast", 0) > 0) {
            // Tắt trước
            PreferenceStore.getInstance(this).putLong("time_set_alarm_fast", 0);

            AlarmScheduler.cancelAlarm(getApplicationContext(), AlarmScheduler.FAST_ALARM);

            AlarmNotifier.cancelNotification(this);
        } else {
            // Đặt Alarm nhanh
            Calendar calendar = Calendar.getInstance();

            // ngày hiện tại
            int currentDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

            long offsetMs = PreferenceStore.getInstance(this).getLong("time_set_fast", 1800000L);
            calendar.setTimeInMillis(System.currentTimeMillis() + offsetMs);

            // phút giây chẵn
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // Stores the target rounded down to the minute plus 60 s: e.g. 10:15:42 plus 30
            // minutes gives 10:45:42, stored as 10:46:00.
            PreferenceStore.getInstance(this).putLong("time_set_alarm_fast", calendar.getTimeInMillis() + 60_000L);

            // The alarm itself is set from the raw offset, cast to int, without the rounding.
            AlarmScheduler.setQuickAlarm(getApplicationContext(), (int) offsetMs);

            int newDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

            int hourTB = calendar.get(Calendar.HOUR_OF_DAY);
            int minuteTB = calendar.get(Calendar.MINUTE);
            String amPmFinal = "";

            String textHourMinute;
            boolean gioTrungLap;
            // A stored 24_gio value overrides the system 24-hour setting.
            if (PreferenceStore.getInstance(this).getBoolean("24_gio", DateFormat.is24HourFormat(this))) {
                gioTrungLap = true;
            } else {
                gioTrungLap = false;
            }

            if (gioTrungLap) {
                amPmFinal = "";
            } else {
                amPmFinal = hourTB >= 12 ? getResources().getString(R.string.p_m) : getResources().getString(R.string.a_m);
                // 12-hour form: 0 becomes 12 AM, 12 stays 12 PM, 13 becomes 1 PM.
                if (hourTB > 12) hourTB = hourTB - 12;
                if (hourTB == 0) hourTB = 12;
            }

            // The day name is prefixed when the offset lands on another weekday, e.g. 23:50 plus
            // 30 minutes.
            if (newDayOfWeek != currentDayOfWeek) {
                textHourMinute = AlarmNotifier.getDayName(this, newDayOfWeek) + " / ";
            } else {
                textHourMinute = "";
            }
            textHourMinute += String.format("%02d:%02d", hourTB, minuteTB);

            AlarmNotifier.showNotification(this, getString(R.string.turn_on) + " " + getString(R.string.quick_alarm).toLowerCase() + " ( " + textHourMinute + " " + amPmFinal + " )");
        }
        finish();
    }
}
