/*
 * Alarm screen built around the mini game. onCreate restores the saved level, builds the simple or
 * full layout, wires the buttons, hooks the game listener and calls loadAlarmAndStart. startAlarm
 * sets the game's target level from the ringtone settings and sets the current level, and
 * updateLevelDisplay shows both numbers in whichever layout is active. Lifecycle overrides pause
 * and resume the first food's animator, and the level survives recreation through the saved
 * instance state.
 */
package com.cytatia.app.alarm.activity;

import android.animation.Animator;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.cytatia.app.alarm.clock.pro.R;
import com.cytatia.app.alarm.view.ButtonAlarm;
import com.cytatia.app.alarm.view.ButtonNumberView;
import com.cytatia.app.alarm.view.MiniGameView;
import com.cytatia.app.alarm.view.NumberView;
import com.cytatia.app.alarm.view.WeatherView;

import java.util.Locale;

import unnamed.GameButtonListener;
import unnamed.GameClickListener;
import unnamed.MultiTypeHolder;
import unnamed.ThemeColors;

/**
 * Alarm screen with a mini game. It uses the simple layout in simple mode and the full layout built
 * by initViews otherwise.
 */
public class GameActivity extends AlarmDefaultActivity {
    public AppCompatTextView scoreText;
    /**
     * Current game progress. It is read from "key_level_game" in onCreate, written back in
     * onSaveInstanceState, and passed to the game view in startAlarm.
     */
    public int level = 0;
    public NumberView levelNumber;
    public NumberView maxLevelNumber;
    /**
     * Twice the stored game setting, computed in startAlarm.
     */
    public int maxLevel;
    public MiniGameView miniGameView;
    public AppCompatImageView volumeIcon;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle is null on a first launch, so the level then stays 0.
        if (savedInstanceState != null) {
            this.level = savedInstanceState.getInt("key_level_game", 0);
        }

        // The simple layout binds the clock text through WeatherView instead of initViews, so the
        // number views used in the full layout stay null.
        if (this.isSimpleMode) {
            this.setContentView(R.layout.activity_game_simple);
            this.weatherView = this.findViewById(R.id.weather_view);
            this.amPmText = this.weatherView.getTextAMPM();
            this.hourMinuteText = this.weatherView.getTextHourMinute();
            this.reminderText = (AppCompatTextView)this.findViewById(R.id.text_reminder);
            // In simple mode the mute button gets index 0 and the three game buttons get 1 to 3 of
            // GameClickListener. The full layout instead gives its four buttons 0 to 3 of
            // GameButtonListener.
            ButtonNumberView muteButton = (ButtonNumberView)this.findViewById(R.id.button_mute);
            muteButton.setOnClickListener(new GameClickListener(this, 0));
            this.volumeIcon = muteButton.getIconView();
            this.volumeIcon.setVisibility(View.VISIBLE);
            ButtonNumberView gameButton = this.findViewById(R.id.button_1);
            gameButton.setIcon(R.drawable.ic_game_rabbit);
            gameButton.setOnClickListener(new GameClickListener(this, 1));
            gameButton = this.findViewById(R.id.button_2);
            gameButton.setIcon(R.drawable.ic_game_bee);
            gameButton.setOnClickListener(new GameClickListener(this, 2));
            gameButton = this.findViewById(R.id.button_3);
            gameButton.setIcon(R.drawable.ic_game_squirrel);
            gameButton.setOnClickListener(new GameClickListener(this, 3));
            this.scoreText = this.findViewById(R.id.text_pont_game);
        } else {
            this.initViews(R.layout.activity_game);
            this.levelNumber = (NumberView)this.findViewById(R.id.number_level);
            this.maxLevelNumber = (NumberView)this.findViewById(R.id.number_max_level);
            this.volumeIcon = (AppCompatImageView)this.findViewById(R.id.icon_volume);
            // initViews binds only three buttons, so the fourth is looked up here.
            this.button4 = (ButtonAlarm)this.findViewById(R.id.button_4);
            this.button1.setOnclick(new GameButtonListener(this, 0));
            this.button2.setOnclick(new GameButtonListener(this, 1));
            this.button3.setOnclick(new GameButtonListener(this, 2));
            this.button4.setOnclick(new GameButtonListener(this, 3));
        }

