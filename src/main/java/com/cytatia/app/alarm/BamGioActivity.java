/*
 * Runs a full-screen stopwatch and countdown timer that draws every digit as an image, next to a
 * small weather panel. The play, lap, clear, countdown and alarm buttons change shared timing
 * fields. tickRunnable reposts itself on the UI Handler, adds pausedOffset to the time since
 * startTime, splits the total into hours, minutes, seconds and hundredths, and calls
 * updateDisplay, which redraws only the digit pairs that changed. In countdown mode the total is
 * subtracted from countdownTime, and near zero the colon dots blink and ServiceCountdown is
 * started to ring. onStop saves the running total and the stop time to PreferenceStore, and
 * onResume reads them back so that time spent away is counted.
 */
package com.cytatia.app.alarm;

import a6.CountdownDialog;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.cytatia.app.alarm.clock.pro.R;

import androidx.appcompat.app.AppCompatActivity;
import common.AdBannerHelper;
import unnamed.AlarmRegistry;
import common.AppStartHelper;
import app.shared.data.prefs.PreferenceStore;
import z5.TimerListener;
import common.WeatherListener;

/**
 * Implements the weather callback, which redraws the weather panel, and the two timer callbacks,
 * which switch between stopwatch and countdown and set the countdown length.
 */
public class BamGioActivity extends AppCompatActivity implements WeatherListener, TimerListener,AudioManager.OnAudioFocusChangeListener {
    public AdBannerHelper adBannerHelper;

    /**
     * blinking is true from startAlarm until stopBlinking clears the colon animations.
     * countdownMode selects which formula tickRunnable uses. celsius decides whether
     * updateWeatherViews converts to Fahrenheit.
     */
    public boolean soundEnabled, vibrateEnabled, blinking, countdownMode, celsius;
    public ImageView secondTensView, secondOnesView, centiTensView;
    public ImageView centiOnesView, hoursTensView,hoursOnesView;
    public ImageView minuteTensView, minuteOnesView, runIcon;
    public ImageView colonDot1View, colonDot2View, colonDot3View;
    public ImageView playButton, lapButton, clearButton;
    public ImageView countdownButton, alarmButton,clockIconView,stopwhatView;
    public FrameLayout adFrame;
    public LinearLayout lapRow1, lapRow2, lapRow3, lapRow4, lapRow5, lapRow6;
    /**
     * Tag under which the countdown dialog is added to the fragment manager when the countdown
     * button is released.
     */
    public final String fragmentTag = "fragmentSetCountdown";
    /**
     * Current display values. minutes and seconds stay in 0–59 and centis in 0–99, while hours has
     * no upper wrap.
     */
    public int centis = 0, seconds = 0, minutes = 0,hours;
    /**
     * Countdown length in ms. onCreate loads it from "time_countdown", and onCountdownTimeChanged
     * replaces it.
     */
    public long countdownTime = 0L;
    /**
     * running is set true only inside tickRunnable. It stays false from the moment a start posts
     * the runnable until that first pass runs, and every stop path tests it before removing
     * callbacks.
     */
    public boolean running = false;
    /**
     * Decides whether tickRunnable reposts itself. Every stop clears it together with
     * removeCallbacks, so a pass already running does not queue another.
     */
    public boolean ticking = true;
    /**
     * Created with no looper argument, the Handler uses the looper of the thread that builds the
     * activity, so ticks run on the UI thread and may touch views directly.
     */
    public final Handler handler = new Handler();
    public Vibrator vibrator;
    /**
     * startTime is the wall-clock ms at which the current run began, and pausedOffset is the total
     * carried over from earlier runs. totalElapsed is pausedOffset plus sessionElapsed. Pausing
     * copies totalElapsed into pausedOffset so the next start continues from it.
     */
    public long startTime = 0L, sessionElapsed = 0L, pausedOffset = 0L, totalElapsed = 0L;
    public MediaPlayer mediaPlayer;
    /**
     * lapIndex picks the next lap row, 0 to 5. The last* fields cache what updateDisplay last
     * drew, and setting them to -1 forces a full redraw. They start at 0, so a pair whose value is
     * still 0 is not drawn until something forces it.
     */
    public int lapIndex = 0, lastMinutes, lastSeconds, lastCenti,lastHours;
    /**
     * Stops startAlarm from running twice for one countdown end. Releasing play or lap clears it,
     * so the next countdown end can ring again.
     */
    public boolean  alarmActive = false;
    // Recomputes the displayed time on every pass and reposts itself while ticking
    public final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // Elapsed time is always wall clock minus startTime plus the saved offset, so it stays
            // correct however late each pass runs.
            sessionElapsed = System.currentTimeMillis() - startTime;
            totalElapsed = pausedOffset + sessionElapsed;

            if (countdownMode) {
                // Example: countdownTime 90,500 and totalElapsed 30,000 give remaining 60,500,
                // totalSeconds 60 and totalMinutes 1, so the display reads 00:01:00.50.
                long remaining = countdownTime - totalElapsed;
                long totalSeconds = remaining / 1000;
                int totalMinutes = (int) (totalSeconds / 60);
                hours   = totalMinutes / 60;
                minutes = totalMinutes%60;
                seconds = (int) totalSeconds % 60;
                centis = (int) (remaining % 1000) / 10;
                // Zeroing the fields before updateDisplay makes the final frame read 00:00:00.00.
                // ticking false ends the reposting. pausedOffset 0 makes the next start run the
                // full countdownTime again.
                if (remaining <= 200) {  // kiểm tra sớm 200ms
                    ticking = false;
                    hours=0;
                    minutes = 0;
                    seconds = 0;
                    centis = 0;
                    startAlarm();
                    runIcon.setImageDrawable(null);
                    pausedOffset = 0;
                    running = false;
                }
            } else {
                // Example: totalElapsed 3,725,430 ms is 3,725 s, or 62 min, so hours 1, minutes 2,
                // seconds 5 and centis 43, shown as 01:02:05.43.
                hours = (int) (totalElapsed / 1000 / 60) / 60;
                minutes = (int) (totalElapsed / 1000/60)%60;
                seconds = (int) (totalElapsed / 1000)%60;
                centis = (int) (totalElapsed % 1000) / 10;
            }


            updateDisplay();

