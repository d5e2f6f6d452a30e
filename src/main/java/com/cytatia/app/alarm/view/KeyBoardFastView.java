/*
 * A panel of quick-offset keys for the set-alarm screen: eight keys labeled with minute counts and
 * one remove key. Each key gets a KeyBoardFastClickListener with its own index from 0 to 8, and
 * the static select methods pass their minute count to setNumberPicker. That method reaches the
 * owning SetAlarmActivity through the stored listener. It either hands the offset over as a
 * countdown length in milliseconds or moves the alarm time to now plus the offset and refreshes
 * the activity's pickers and next-alarm text.
 */
package com.cytatia.app.alarm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.cytatia.app.alarm.activity.SetAlarmActivity;
import com.cytatia.app.alarm.clock.pro.R;

import java.util.Calendar;
import java.util.Locale;

import unnamed.Alarm;
import unnamed.AlarmDialogResultHandler;
import unnamed.KeyBoardFastClickListener;
import unnamed.NumberPickerListener;

public class KeyBoardFastView extends ConstraintLayout {

    public NumberPickerListener numberPickerListener;

    public KeyBoardFastView(Context context, AttributeSet attrs) {
        super(context, attrs);

        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_keyboard_fast, this, true);

        final ButtonNumberView button_5_minute = this.findViewById(R.id.button_5_minute);
        // Formatting with the default locale renders the digits in the device's numbering system;
        // a width of 1 adds no padding for these values.
        button_5_minute.setText(String.format(Locale.getDefault(), "%01d", 5));
        button_5_minute.setOnClickListener(new KeyBoardFastClickListener(this, 0));

        final ButtonNumberView button_10_minute = this.findViewById(R.id.button_10_minute);
        button_10_minute.setText(String.format(Locale.getDefault(), "%01d", 10));
        button_10_minute.setOnClickListener(new KeyBoardFastClickListener(this, 1));

        final ButtonNumberView button_15_minute = this.findViewById(R.id.button_15_minute);
        button_15_minute.setText(String.format(Locale.getDefault(), "%01d", 15));
        button_15_minute.setOnClickListener(new KeyBoardFastClickListener(this, 2));

        final ButtonNumberView button_30_minute = this.findViewById(R.id.button_30_minute);
        button_30_minute.setText(String.format(Locale.getDefault(), "%01d", 30));
        button_30_minute.setOnClickListener(new KeyBoardFastClickListener(this, 3));

        final ButtonNumberView button_60_minute = this.findViewById(R.id.button_60_minute);
        button_60_minute.setText(String.format(Locale.getDefault(), "%01d", 60));
        button_60_minute.setOnClickListener(new KeyBoardFastClickListener(this, 4));

        final ButtonNumberView button_90_minute = this.findViewById(R.id.button_90_minute);
        button_90_minute.setText(String.format(Locale.getDefault(), "%01d", 90));
        button_90_minute.setOnClickListener(new KeyBoardFastClickListener(this, 5));

        final ButtonNumberView button_120_minute = this.findViewById(R.id.button_120_minute);
        button_120_minute.setText(String.format(Locale.getDefault(), "%01d", 120));
        button_120_minute.setOnClickListener(new KeyBoardFastClickListener(this, 6));

        final ButtonNumberView button_150_minute = this.findViewById(R.id.button_150_minute);
        button_150_minute.setText(String.format(Locale.getDefault(), "%01d", 150));
        button_150_minute.setOnClickListener(new KeyBoardFastClickListener(this, 7));

        // The remove key shows an icon instead of a number and takes index 8.
        final ButtonNumberView button_remove = this.findViewById(R.id.button_remove);
        button_remove.setIcon(R.drawable.ic_delete);
        button_remove.setOnClickListener(new KeyBoardFastClickListener(this, 8));
    }

    /**
     * Each static select method passes a fixed minute count to setNumberPicker on the view it is
     * given.
     */
    public static void selectThirtyMinutes(KeyBoardFastView view) {
        view.setNumberPicker(30);
    }

    public static void selectNinetyMinutes(KeyBoardFastView view) {
        view.setNumberPicker(90);
    }

    public static void selectFiveMinutes(KeyBoardFastView view) {
        view.setNumberPicker(5);
    }

    public static void selectFifteenMinutes(KeyBoardFastView view) {
        view.setNumberPicker(15);
    }

    /**
     * Does nothing until a listener is set; the listener must be an AlarmDialogResultHandler, or
     * the cast throws ClassCastException.
     */
    private void setNumberPicker(int minutes) {
        if (this.numberPickerListener != null) {
            final SetAlarmActivity activity = ((AlarmDialogResultHandler) this.numberPickerListener).activity;
            final Alarm alarmData = activity.alarmData;
            // For the countdown (type -1), the offset is passed as milliseconds (5 becomes 300000,
            // and 150 becomes 9000000, which is well inside int). Otherwise the alarm is set to now
            // plus the offset.
            if (alarmData.type == -1) {
                activity.setPickersFromMillis(minutes * 60 * 1000);
            } else {
                final Calendar calendar = Calendar.getInstance();
                // Minutes since midnight; seconds are ignored.
                final int now = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
                // selected may pass 1440, and the next two lines wrap it: at 23:50 plus 30,
                // selected is 1460, hour is 1460 / 60 % 24 = 0 and minute is 20, giving 00:20.
                // Only hour and minute are written; no date is stored here.
                final int selected = now + minutes;
                alarmData.hour = selected / 60 % 24;
                alarmData.minute = selected % 60;
                // Pickers and the next-alarm text are refreshed only after both fields are set, so
                // they read the new hour and minute together.
                activity.updatePickers();
                activity.updateNextAlarmText();
            }
        }
    }

    public static void selectSixtyMinutes(KeyBoardFastView view) {
        view.setNumberPicker(60);
    }

    public static void selectTwoHours(KeyBoardFastView view) {
        view.setNumberPicker(120);
    }

    public static void selectTwoAndHalfHours(KeyBoardFastView view) {
        view.setNumberPicker(150);
    }

    public static void selectTenMinutes(KeyBoardFastView view) {
        view.setNumberPicker(10);
    }

    /**
     * The remove key: a countdown of zero, or an alarm at the current minute.
     */
    public static void clearOffset(KeyBoardFastView view) {
        view.setNumberPicker(0);
    }

    /**
     * Overloads View.setOnClickListener with a different parameter type, so it only stores the
     * listener read by setNumberPicker and leaves this view's own click handling alone.
     */
    public void setOnClickListener(NumberPickerListener numberPickerListener) {
        this.numberPickerListener = numberPickerListener;
    }
}
