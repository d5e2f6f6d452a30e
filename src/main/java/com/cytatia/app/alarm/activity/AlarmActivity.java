/*
 * Shows the screen for a ringing alarm, using the alarm state kept by AlarmDefaultActivity.
 * onCreate picks the simple or the home layout and wires the 5, 10 and 15 buttons and the cancel
 * button to SpeedButtonListener. It then calls loadAlarmAndStart, which reaches this class's
 * startAlarm override. startAlarm either shows the reminder or highlights the alarm's row in the
 * list. It then animates a progress overlay across the cancel button for the ringing time left.
 * dismiss also refreshes the weather view.
 */
package com.cytatia.app.alarm.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import com.cytatia.app.alarm.clock.pro.R;
import com.cytatia.app.alarm.service.AlarmService;
import com.cytatia.app.alarm.view.ButtonAction;
import com.cytatia.app.alarm.view.ButtonNumberView;

import java.util.Locale;

import unnamed.AlarmListAdapter;
import unnamed.SpeedButtonListener;

public class AlarmActivity extends AlarmDefaultActivity {
    public static final int DEFAULT_ACTION_ID;
    /**
     * Assigned only by the simple layout in onCreate; on the other layout it stays null and
     * startAlarm skips the progress overlay.
     */
    public ButtonAction cancelButton;

    static {
        DEFAULT_ACTION_ID = 0;
    }

    @Override
    public final void startAlarm() {
        // Must run first, because it sets alarmDuration and alarmEndTime, which the progress math
        // below reads.
        super.startAlarm();

        // With no reminder text the alarm's row is highlighted instead: item clicks are turned off
        // and the adapter selects the row whose id matches this alarm. onCreate assigns alarmView
        // only on the non-simple layout.
        if (TextUtils.isEmpty(alarm.reminder)) {
            if (alarmView != null) {
                alarmView.setEnableClickItem(false);
                AlarmListAdapter adapter = alarmView.adapter;
                if (adapter != null) {
                    adapter.selectionEnabled = true;
                    adapter.selectedId = alarm.id;
                }
                alarmView.scheduleUpdate(alarm);
            }
        } else {
            showReminderText(19, alarm.reminder);
        }

        if (cancelButton != null) {
            // A stop time set by the service is used while it is still in the future. Otherwise
            // the time left comes from this alarm's own end time, and none is left once it passed.
            long remainMs = 0;
            long delay = AlarmService.stopTime > 0 ? AlarmService.stopTime - System.currentTimeMillis() : 0;
            if (delay > 0) {
                if (AlarmService.stopTime > 0) {
                    remainMs = AlarmService.stopTime - System.currentTimeMillis();
                }
            } else {
                remainMs = Math.max(0, alarmEndTime - System.currentTimeMillis());
            }

            // The progress overlay grows from the left edge until the alarm stops ringing
            float from = 1f - (float) remainMs / alarmDuration;
            // The starting x scale is the share of time already used: with a 600000 ms duration
            // and 150000 ms left, from is 0.75, so the overlay starts at three quarters width and
            // reaches full width over the last 150000 ms; the pivot at 0,0 keeps the left edge
            // fixed.
            cancelButton.progressView.setVisibility(View.VISIBLE);
            Animation animation = new ScaleAnimation(from, 1f, 1f, 1f,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
            animation.setFillAfter(true);
            animation.setDuration(remainMs);
            cancelButton.progressView.startAnimation(animation);
        }
    }

    @Override
    public final void dismiss() {
        super.dismiss();
        // onCreate assigns weatherView only on the simple layout, so on the other layout this adds
        // nothing to the base dismiss.
        if (weatherView != null) {
            weatherView.updateWeather();
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        if (isSimpleMode) {
            setContentView(R.layout.activity_alarm_simple);

            reminderText = findViewById(R.id.text_reminder);

            weatherView = findViewById(R.id.weather_view);

            // On the simple layout the clock text views come from inside the weather view.
            amPmText = weatherView.getTextAMPM();
            hourMinuteText = weatherView.getTextHourMinute();

            ButtonNumberView button1 = findViewById(R.id.button_speed_5_minute);
            // The labels are 5, 10 and 15, and the second SpeedButtonListener argument differs per
            // button: 0, 1 and 2 here, and 3 on the cancel button.
            button1.setText(String.format(Locale.getDefault(), "%01d", 5));
            button1.setTextSize(35);
            button1.setOnClickListener(new SpeedButtonListener(this, 0));

            ButtonNumberView button2 = findViewById(R.id.button_speed_10_minute);
            button2.setText(String.format(Locale.getDefault(), "%01d", 10));
            button2.setTextSize(35);
            button2.setOnClickListener(new SpeedButtonListener(this, 1));

            ButtonNumberView button3 = findViewById(R.id.button_speed_15_minute);
            button3.setText(String.format(Locale.getDefault(), "%01d", 15));
            button3.setTextSize(35);
            button3.setOnClickListener(new SpeedButtonListener(this, 2));

            cancelButton = findViewById(R.id.button_cancel);
            // The overlay is inserted at child index 0, so it sits beneath the button's other
            // children; it stays invisible until startAlarm shows and animates it.
            cancelButton.progressView = new View(cancelButton.getContext());
            cancelButton.progressView.setAlpha(0.65f);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            cancelButton.progressView.setLayoutParams(params);
            cancelButton.addView(cancelButton.progressView, 0);
            cancelButton.progressView.setBackgroundColor(cancelButton.accentColor);
            cancelButton.progressView.setVisibility(View.INVISIBLE);
            cancelButton.setTextSize(20);
            cancelButton.setOnClickListener(new SpeedButtonListener(this, 3));

            View animationView = findViewById(R.id.bg_animation);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.amin_gradually);
            animationView.startAnimation(animation);
        } else {
            initViews(R.layout.activity_home);

            alarmView = findViewById(R.id.alarm_view);
            // button1 to button3 below are inherited fields, not the locals declared in the simple
            // branch.
            button4 = findViewById(R.id.button_4);

            button1.setImageResource(R.drawable.bt_sleep_5_minute);
            button1.setOnclick(new SpeedButtonListener(this, 0));

            button2.setImageResource(R.drawable.bt_sleep_10_minute);
            button2.setOnclick(new SpeedButtonListener(this, 1));

            button3.setImageResource(R.drawable.bt_sleep_15_minute);
            button3.setOnclick(new SpeedButtonListener(this, 2));

            button4.setImageResource(R.drawable.nut_cancel_alarm);
            button4.setOnclick(new SpeedButtonListener(this, 3));
        }

        // Runs only after the views exist, because startAlarm reads alarmView, reminderText and
        // cancelButton.
        loadAlarmAndStart();

        if (controller != null) {
            controller.requestWeatherUpdate();
        }
    }

}