        this.miniGameView = (MiniGameView)this.findViewById(R.id.mini_game_view);
        // Looked up in both layouts. In the full layout the result may be null, and dismiss checks
        // for that.
        this.weatherView = (WeatherView)this.findViewById(R.id.weather_view);
        this.miniGameView.setOnListenerGame(new MultiTypeHolder(13, this));
        this.loadAlarmAndStart();
        if (this.controller != null) {
            this.controller.requestWeatherUpdate();
        }

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        this.miniGameView.paused = true;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The list is checked first because get(0) on an empty list throws. Only the first food's
        // animator is paused, and onResume resumes only that same one.
        if (!this.miniGameView.foods.isEmpty()) {
            Animator animator = this.miniGameView.foods.get(0).animator;
            if (animator != null) {
                animator.pause();
            }
        }

    }

    @Override
    public final void onResume() {
        super.onResume();
        if (!this.miniGameView.foods.isEmpty()) {
            Animator animator = this.miniGameView.foods.get(0).animator;
            if (animator != null) {
                animator.resume();
            }
        }

    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // This uses the same key that onCreate reads back, so the level survives rotation.
        outState.putInt("key_level_game", this.level);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void startAlarm() {
        super.startAlarm();
        // The stored value is doubled, so a setting of 5 gives a target of 10.
        this.maxLevel = this.ringtones.getJsonInt(1, "lever_game") * 2;
        this.miniGameView.setLevelMaxGame(this.maxLevel);
        this.miniGameView.setLevelGame(this.level);
        // In simple mode a non-empty reminder replaces the weather view. The full layout shows the
        // greeting instead.
        if (this.isSimpleMode) {
            // In simple mode a label replaces the weather view with the reminder text.
            if (!TextUtils.isEmpty(this.alarm.reminder)) {
                this.showReminderText(19.0F, this.alarm.reminder);
                if (this.weatherView != null) {
                    this.weatherView.setVisibility(View.GONE);
                }
            }
        } else {
            this.showGreeting();
        }

        this.updateLevelDisplay();
        // snoozeDisabled picks the muted speaker icon, otherwise the normal one.
        if (this.snoozeDisabled) {
            this.volumeIcon.setImageResource(R.drawable.icon_loa_lam_toan_mute);
        } else {
            this.volumeIcon.setImageResource(R.drawable.ic_icon_loa_lam_toan);
        }

    }

    @Override
    public final void onSnoozeCountChanged(int snoozeCount) {
        // The icon follows the count. At zero or below the game sound is switched back on.
        this.volumeIcon.setImageResource(ThemeColors.getVolumeIcon(snoozeCount));
        if (snoozeCount <= 0) {
            this.miniGameView.setMute(false);
        }

    }

    public final void updateLevelDisplay() {
        String text;
        if (this.isSimpleMode) {
            // Level 3 of 10 shows "03/10". Values of 100 or more take three digits.
            text = String.format(Locale.getDefault(), "%02d/%02d", this.level, this.maxLevel);
            this.scoreText.setText(text);
        } else {
            this.maxLevelNumber.setNumber(this.maxLevel);
            this.levelNumber.setNumber(this.level);
        }

    }

    @Override
    public final void dismiss() {
        // The base class redraws the weather numbers first. The alarm may still be null when this
        // runs from onStart, which the check covers, and a non-empty reminder keeps the weather
        // view hidden as startAlarm does.
        super.dismiss();
        if (this.weatherView != null) {
            if (this.alarm != null && !TextUtils.isEmpty(this.alarm.reminder)) {
                this.weatherView.setVisibility(View.GONE);
            } else {
                this.weatherView.updateWeather();
            }
        }

    }

    public static final int initialLevel = 0;
}