            // A zero delay reposts at once, so passes run as often as the UI loop allows.
            // updateDisplay's cache keeps image changes down to the pairs that actually changed.
            if (ticking) {
                handler.postDelayed(this, 0);
                running = true;
            }
        }
    };

    /**
     * Press stops any blink or ringing, tints the button and gives feedback; release removes the
     * tint and opens the countdown dialog. Returning true keeps the later events of the gesture,
     * including ACTION_UP, coming to this listener.
     */
    private boolean onCountdownTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                stopBlinking();
                countdownButton.setColorFilter(ContextCompat.getColor(this, R.color.colorTintBT));
                playFeedback();
                break;
            case MotionEvent.ACTION_UP:
                countdownButton.setColorFilter(null);
                CountdownDialog timerBottomSheet = new CountdownDialog();
                timerBottomSheet.show(getSupportFragmentManager(), fragmentTag);
                break;
        }
        return true;
    }


    /**
     * Press marks the alarm exit in preferences and gives feedback. Release stops the clock and
     * leaves for MainActivity.
     */
    private boolean onAlarmTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                stopBlinking();
                // onCreate sets this flag back to false when the screen is opened with a
                // "stopwhat" or "Timer" extra.
                PreferenceStore.getInstance(BamGioActivity.this).putBoolean("alarm_stopwhat", true);
                alarmButton.setColorFilter(ContextCompat.getColor(this, R.color.colorTintBT));
                playFeedback();

                break;
            case MotionEvent.ACTION_UP:
                if (running) {
                    ticking = false;
                    handler.removeCallbacks(tickRunnable);
                    running = false;
                }
                alarmButton.setColorFilter(null);

                // If a MainActivity already exists in the task, CLEAR_TOP with SINGLE_TOP removes
                // the activities above it and hands it this intent instead of creating another.
                // finish then removes this screen.
                Intent intent = new Intent(BamGioActivity.this, MainActivity.class);
                intent.putExtra("rating", true);
                intent.addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP
                );
                startActivity(intent);
                finish();
                break;
        }
        return true;
    }



    /**
     * All the work happens on press; release only removes the tint.
     */
    private boolean onClearTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                stopBlinking();
                clearButton.setColorFilter(ContextCompat.getColor(this, R.color.colorTintBT));
                if (running) {
                    ticking = false;
                    handler.removeCallbacks(tickRunnable);
                    running = false;
                }
                // In countdown mode the display returns to the full countdownTime. Otherwise
                // hours, centis, seconds and minutes go to zero.
                if (countdownMode) {
                    setTimeFromMillis(countdownTime);
                } else {
                    hours = centis = seconds = minutes = 0;
                    updateDisplay();
                }
                // With pausedOffset at 0, the next start counts from zero in stopwatch mode, or
                // runs the full countdownTime in countdown mode.
                pausedOffset = 0L;
                // Recorded laps are hidden and numbering restarts, so the next lap goes into row
                // 1.
                hideLapRows();
                lapIndex = 0;
                runIcon.setImageResource(0);
                playFeedback();
                break;
            case MotionEvent.ACTION_UP:
                clearButton.setColorFilter(null);
                break;
        }
        return true;
    }

    /**
     * A lap while stopped also starts the clock, continuing from pausedOffset without resetting
     * it. The lap is recorded right away, so it holds the field values from before the first tick.
     */
    private boolean onLapTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                stopBlinking();
                lapButton.setColorFilter(ContextCompat.getColor(this, R.color.colorTintBT));
                if (!running) {
                    ticking = true;
                    startTime = System.currentTimeMillis();
                    handler.postDelayed(tickRunnable, 0);
                    runIcon.setImageResource(R.drawable.icon_run);
                }
                // After six laps showLapRow has wrapped lapIndex to 0, so the seventh lap hides
                // rows 2–6 and rewrites row 1.
                if (lapIndex == 0) hideLapRows();
                showLapRow();
                break;
            case MotionEvent.ACTION_UP:
                // Releasing lap clears alarmActive, which lets a later countdown end ring again.
                alarmActive = false;
                lapButton.setColorFilter(null);
                break;
        }
        return true;
    }

    /**
     * Press toggles between start and pause; release clears the tint and alarmActive.
     */
    private boolean onPlayTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                stopBlinking();
                playButton.setColorFilter(ContextCompat.getColor(this, R.color.colorTintBT));
                if (!running) {
                    ticking = true;
                    // startTime is reset on each start, while pausedOffset is kept, so the time
                    // already counted is carried forward.
                    startTime = System.currentTimeMillis();
                    handler.postDelayed(tickRunnable, 0);
                    runIcon.setImageResource(R.drawable.icon_run);
                } else {
                    ticking = false;
                    // Example: pausing at totalElapsed 12,340 stores 12,340, and resuming 5 s
                    // later gives 17,340 as soon as the clock ticks again.
                    pausedOffset = totalElapsed;
                    handler.removeCallbacks(tickRunnable);
                    running = false;
                    runIcon.setImageDrawable(null);
                }
                playFeedback();
                break;
            case MotionEvent.ACTION_UP:
                alarmActive = false;
                playButton.setColorFilter(null);
                break;
        }
        return true;
    }

    /**
     * Must run after setContentView and before any method that uses the view fields. It also sets
     * the images of the five buttons.
     */
    public final void bindViews() {
        runIcon = findViewById(R.id.imageViewRun);
        clockIconView=findViewById(R.id.imageViewDongHoCat);
        countdownButton=findViewById(R.id.imageViewDemNguoc);
        stopwhatView=findViewById(R.id.imageViewBamGio);
        colonDot1View = findViewById(R.id.imageViewHaiCham1);
        colonDot2View = findViewById(R.id.imageViewHaiCham2);
        colonDot3View = findViewById(R.id.imageViewHaiCham3);
        lapRow1 = findViewById(R.id.lineLap1);
        lapRow2 = findViewById(R.id.lineLap2);
        lapRow3 = findViewById(R.id.lineLap3);
        lapRow4 = findViewById(R.id.lineLap4);
        lapRow5 = findViewById(R.id.lineLap5);
        lapRow6 = findViewById(R.id.lineLap6);
        centiTensView = findViewById(R.id.imageViewMiNiGiayHangTramBG);

        clearButton = findViewById(R.id.imageViewClearBG);
        playButton = findViewById(R.id.imageViewPlayBG);
        lapButton = findViewById(R.id.imageViewLapBG);

        hoursTensView = findViewById(R.id.imageViewGioChucBG);
        hoursOnesView = findViewById(R.id.imageViewGioDonViBG);
        minuteTensView = findViewById(R.id.imageViewPhutChucBG);
        minuteOnesView = findViewById(R.id.imageViewPhutDonViBG);
        secondTensView = findViewById(R.id.imageViewGiayHangChucBG);
        secondOnesView = findViewById(R.id.imageViewGiayDonViBG);
        centiOnesView = findViewById(R.id.imageViewMiNiGiayChucBG);

        alarmButton = findViewById(R.id.imageViewSwichtAlarmBG);
        adFrame = findViewById(R.id.View_ADS);

        alarmButton.setImageResource(R.drawable.nut_alarm);
        countdownButton.setImageResource(R.drawable.nut_dem_nguoc);
        clearButton.setImageResource(R.drawable.nut_clear);
        lapButton.setImageResource(R.drawable.nut_lay_gio);
        playButton.setImageResource(R.drawable.nut_play_stop);

    }

    /**
     * Called on every button press and on destroy. It clears the colon blink only when one is
     * active, but always asks stopCountdownService to stop the ringing service, which acts only
     * when the service flag says it is running.
     */
    public final void stopBlinking() {
        if (blinking) {
            blinking = false;
            colonDot1View.clearAnimation();
            colonDot2View.clearAnimation();
            colonDot3View.clearAnimation();
        }
        stopCountdownService();
    }

    /**
     * AlarmManager.cancel matches only a PendingIntent built with the same action, component and
     * request code, so the action, receiver class and code 17 here must match those used when the
     * broadcast was scheduled.
     */
    public final void cancelStopwatchAlarm() {
        Intent intent = new Intent("com.cytatia.app.alarm.START_STOPWATCH");
        intent.setClass(this, StopWatchBroadcastReceiver.class);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 17, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }

    }

    public final void hideLapRows() {
        lapRow1.setVisibility(View.GONE);
        lapRow2.setVisibility(View.GONE);
        lapRow3.setVisibility(View.GONE);
        lapRow4.setVisibility(View.GONE);
        lapRow5.setVisibility(View.GONE);
        lapRow6.setVisibility(View.GONE);
    }

    /**
     * Each button gets its own handler, and each handler splits its work between ACTION_DOWN and
     * ACTION_UP.
     */
    public final void setTouchListeners() {
        countdownButton.setOnTouchListener((v, e) -> onCountdownTouch(v, e));
        alarmButton.setOnTouchListener((v, e) -> onAlarmTouch(v, e));
        clearButton.setOnTouchListener((v, e) -> onClearTouch(v, e));
        lapButton.setOnTouchListener((v, e) -> onLapTouch(v, e));
        playButton.setOnTouchListener((v, e) -> onPlayTouch(v, e));
    }

    // Writes the current time into the next of six lap rows, cycling back to the first
    public final void showLapRow() {
        // Each value is split into tens and ones for its two images. Example: 01:02:05.43 gives
        // 0,1 / 0,2 / 0,5 / 4,3. An hours value of 100 or more gives a tens digit above 9, which
        // setLapDigit leaves undrawn.
        int hours    = this.hours;
        int hoursTensVal = hours   / 10;
        int hoursOnesVal = hours   % 10;

        int minutes    = this.minutes;
        int minutesTensVal = minutes   / 10;
        int minutesOnesVal = minutes   % 10;

        int seconds    = this.seconds;
        int secondsTensVal = seconds   / 10;
        int secondsOnesVal  = seconds   % 10;

        int centis    = this.centis;
        int centisTensVal = centis   / 10;
        int centisOnesVal  = centis   % 10;


        // Each case looks up the eight digit views of its own row by id on every call, instead of
        // using cached fields.
        switch (lapIndex) {
            case 0:
                lapIndex++;
                lapRow1.setVisibility(View.VISIBLE);
                ImageView imageViewGioChucLap1 = findViewById(R.id.imageViewGioChucLap1);
                ImageView imageViewGioDonViLap1 = findViewById(R.id.imageViewGioDonViLap1);
                ImageView imageViewPhutChucLap1 = findViewById(R.id.imageViewPhutChucLap1);
                ImageView imageViewPhutDonViLap1 = findViewById(R.id.imageViewPhutDonViLap1);
                ImageView imageViewGiayChucLap1 = findViewById(R.id.imageViewGiayChucLap1);
                ImageView imageViewGiayDonViLap1 = findViewById(R.id.imageViewGiayDonViLap1);
                ImageView imageViewMiNiGiayTramLap1 = findViewById(R.id.imageViewMiNiGiayTramLap1);
                ImageView imageViewMiNiGiayChucLap1= findViewById(R.id.imageViewMiNiGiayChucLap1);
                setLapDigit(imageViewGioChucLap1,hoursTensVal);
                setLapDigit(imageViewGioDonViLap1,hoursOnesVal);
                setLapDigit(imageViewPhutChucLap1,minutesTensVal);
                setLapDigit(imageViewPhutDonViLap1,minutesOnesVal);
                setLapDigit(imageViewGiayChucLap1,secondsTensVal);
                setLapDigit(imageViewGiayDonViLap1,secondsOnesVal);
                setLapDigit(imageViewMiNiGiayTramLap1,centisTensVal);
                setLapDigit(imageViewMiNiGiayChucLap1,centisOnesVal);

                break;
            case 1:
                lapIndex++;
                lapRow2.setVisibility(View.VISIBLE);
                ImageView imageViewGioChucLap2 = findViewById(R.id.imageViewGioChucLap2);
                ImageView imageViewGioDonViLap2 = findViewById(R.id.imageViewGioDonViLap2);
                ImageView imageViewPhutChucLap2 = findViewById(R.id.imageViewPhutChucLap2);
                ImageView imageViewPhutDonViLap2 = findViewById(R.id.imageViewPhutDonViLap2);
                ImageView imageViewGiayChucLap2 = findViewById(R.id.imageViewGiayChucLap2);
                ImageView imageViewGiayDonViLap2 = findViewById(R.id.imageViewGiayDonViLap2);
                ImageView imageViewMiNiGiayTramLap2 = findViewById(R.id.imageViewMiNiGiayTramLap2);
                ImageView imageViewMiNiGiayChucLap2= findViewById(R.id.imageViewMiNiGiayChucLap2);
                setLapDigit(imageViewGioChucLap2,hoursTensVal);
                setLapDigit(imageViewGioDonViLap2,hoursOnesVal);
                setLapDigit(imageViewPhutChucLap2,minutesTensVal);
                setLapDigit(imageViewPhutDonViLap2,minutesOnesVal);
                setLapDigit(imageViewGiayChucLap2,secondsTensVal);
                setLapDigit(imageViewGiayDonViLap2,secondsOnesVal);
                setLapDigit(imageViewMiNiGiayTramLap2,centisTensVal);
                setLapDigit(imageViewMiNiGiayChucLap2,centisOnesVal);
                break;
            case 2:
                lapIndex++;
                lapRow3.setVisibility(View.VISIBLE);
                ImageView imageViewGioChucLap3 = findViewById(R.id.imageViewGioChucLap3);
                ImageView imageViewGioDonViLap3 = findViewById(R.id.imageViewGioDonViLap3);
                ImageView imageViewPhutChucLap3 = findViewById(R.id.imageViewPhutChucLap3);
                ImageView imageViewPhutDonViLap3 = findViewById(R.id.imageViewPhutDonViLap3);
                ImageView imageViewGiayChucLap3 = findViewById(R.id.imageViewGiayChucLap3);
                ImageView imageViewGiayDonViLap3 = findViewById(R.id.imageViewGiayDonViLap3);
                ImageView imageViewMiNiGiayTramLap3 = findViewById(R.id.imageViewMiNiGiayTramLap3);
                ImageView imageViewMiNiGiayChucLap3= findViewById(R.id.imageViewMiNiGiayChucLap3);
                setLapDigit(imageViewGioChucLap3,hoursTensVal);
                setLapDigit(imageViewGioDonViLap3,hoursOnesVal);
                setLapDigit(imageViewPhutChucLap3,minutesTensVal);
                setLapDigit(imageViewPhutDonViLap3,minutesOnesVal);
                setLapDigit(imageViewGiayChucLap3,secondsTensVal);
                setLapDigit(imageViewGiayDonViLap3,secondsOnesVal);
                setLapDigit(imageViewMiNiGiayTramLap3,centisTensVal);
                setLapDigit(imageViewMiNiGiayChucLap3,centisOnesVal);
                break;
            case 3:
                lapIndex++;
                lapRow4.setVisibility(View.VISIBLE);
                ImageView imageViewGioChucLap4 = findViewById(R.id.imageViewGioChucLap4);
                ImageView imageViewGioDonViLap4 = findViewById(R.id.imageViewGioDonViLap4);
                ImageView imageViewPhutChucLap4 = findViewById(R.id.imageViewPhutChucLap4);
                ImageView imageViewPhutDonViLap4 = findViewById(R.id.imageViewPhutDonViLap4);
                ImageView imageViewGiayChucLap4 = findViewById(R.id.imageViewGiayChucLap4);
                ImageView imageViewGiayDonViLap4 = findViewById(R.id.imageViewGiayDonViLap4);
                ImageView imageViewMiNiGiayTramLap4 = findViewById(R.id.imageViewMiNiGiayTramLap4);
                ImageView imageViewMiNiGiayChucLap4= findViewById(R.id.imageViewMiNiGiayChucLap4);
                setLapDigit(imageViewGioChucLap4,hoursTensVal);
                setLapDigit(imageViewGioDonViLap4,hoursOnesVal);
                setLapDigit(imageViewPhutChucLap4,minutesTensVal);
                setLapDigit(imageViewPhutDonViLap4,minutesOnesVal);
                setLapDigit(imageViewGiayChucLap4,secondsTensVal);
                setLapDigit(imageViewGiayDonViLap4,secondsOnesVal);
                setLapDigit(imageViewMiNiGiayTramLap4,centisTensVal);
                setLapDigit(imageViewMiNiGiayChucLap4,centisOnesVal);
                break;
            case 4:
                lapIndex++;
                lapRow5.setVisibility(View.VISIBLE);
                ImageView imageViewGioChucLap5 = findViewById(R.id.imageViewGioChucLap5);
                ImageView imageViewGioDonViLap5 = findViewById(R.id.imageViewGioDonViLap5);
                ImageView imageViewPhutChucLap5 = findViewById(R.id.imageViewPhutChucLap5);
                ImageView imageViewPhutDonViLap5 = findViewById(R.id.imageViewPhutDonViLap5);
                ImageView imageViewGiayChucLap5 = findViewById(R.id.imageViewGiayChucLap5);
                ImageView imageViewGiayDonViLap5 = findViewById(R.id.imageViewGiayDonViLap5);
                ImageView imageViewMiNiGiayTramLap5 = findViewById(R.id.imageViewMiNiGiayTramLap5);
                ImageView imageViewMiNiGiayChucLap5= findViewById(R.id.imageViewMiNiGiayChucLap5);
                setLapDigit(imageViewGioChucLap5,hoursTensVal);
                setLapDigit(imageViewGioDonViLap5,hoursOnesVal);
                setLapDigit(imageViewPhutChucLap5,minutesTensVal);
                setLapDigit(imageViewPhutDonViLap5,minutesOnesVal);
                setLapDigit(imageViewGiayChucLap5,secondsTensVal);
                setLapDigit(imageViewGiayDonViLap5,secondsOnesVal);
                setLapDigit(imageViewMiNiGiayTramLap5,centisTensVal);
                setLapDigit(imageViewMiNiGiayChucLap5,centisOnesVal);
                break;
            case 5:
                // Row 6 wraps lapIndex back to 0 instead of incrementing it, so laps cycle through
                // the six rows.
                lapIndex = 0;
                lapRow6.setVisibility(View.VISIBLE);
                ImageView imageViewGioChucLap6 = findViewById(R.id.imageViewGioChucLap6);
                ImageView imageViewGioDonViLap6 = findViewById(R.id.imageViewGioDonViLap6);
                ImageView imageViewPhutChucLap6 = findViewById(R.id.imageViewPhutChucLap6);
                ImageView imageViewPhutDonViLap6 = findViewById(R.id.imageViewPhutDonViLap6);
                ImageView imageViewGiayChucLap6 = findViewById(R.id.imageViewGiayChucLap6);
                ImageView imageViewGiayDonViLap6 = findViewById(R.id.imageViewGiayDonViLap6);
                ImageView imageViewMiNiGiayTramLap6 = findViewById(R.id.imageViewMiNiGiayTramLap6);
                ImageView imageViewMiNiGiayChucLap6= findViewById(R.id.imageViewMiNiGiayChucLap6);
                setLapDigit(imageViewGioChucLap6,hoursTensVal);
                setLapDigit(imageViewGioDonViLap6,hoursOnesVal);
                setLapDigit(imageViewPhutChucLap6,minutesTensVal);
                setLapDigit(imageViewPhutDonViLap6,minutesOnesVal);
                setLapDigit(imageViewGiayChucLap6,secondsTensVal);
                setLapDigit(imageViewGiayDonViLap6,secondsOnesVal);
                setLapDigit(imageViewMiNiGiayTramLap6,centisTensVal);
                setLapDigit(imageViewMiNiGiayChucLap6,centisOnesVal);
                break;
        }

        // The lap's sound and vibration come from here, not from onLapTouch.
        playFeedback();
    }

    /**
     * Draws temperature, wind and humidity as digit images and spins the wind icon at a rate set
     * by wind speed. The input temperature is in Celsius and is converted here when Fahrenheit is
     * selected.
     */
    public final void updateWeatherViews(int temperature, float windSpeed, int humidity) {
        ImageView degreeSymbol = findViewById(R.id.imageViewiconDoCDoFG);
        ImageView minusSign = findViewById(R.id.imageViewDauAmG);
        ImageView tempTensView = findViewById(R.id.imageViewNhietDoHangChucG);
        ImageView tempOnesView = findViewById(R.id.imageViewNhietDoDonViG);

        ImageView windUnit = findViewById(R.id.imageIconKmWind);
        ImageView windHundredsView = findViewById(R.id.imageViewWindHangTram);
        ImageView windTensView = findViewById(R.id.imageViewWindHangChuc);
        ImageView windOnesView = findViewById(R.id.imageViewWindDonVi);

        ImageView humHundreds = findViewById(R.id.imageViewHumidityHangTram);
        ImageView humOnes = findViewById(R.id.imageViewHumidityDonVi);
        ImageView humTens = findViewById(R.id.imageViewHumidityHangChuc);

        ImageView windImage = findViewById(R.id.imageViewWind);

        // 3.6 and 2.236936 are the factors from m/s to km/h and from m/s to mph, so windSpeed is
        // taken as m/s. Example: 5 m/s gives 18 km/h or 11 mph after truncation.
        int windSpeedKmH = (int) (windSpeed * 3.6);
        int convertedWind = 0;

        if (!celsius) {
            degreeSymbol.setImageResource(R.drawable.icon_do_f_game);
        }

        // Values 1–3 of "don_vi_wind" fix the wind unit. 0 uses the unit named by the localized
        // km_wind string. Any other value leaves convertedWind at 0 and the unit icon unchanged.
        int unit = PreferenceStore.getInstance(BamGioActivity.this).getInt("don_vi_wind",0);
        switch (unit) {
            case 0:
                // "km" selects km/h and "ms" selects m/s; any other string falls through to mph.
                if (getString(R.string.km_wind).equals("km")) {
                    windUnit.setImageResource(R.drawable.ic_km_game);
                    convertedWind = windSpeedKmH;
                } else if (getString(R.string.km_wind).equals("ms")) {
                    windUnit.setImageResource(R.drawable.ic_m_s_game);
                    convertedWind = (int) windSpeed;
                } else {
                    windUnit.setImageResource(R.drawable.ic_mph_game);
                    convertedWind = (int) (windSpeed * 2.236936);
                }
                break;
            case 1:
                windUnit.setImageResource(R.drawable.ic_km_game);
                convertedWind = windSpeedKmH;
                break;
            case 2:
                windUnit.setImageResource(R.drawable.ic_m_s_game);
                convertedWind = (int) windSpeed;
                break;
            case 3:
                windUnit.setImageResource(R.drawable.ic_mph_game);
                convertedWind = (int) (windSpeed * 2.236936);
                break;
        }

        // No digits are drawn when the Celsius input is 95 or higher. loadPreferences passes 100
        // when no temperature is stored, so wind and humidity digits are skipped too, while the
        // unit icon and wind animation are still set.
        if (temperature < 95) {
            if (!celsius) {
                // The cast truncates toward zero: 30 °C gives 86, -1 °C gives 30 (from 30.2), and
                // -20 °C gives -4.
                temperature = (int) (temperature * 1.8 + 32);
            }

            // A one-digit negative puts the minus image in the tens slot next to the digit, for
            // example -5. From -10 down, the minus gets its own view and two digits follow.
            if (temperature < 0) {
                temperature = Math.abs(temperature);
                if (temperature < 10) {
                    minusSign.setImageDrawable(null);
                    tempTensView.setImageResource(R.drawable.dau_am_stw);
                    setWeatherDigit(tempOnesView, temperature);
                } else {
                    minusSign.setImageResource(R.drawable.dau_am_stw);
                    setTwoWeatherDigits(tempTensView, tempOnesView, temperature);
                }
            } else {
                minusSign.setImageDrawable(null);
                if (temperature < 10) {
                    tempTensView.setImageDrawable(null);
                    setWeatherDigit(tempOnesView, temperature);
                } else if (temperature < 100) {
                    setTwoWeatherDigits(tempTensView, tempOnesView, temperature);
                } else {
                    // Only Fahrenheit values reach this branch, for example 40 °C gives 104. The
                    // minus-sign view serves as the hundreds digit.
                    setThreeWeatherDigits(minusSign, tempTensView, tempOnesView, temperature);
                }
            }

            // Leading zeros are blanked. Example: 7 shows only the ones image, 18 shows two
            // digits, and 120 fills the hundreds view as well.
            if (convertedWind < 100) {
                windHundredsView.setImageDrawable(null);
                if (convertedWind < 10) {
                    windTensView.setImageDrawable(null);
                    setWeatherDigit(windOnesView, convertedWind);
                } else {
                    setTwoWeatherDigits(windTensView, windOnesView, convertedWind);
                }
            } else {
                setThreeWeatherDigits(windHundredsView, windTensView, windOnesView, convertedWind);
            }

            // Same layout as wind: blank hundreds below 100, blank tens below 10.
            if (humidity < 100) {
                humHundreds.setImageDrawable(null);
                if (humidity < 10) {
                    humTens.setImageDrawable(null);
                    setWeatherDigit(humOnes, humidity);
                } else {
                    setTwoWeatherDigits(humTens, humOnes, humidity);
                }
            } else {
                setThreeWeatherDigits(humHundreds, humTens, humOnes, humidity);
            }
        }

        if (windSpeedKmH > 0) {
            // One full turn takes 2,600 ms minus 100 ms per km/h, with a floor of 50 ms. Example:
            // 10 km/h gives 1,600 ms, and 26 km/h or more gives 50 ms. The speed is always taken
            // in km/h, whatever unit is displayed. At zero wind no animation is started and any
            // running one is stopped.
            int duration = Math.max(50, 2600 - windSpeedKmH * 100);
            RotateAnimation rotate = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(duration);
            rotate.setInterpolator(new LinearInterpolator());
            rotate.setFillAfter(true);
            rotate.setRepeatCount(Animation.INFINITE);
            windImage.startAnimation(rotate);
        } else windImage.clearAnimation();
    }


    /**
     * Resets the draw cache to -1 so that all four pairs are redrawn, then splits millis the same
     * way the countdown tick does. Example: 90,500 gives 00:01:30.50.
     */
    public final void setTimeFromMillis(long millis) {
        lastMinutes = -1;
        lastSeconds = -1;
        lastCenti = -1;
        lastHours=-1;
        long totalSeconds = millis / 1000;
        int totalMinutes = (int) (totalSeconds / 60);
        hours = totalMinutes/ 60;
        minutes = totalMinutes%60;
        seconds = (int) totalSeconds % 60;
        centis = (int) (millis % 1000) / 10;
        updateDisplay();
    }

    /**
     * Maps 0–9 to the lap digit images. Any other value matches no case and leaves the view
     * unchanged.
     */
    public final void setLapDigit(ImageView view, int num) {
        switch (num) {
            case 0: view.setImageResource(R.drawable.ic_number_medium_lap_0); break;
            case 1: view.setImageResource(R.drawable.ic_number_medium_lap_1); break;
            case 2: view.setImageResource(R.drawable.ic_number_medium_lap_2); break;
            case 3: view.setImageResource(R.drawable.ic_number_medium_lap_3); break;
            case 4: view.setImageResource(R.drawable.ic_number_medium_lap_4); break;
            case 5: view.setImageResource(R.drawable.ic_number_medium_lap_5); break;
            case 6: view.setImageResource(R.drawable.ic_number_medium_lap_6); break;
            case 7: view.setImageResource(R.drawable.ic_number_medium_lap_7); break;
            case 8: view.setImageResource(R.drawable.ic_number_medium_lap_8); break;
            case 9: view.setImageResource(R.drawable.ic_number_medium_lap_9); break;
        }
    }

    /**
     * Same mapping as setLapDigit but with the large main-display images; values outside 0–9 leave
     * the view unchanged.
     */
    public final void setStopwatchDigit(ImageView view, int num) {
        switch (num) {
            case 0: view.setImageResource(R.drawable.ic_number_stw_0); break;
            case 1: view.setImageResource(R.drawable.ic_number_stw_1); break;
            case 2: view.setImageResource(R.drawable.ic_number_stw_2); break;
            case 3: view.setImageResource(R.drawable.ic_number_stw_3); break;
            case 4: view.setImageResource(R.drawable.ic_number_stw_4); break;
            case 5: view.setImageResource(R.drawable.ic_number_stw_5); break;
            case 6: view.setImageResource(R.drawable.ic_number_stw_6); break;
            case 7: view.setImageResource(R.drawable.ic_number_stw_7); break;
            case 8: view.setImageResource(R.drawable.ic_number_stw_8); break;
            case 9: view.setImageResource(R.drawable.ic_number_stw_9); break;
        }
    }

    /**
     * Picks a weather image from a code made of two digits and d or n. Some codes share one image
     * for day and night, and any code not listed falls back to the same image as 03. A null code
     * throws on the first equals call.
     */
    public final void setWeatherIcon(String icon) {
        ImageView iconView = findViewById(R.id.imageViewiconWeatherG);
        if (icon.equals("01d")) {
            iconView.setImageResource(R.drawable.weather_troi_nang_game);
        }else if(icon.equals("01n")){
            iconView.setImageResource(R.drawable.weather_troi_quang_may_sao_game);
        }else if(icon.equals("02d")){
            iconView.setImageResource(R.drawable.weather_may_nang_game);
        }else if(icon.equals("02n")){
            iconView.setImageResource(R.drawable.weather_may_toi_game);
        }else if(icon.equals("03d") || icon.equals("03n")){
            iconView.setImageResource(R.drawable.weather_it_may_game);
        }else if(icon.equals("04d") || icon.equals("04n")){
            iconView.setImageResource(R.drawable.weather_nhieu_may_game);
        }else if(icon.equals("09d") || icon.equals("09n")){
            iconView.setImageResource(R.drawable.weather_mua_lon_game);
        }else if(icon.equals("10d")){
            iconView.setImageResource(R.drawable.weather_mua_nang_game);
        }else if(icon.equals("10n")){
            iconView.setImageResource(R.drawable.weather_mua_trang_sao_game);
        }else if(icon.equals("11d") || icon.equals("11n")){
            iconView.setImageResource(R.drawable.weather_may_dong_game);
        }else if(icon.equals("13d") || icon.equals("13n")){
            iconView.setImageResource(R.drawable.weather_tuyet_game);
        }else if(icon.equals("50d") || icon.equals("50n")){
            iconView.setImageResource(R.drawable.weather_suong_mu_game);
        }else {
            iconView.setImageResource(R.drawable.weather_it_may_game);
        }
    }

    /**
     * Maps 0–9 to the weather digit images; any other value leaves the view unchanged.
     */
    public final void setWeatherDigit(ImageView view, int num) {
        switch (num) {
            case 0: view.setImageResource(R.drawable.ic_number_wt_game_0); break;
            case 1: view.setImageResource(R.drawable.ic_number_wt_game_1); break;
            case 2: view.setImageResource(R.drawable.ic_number_wt_game_2); break;
            case 3: view.setImageResource(R.drawable.ic_number_wt_game_3); break;
            case 4: view.setImageResource(R.drawable.ic_number_wt_game_4); break;
            case 5: view.setImageResource(R.drawable.ic_number_wt_game_5); break;
            case 6: view.setImageResource(R.drawable.ic_number_wt_game_6); break;
            case 7: view.setImageResource(R.drawable.ic_number_wt_game_7); break;
            case 8: view.setImageResource(R.drawable.ic_number_wt_game_8); break;
            case 9: view.setImageResource(R.drawable.ic_number_wt_game_9); break;
        }
    }

    // Only redraws the digit pairs whose value changed since the last update
    public final void updateDisplay() {

        // Each pair is compared against its cached value, so on most passes only the hundredths
        // pair is redrawn.
        if (lastCenti != centis) {
            lastCenti = centis;
            setTwoStopwatchDigits(centiTensView, centiOnesView, centis);
        }
        if (seconds != lastSeconds) {
            lastSeconds = seconds;
            setTwoStopwatchDigits(secondTensView, secondOnesView, seconds);
        }
        if (lastMinutes != minutes) {
            lastMinutes = minutes;
            setTwoStopwatchDigits(minuteTensView, minuteOnesView, minutes);
        }
        if(lastHours!=hours){
            lastHours=hours;
            setTwoStopwatchDigits(hoursTensView, hoursOnesView, hours);
        }
    }

    /**
     * Plays the button click and a 90 ms vibration, each only when its preference is on. Any
     * earlier vibration is cancelled first.
     */
    public final void playFeedback() {
        if (soundEnabled) {
            // Each press stops and releases the previous player before a new one is created.
            // MediaPlayer.create returns null on failure, hence the check before start.
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) mediaPlayer.stop();
                mediaPlayer.release();
            }
            mediaPlayer = MediaPlayer.create(this, R.raw.am_button_alarm);
            if (mediaPlayer != null) mediaPlayer.start();
        }
        // The previous vibration is cancelled and the reference cleared even when vibration is now
        // off, so a change of preference does not leave a stale Vibrator held.
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
        if (vibrateEnabled) {
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                // API 26 and above need VibrationEffect; older versions use the plain duration
                // overload.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(90, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    vibrator.vibrate(90);
                }
            }
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {

    }

    /**
     * Runs at most once per countdown end, guarded by alarmActive. It starts the colon blink and
     * asks ServiceCountdown to play the ringtone.
     */
    public final void startAlarm() {
        if (alarmActive) return;
        alarmActive = true;
        blinking = true;
        Animation blink = AnimationUtils.loadAnimation(this, R.anim.animation_blink_countdown);
        colonDot1View.startAnimation(blink);
        colonDot2View.startAnimation(blink);
        colonDot3View.startAnimation(blink);

        // From API 26, an app that may be in the background has to use startForegroundService;
        // older versions use startService.
        Intent playIntent = new Intent(this, ServiceCountdown.class);
        playIntent.putExtra("keyExtra", "action_play_ringtone");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(playIntent);
        } else {
            startService(playIntent);
        }
    }
    /**
     * Clears the service's static isRunning flag before stopping it, so repeated calls from button
     * presses, onResume and onStop stop it only once.
     */
    public final void stopCountdownService() {
        if (ServiceCountdown.isRunning) {
            ServiceCountdown.isRunning = false;
            Intent service = new Intent(this, ServiceCountdown.class);
            stopService(service);
        }
    }
    /**
     * Example: 104 gives hundreds 1, tens 0, ones 4. Values of 1000 or more give a hundreds digit
     * above 9, which is left undrawn.
     */
    public final void setThreeWeatherDigits(ImageView hundredsView, ImageView tensView, ImageView onesView, int value) {
        int hundreds = value / 100;
        int tens = value % 100 / 10;
        int ones = value % 100 % 10;
        setWeatherDigit(tensView, tens);
        setWeatherDigit(onesView, ones);
        setWeatherDigit(hundredsView, hundreds);
    }

    /**
     * Example: 7 gives 0 and 7, so the main display always shows two digits per pair.
     */
    public final void setTwoStopwatchDigits(ImageView tensView, ImageView onesView, int value) {
        int tens = value / 10;
        int ones = value % 10;
        setStopwatchDigit(tensView, tens);
        setStopwatchDigit(onesView, ones);
    }

    public final void setTwoWeatherDigits(ImageView tensView, ImageView onesView, int value) {
        int tens = value / 10;
        int ones = value % 10;
        setWeatherDigit(tensView, tens);
        setWeatherDigit(onesView, ones);
    }

    /**
     * Redraws the numbers first, then the icon. The values are drawn but not stored here.
     */
    @Override
    public void onWeatherUpdate(String iconCode, int tempCelsius, float wind, int humidity) {
        updateWeatherViews(tempCelsius, wind, humidity);
        setWeatherIcon(iconCode);
    }

    /**
     * Reads the feature switches and draws the weather from the last stored values. celsius must
     * be read before updateWeatherViews, which depends on it. With nothing stored, it draws icon
     * "03d" and no digits.
     */
    public final void loadPreferences() {
        soundEnabled = PreferenceStore.getInstance(this).getBoolean("sound", true);
        vibrateEnabled = PreferenceStore.getInstance(this).getBoolean("vibrate", true);
        countdownMode = PreferenceStore.getInstance(this).getBoolean("b_dem_nguoc", false);
        celsius = PreferenceStore.getInstance(this).getBoolean("doc_dof", true);
        updateWeatherViews(
                PreferenceStore.getInstance(this).getInt("temperature", 100),
                PreferenceStore.getInstance(this).getFloat("float_wind", 0.0f),
                PreferenceStore.getInstance(this).getInt("id_humidity", 0)
        );
        setWeatherIcon(PreferenceStore.getInstance(this).getString("weather_ic", "03d"));
    }

    /**
     * Static, so other code can check it without an instance. It is set in onCreate and cleared in
     * onDestroy, not on pause or stop.
     */
    public static boolean isActivityVisible;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen and hardware acceleration are set on the window before setContentView.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        isActivityVisible = true;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(R.layout.activity_bam_gio);

        // Lets the screen appear over the lock screen and wake the display: through activity
        // methods from API 27, through window flags before that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        // Views are bound before loadPreferences, setTimeFromMillis and setTouchListeners, which
        // all draw into them or attach to them.
        bindViews();

        loadPreferences();

        ConstraintLayout screenView = (ConstraintLayout) findViewById(R.id.screen_color);
        screenView.setBackgroundColor(PreferenceStore.getInstance(BamGioActivity.this).getInt("color_screen", ContextCompat.getColor(BamGioActivity.this, R.color.color_screen_1)));
        View background = findViewById(R.id.background);

        // Picks the matching background and ad-frame images for "launch". Values 1 and 5 give the
        // same look, and any value without a case, including the default 2, gets the default look.
        switch (PreferenceStore.getInstance(BamGioActivity.this).getInt("launch", 2)){
            case 1:
                background.setBackgroundResource(R.drawable.bg_black);
                adFrame.setBackgroundResource(R.drawable.bg_black_ad);
                break;
            default:
                background.setBackgroundResource(R.drawable.bg_go);
                adFrame.setBackgroundResource(R.drawable.bg_go_ad);
                break;
            case 3:
                background.setBackgroundResource(R.drawable.bg_pink);
                adFrame.setBackgroundResource(R.drawable.bg_pink_ad);
                break;
            case 4:
                background.setBackgroundResource(R.drawable.bg_nhom_xuoc);
                adFrame.setBackgroundResource(R.drawable.bg_nhom_xuoc_ad);
                break;
            case 5:
                background.setBackgroundResource(R.drawable.bg_black);
                adFrame.setBackgroundResource(R.drawable.bg_black_ad);
                break;
            case 6:
                background.setBackgroundResource(R.drawable.bg_go_den);
                adFrame.setBackgroundResource(R.drawable.bg_go_den_ad);
                break;
        }
        // The ad frame starts hidden after its background is set, and the banner helper is created
        // and loaded right after.
        adFrame.setVisibility(View.GONE);

        adBannerHelper = new AdBannerHelper(this);
        adBannerHelper.load();

        // countdownTime is read before the extras are checked. A "stopwhat" or "Timer" extra then
        // forces the mode and saves it, overriding the value loadPreferences read. Any other value
        // or a missing extra keeps the stored mode.
        countdownTime =PreferenceStore.getInstance(BamGioActivity.this).getLong("time_countdown",0);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String data = bundle.getString("key_extra","no");
            if ("stopwhat".equals(data)) {
                countdownMode = false;
                PreferenceStore.getInstance(BamGioActivity.this).putBoolean("b_dem_nguoc",false);
                PreferenceStore.getInstance(BamGioActivity.this).putBoolean("alarm_stopwhat",false);
            }else if ("Timer".equals(data)) {
                PreferenceStore.getInstance(BamGioActivity.this).putBoolean("b_dem_nguoc",true);
                PreferenceStore.getInstance(BamGioActivity.this).putBoolean("alarm_stopwhat",false);
                countdownMode = true;
            }
        }
        // Countdown mode shows the full countdown at once. Stopwatch mode keeps the layout digits
        // until the first tick or clear.
        if (countdownMode) {
            clockIconView.setImageResource(R.drawable.ic_countdowntimer);
            setTimeFromMillis(countdownTime);
        }else{
            stopwhatView.setImageResource(R.drawable.ic_stop_what);
        }

        setTouchListeners();
        AppStartHelper.start(this);
    }

    /**
     * Tears down in order: visibility flag, banner, blink and ringing service, vibration, media
     * player, then AlarmRegistry, before the superclass call.
     */
    @Override
    public void onDestroy() {
        isActivityVisible = false;
        if (adBannerHelper != null) adBannerHelper.destroy();
        stopBlinking();
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
        if (soundEnabled && mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        AlarmRegistry.getInstance().release();
        super.onDestroy();
    }

    /**
     * If onStop saved a running clock, restores it and restarts ticking. In every case it stops
     * the ringing service on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (PreferenceStore.getInstance(BamGioActivity.this).getBoolean("is_start_stopwatch",false)) {

            PreferenceStore.getInstance(BamGioActivity.this).putBoolean("is_start_stopwatch", false);
            // startTime becomes the saved stop time and pausedOffset the saved total, so the first
            // tick adds the time spent away. Example: 12,000 ms saved and 5,000 ms away give
            // 17,000.
            startTime = PreferenceStore.getInstance(BamGioActivity.this).getLong("time_start_countdown", 0);
            pausedOffset = PreferenceStore.getInstance(BamGioActivity.this).getLong("time_sawpbuff_countdown", 0);
            ticking = true;
            handler.postDelayed(tickRunnable, 0);
            runIcon.setImageResource(R.drawable.icon_run);
            // Cancels a pending stopwatch broadcast once the screen is back and counting again.
            cancelStopwatchAlarm();
        }
        // Runs whether or not a clock was restored, so returning to the screen always ends any
        // service started by onStop or startAlarm.
        stopCountdownService();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * A running clock is saved to preferences and stopped here, and ServiceCountdown is started
     * while the screen is away. A stopped clock only stops the service.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (running) {
            PreferenceStore.getInstance(BamGioActivity.this).putBoolean("is_start_stopwatch", true);
            // The total and the current time are saved together, so onResume can add the gap
            // between stop and return.
            PreferenceStore.getInstance(BamGioActivity.this).putLong("time_sawpbuff_countdown", totalElapsed);
            PreferenceStore.getInstance(BamGioActivity.this).putLong("time_start_countdown", System.currentTimeMillis());
            ticking = false;
            handler.removeCallbacks(tickRunnable);
            running = false;
            // This start sends no "keyExtra", unlike startAlarm, which asks for the ringtone.
            Intent playIntent = new Intent(this, ServiceCountdown.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(playIntent);
            } else {
                startService(playIntent);
            }
        } else {
            stopCountdownService();
        }
    }

    /**
     * Switches the mode icons, stops a running clock, and resets the display and pausedOffset, so
     * the new mode starts fresh: full countdownTime for countdown, zeros for stopwatch.
     */
    @Override
    public void onTimerModeChanged(boolean isCountdown) {
        if (isCountdown) {
            countdownMode = true;
            clockIconView.setImageResource(R.drawable.ic_countdowntimer);
            stopwhatView.setImageDrawable(null);
        } else {
            countdownMode = false;
            clockIconView.setImageDrawable(null);
            stopwhatView.setImageResource(R.drawable.ic_stop_what);
        }
        if (running) {
            ticking = false;
            handler.removeCallbacks(tickRunnable);
            running = false;
            runIcon.setImageResource(0);
        }
        if (countdownMode) {
            setTimeFromMillis(countdownTime);
        } else {
            hours=centis = seconds= minutes= 0;
            updateDisplay();
        }
        pausedOffset = 0L;

    }

    /**
     * In countdown mode, redraws the new length, resets pausedOffset and stops any running clock.
     * In stopwatch mode it only stores the value, which is used the next time countdown mode is
     * shown.
     */
    @Override
    public void onCountdownTimeChanged(long millis) {
        countdownTime = millis;
        if (countdownMode) {
            setTimeFromMillis(countdownTime);
            pausedOffset = 0L;
            if (running) {
                ticking = false;
                handler.removeCallbacks(tickRunnable);
                running = false;
                runIcon.setImageResource(0);
            }
        }
    }
}
