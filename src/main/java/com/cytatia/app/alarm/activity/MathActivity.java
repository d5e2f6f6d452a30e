/*
 * Alarm dismiss screen that asks for an arithmetic answer. startAlarm chooses the operand ranges
 * from the alarm's "lever_math" level, computes the answer and shows the question, either as text
 * in the isSimpleMode layout or as digit views in the other layout. The operands are saved in
 * onSaveInstanceState and read back in onCreate, so a recreated screen shows the same problem
 * instead of drawing a new one. answerLauncher is registered in the constructor, and its results
 * go to a KeypadListener.
 */
package com.cytatia.app.alarm.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.cytatia.app.alarm.clock.pro.R;
import com.cytatia.app.alarm.view.ButtonNumberView;
import com.cytatia.app.alarm.view.KeyBoardView;
import com.cytatia.app.alarm.view.NumberView;
import com.cytatia.app.alarm.view.WeatherView;

import java.util.Locale;
import java.util.Random;

import unnamed.ClickListenerIndex;
import unnamed.KeypadListener;
import unnamed.MultiTypeHolder;
import unnamed.ThemeColors;

public class MathActivity extends AlarmDefaultActivity {
    /**
     * Holds three slots. Index 0 is the multiplier and is filled only at level 2. The array is
     * null until startAlarm draws numbers or onCreate restores them.
     */
    public int[] operands; // Mảng lưu trữ các toán hạng
    public int answer;     // Biến lưu trữ đáp án đúng
    public String questionText;
    public AppCompatTextView mathText;

    public AppCompatTextView wrongAnswerText;
    public NumberView firstDigitView;
    public NumberView secondDigitView;
    public NumberView thirdDigitView;
    public NumberView resultNumber;
    public WeatherView simpleWeatherView;
    public AppCompatImageView volumeIcon;
    /**
     * Registered in the constructor because AndroidX only accepts result registrations before the
     * activity is started.
     */
    public final ActivityResultLauncher<Intent> answerLauncher;
    public AppCompatEditText resultInput;

    public MathActivity() {
        // 1. Khởi tạo contract
        ActivityResultContracts.StartActivityForResult contract = new ActivityResultContracts.StartActivityForResult();

        // 2. Khởi tạo launcher và gán callback.
        answerLauncher = registerForActivityResult(contract, new KeypadListener(this, 3));
    }

    @Override
    public final void onPause() {
        super.onPause();
        autoStopTime = 0;

    }

    @Override
    public final void resetAutoStop() {
        super.resetAutoStop();
        // Redraws the answer in the result digits and restarts the blink.
        resultNumber.setNumberPadded(answer, 0);
        Animation blink = AnimationUtils.loadAnimation(this, R.anim.animation_blink);
        resultNumber.startAnimation(blink);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before startAlarm runs, so a non-null array makes every level reuse the old
        // numbers.
        if (savedInstanceState != null) operands = savedInstanceState.getIntArray("key_maths");
        if (isSimpleMode) {
            setContentView(R.layout.activity_math_simple);
            reminderText = findViewById(R.id.text_reminder);
            simpleWeatherView = findViewById(R.id.weather_view);
            amPmText = simpleWeatherView.getTextAMPM();
            hourMinuteText = simpleWeatherView.getTextHourMinute();
            mathText = findViewById(R.id.text_show_math);
            wrongAnswerText = findViewById(R.id.text_math_wrong);
            // In this layout the mute button's own icon view serves as volumeIcon, and it is
            // forced visible.
            ButtonNumberView muteButton = findViewById(R.id.button_mute);
            muteButton.setOnClickListener(new ClickListenerIndex(5, this));
            volumeIcon = muteButton.getIconView();
            volumeIcon.setVisibility(View.VISIBLE);

            resultInput = findViewById(R.id.edit_math_result);
            int color = ThemeColors.getAccentColor(this);
            // The edit-text background is tinted with the accent color; a missing drawable is left
            // untinted.
            Drawable drawable = getDrawable(R.drawable.bg_edit_text);
            if (drawable != null) {
                drawable.setTint(color);
            }
            resultInput.setBackground(drawable);

            KeyBoardView keyboardView = findViewById(R.id.key_board_view);
            keyboardView.setOnClickListener(new MultiTypeHolder(22, this));

            // The wrong-answer message uses the theme's error color.
            wrongAnswerText.setTextColor(ThemeColors.getErrorColor(this));
        } else {
            initViews(R.layout.activity_math);
            firstDigitView = findViewById(R.id.number_math_1);
            secondDigitView = findViewById(R.id.number_math_2);
            thirdDigitView = findViewById(R.id.number_math_3);
            resultNumber = findViewById(R.id.number_math_result);
            volumeIcon = findViewById(R.id.icon_volume);

            button1.setImageResource(R.drawable.bt_mute_math);
            button1.setOnclick(new KeypadListener(this, 0));

            button2.setImageResource(R.drawable.bt_equal);
            button2.setOnclick(new KeypadListener(this, 1));

            button3.setImageResource(R.drawable.bt_ok);
            button3.setOnclick(new KeypadListener(this, 2));
        }


        // Runs after every view field for the chosen layout is assigned, since startAlarm writes
        // into those views.
        loadAlarmAndStart();
        if (controller != null) controller.requestWeatherUpdate();
    }

    @Override
    public final void startAlarm() {
        super.startAlarm();
        int mathLevel = ringtones.getJsonInt(0, "lever_math");
        Random r = new Random();
        int[] operands = this.operands;

        // The ranges follow from nextInt(n) + 1, which gives 1 to n. At level 1 both addends are 1
        // to 99, so the answer is at most 198. At level 2, for example, 7 x 4 + 35 = 63, with a
        // maximum of 10 * 10 + 99 = 199. Every other level uses 1 to 9, so the answer is at most
        // 18.
        switch (mathLevel) {
            case 1:
                // Phép cộng hai số từ 1 đến 99
                if (operands == null) {
                    this.operands = new int[3];
                    operands = this.operands;
                    operands[1] = r.nextInt(99) + 1;
                    operands[2] = r.nextInt(99) + 1;
                }
                answer = operands[1] + operands[2];
                // %01d has a minimum width of 1, so it prints like %d, using the default locale's
                // digits.
                questionText = String.format(Locale.getDefault(), "%01d + %01d = ?", operands[1], operands[2]);
                break;

            case 2:
                // Phép toán a x b + c
                if (operands == null) {
                    operands = new int[3];
                    this.operands = operands;
                    operands[0] = r.nextInt(10) + 1;
                    operands[1] = r.nextInt(10) + 1;
                    operands[2] = r.nextInt(99) + 1;
                }
                answer = operands[0] * operands[1] + operands[2];
                questionText = String.format(Locale.getDefault(), "%01d x %01d + %01d = ?", operands[0], operands[1], operands[2]);
                break;

            case 0:
            default:
                // case 0 và default chạy cùng một logic
                // Phép cộng hai số từ 1 đến 9
                if (operands == null) {
                    this.operands = new int[3];
                    operands = this.operands;
                    operands[1] = r.nextInt(9) + 1;
                    operands[2] = r.nextInt(9) + 1;
                }
                answer = operands[1] + operands[2];
                questionText = String.format(Locale.getDefault(), "%01d + %01d = ?", operands[1], operands[2]);
                break;
        }


        // mathText exists only in the isSimpleMode layout.
        if (mathText != null) mathText.setText(questionText);

        if (isSimpleMode) {
            // In the isSimpleMode layout the reminder, when present, is shown in place of the
            // digit views.
            if (!TextUtils.isEmpty(alarm.reminder))
                showReminderText(19.0F, alarm.reminder);
        } else {
            // Only level 2 has a multiplier; at every other level the sign icon is hidden.
            // firstDigitView is filled only at level 2.
            if (mathLevel != 2) {
                findViewById(R.id.icon_sign).setVisibility(View.INVISIBLE);
            } else if (mathLevel == 2) {
                firstDigitView.setNumber(operands[0]);
            }
            // The two addend slots are shown at every level.
            secondDigitView.setNumber(operands[1]);
            thirdDigitView.setNumber(operands[2]);
            showGreeting();
            resultNumber.setNumberPadded(answer, 0);
            Animation blink = AnimationUtils.loadAnimation(this, R.anim.animation_blink);
            resultNumber.startAnimation(blink);
        }
        // snoozeDisabled selects the muted speaker icon; otherwise the normal speaker icon is
        // shown.
        if (snoozeDisabled) {

            volumeIcon.setImageResource(R.drawable.icon_loa_lam_toan_mute);
        } else {
            volumeIcon.setImageResource(R.drawable.ic_icon_loa_lam_toan);
        }
    }

    @Override
    public final void onSnoozeCountChanged(int remaining) {
        // The icon is picked from the remaining count each time that count changes.
        volumeIcon.setImageResource(ThemeColors.getVolumeIcon(remaining));
    }


    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Stores null when startAlarm has not run yet, which makes the next start draw new
        // numbers.
        outState.putIntArray("key_maths", operands);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void dismiss() {
        super.dismiss();
        // simpleWeatherView exists only in the isSimpleMode layout. A reminder there hides the
        // weather rather than refreshing it.
        if (simpleWeatherView != null) {
            if (alarm != null && !TextUtils.isEmpty(alarm.reminder)) {

                simpleWeatherView.setVisibility(View.GONE);
            } else {
                simpleWeatherView.updateWeather();
            }
        }
    }
}
