/*
 * Keeps a full-screen alarm screen up until the user enters the correct result of a random
 * arithmetic problem, while also showing a live clock, the date and the weather. onCreate reads
 * preferences and intent extras, builds the problem and then starts a one-second Timer; that timer
 * hops to the UI thread to animate the sleep face and redraw the clock. The arrow handlers edit a
 * two-, three- or four-digit answer held in digit1–digit4, and editPosition marks the digit that
 * blinks. OK runs checkAnswer, which stops AlarmServiceMusic on success, and a runnable posted one
 * second later either finishes the activity or resumes the sleep animation. Mute sends a "mute"
 * command to the same service and then locks itself for a sixty-second countdown, while a finish
 * broadcast, stopping in preview mode or an inactive alarm in onResume each close the screen.
 */
package com.cytatia.app.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.AppCompatTextView;

import com.cytatia.app.alarm.clock.pro.R;

import java.util.Calendar;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import common.AdBannerHelper;
import app.shared.data.prefs.PreferenceStore;
import common.WeatherListener;

// Màn hình chuông báo thức dạng câu đố phép toán:
// - Người dùng phải giải đúng phép tính mới tắt được chuông.
// - Hỗ trợ mute, hiển thị thời gian + thời tiết.
// - Có thể chạy ở chế độ "preview".
public class MainLamToan extends AppCompatActivity implements WeatherListener {
    /**
     * Difficulty read from the preference "lever_math_<alarmIndex>"; generateProblem builds a
     * problem for the values 0, 1 and 2.
     */
    private int level;
    private boolean previewMode = false;
    /**
     * Alarm slot 1–4 taken from the "keyExtra" intent extra; it picks which level preference is
     * read and stays 1 when no key matches.
     */
    private int alarmIndex = 1;
    private boolean vibrateEnabled;
    private boolean soundEnabled = false;
    /**
     * Cleared while the mute countdown runs, so further mute taps neither restart the countdown
     * nor resend the command until onFinish sets it again.
     */
    private boolean muteEnabled = true;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity; here it
     * only delays retryRunnable.
     */
    private Handler handler = new Handler();
    private MediaPlayer player;
    /**
     * Index 0–3 of the answer digit being edited, counted from the left, so 0 is answerDigit1,
     * which checkAnswer treats as the most significant digit.
     */
    private int editPosition = 0;
    /**
     * Frame counter 0–6 of the sleep animation, advanced once per timer tick and only while awake
     * is true.
     */
    private int sleepStep;
    private AppCompatTextView amHourText, pmHourText;
    /**
     * Correct result of the generated problem; whether it is below 100, below 1000 or larger
     * decides how many answer digits are used everywhere.
     */
    private int answer = 0;
    /**
     * Digits the user has entered, each kept inside 0–9 by the wrap-around in the arrow handlers;
     * digit1 is the leftmost.
     */
    private int digit1 = 0, digit2 = 0, digit3 = 0, digit4 = 0;
    /**
     * Set when the puzzle is solved or the screen is being closed by another path; resumeOrFinish
     * reads it to choose between finishing and resuming.
     */
    boolean solved = false;
    /**
     * True while the timer animates the sleep face; false while the greeting or the sad face is
     * showing, so the timer leaves that image alone.
     */
    boolean awake = true;
    private Timer sadFaceTimer;
    private TimerTask sadFaceTask;

    private ImageView speakerIcon, upArrow, downArrow, sadFace, muteIcon, rightArrow, okButton;
    private ImageView hourTens, hourOnes, minuteTens, minuteOnes, secondTens, secondOnes;
    private ImageView cell10, answerDigit1, answerDigit2, answerDigit3, answerDigit4;
    /**
     * Minute last drawn by updateClock; onResume stores -1 so the next call redraws hours and
     * minutes as well.
     */
    private int lastMinute;
    /**
     * Wind unit after resolution: 1 is km/h, 2 is m/s and 3 is mph, fixed on the first call to
     * updateWeatherValues.
     */
    private int windDonVi;
    /**
     * iconsInitialized limits the static weather icons and the wind-unit choice to the first
     * updateWeatherValues call.
     */
    private boolean celsius, use24Hour, iconsInitialized;
    private CountDownTimer muteCountdown;
    /**
     * Speaker stage drawn on the next countdown tick, counting down from 8.
     */
    private int muteTicks;
    private AdBannerHelper adHelper;
    private FrameLayout adLayout;
    /**
     * Date layout preference: "ko" and "usa" select special orders, and any other value gives day,
     * month, year.
     */
    private String dateFormat;

    // Nhận broadcast "finish.Activity.Alarm" -> đóng màn này.
    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "finish.Activity.Alarm".equals(intent.getAction())) {
                // Setting solved first means a retryRunnable still waiting in the handler takes
                // the finish branch instead of restarting the sleep animation.
                solved = true;
                clearBlink(editPosition);
                finish();
            }
        }
    };

    // Bind các view cần dùng từ layout
    private void bindViews() {
        amHourText = findViewById(R.id.textViewAMHour);
        pmHourText = findViewById(R.id.textViewPMHour);
        sadFace = findViewById(R.id.imageMatBuon);
        cell10 = findViewById(R.id.imageViewToan10);
        answerDigit1 = findViewById(R.id.imageViewToan12);
        answerDigit2 = findViewById(R.id.imageViewToan13);
        answerDigit3 = findViewById(R.id.imageViewToan14);
        answerDigit4 = findViewById(R.id.imageViewToan15);
        speakerIcon = findViewById(R.id.imageViewiconLoaLT);
        rightArrow = findViewById(R.id.imageViewDichPhaiLT);
        okButton = findViewById(R.id.imageViewNutOk);
        upArrow = findViewById(R.id.imageViewUpLT);
        downArrow = findViewById(R.id.imageViewXuongLT);
        muteIcon = findViewById(R.id.imageViewMuteLoaLT);
        hourTens = findViewById(R.id.imageViewGioChuc);
        hourOnes = findViewById(R.id.imageViewGioDonVi);
        minuteTens = findViewById(R.id.imageViewPhutHangChuc);
        minuteOnes = findViewById(R.id.imageViewPhutDonVi);
        secondTens = findViewById(R.id.imageViewGiayHangChuc);
        secondOnes = findViewById(R.id.imageViewGiayDonVi);
        adLayout = findViewById(R.id.View_ADS);
    }

    // Khi câu đố đã giải xong: hiển thị câu chào (chào buổi sáng/chiều/tối/khuya)
    private void showGreeting() {
        AppCompatTextView greetView = findViewById(R.id.textViewGoodbye);
        // Pausing the animation keeps the timer tick from overwriting the face image while the
        // greeting is on screen.
        awake = false;
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        String msg;
        // Hours 3–12 give morning, 13–18 afternoon, 19–21 evening and 22–2 night; for example hour
        // 2 fails every range and falls to Good night.
        if (hour > 2 && hour < 13) msg = "Good morning";
        else if (hour > 12 && hour < 19) msg = "Good afternoon";
        else if (hour > 18 && hour < 22) msg = "Good evening";
        else msg = "Good night";
        greetView.setText(msg);
    }

    /**
     * Chooses a matching drawable pair for the main background and the ad strip from the "launch"
     * preference, then fills the screen_color view with the stored colour or color_screen_1; the
     * default of 2 lands in the default branch, and adLayout must already be bound.
     */
    private void bindBackground() {
        View bg = findViewById(R.id.background);
        View screenColor = findViewById(R.id.screen_color);
        int launch = PreferenceStore.getInstance(this).getInt("launch", 2);
        switch (launch) {
            // Màu nền theo lựa chọn của người dùng (pink/nhom_xuoc/go/go_den/black...)
            case 1:
                bg.setBackgroundResource(R.drawable.bg_black);
                adLayout.setBackgroundResource(R.drawable.bg_black_ad);
                break;
            case 3:
                bg.setBackgroundResource(R.drawable.bg_pink);
                adLayout.setBackgroundResource(R.drawable.bg_pink_ad);
                break;
            case 4:
                bg.setBackgroundResource(R.drawable.bg_nhom_xuoc);
                adLayout.setBackgroundResource(R.drawable.bg_nhom_xuoc_ad);
                break;
            case 5:
                // Case 5 uses the same drawables as case 1.
                bg.setBackgroundResource(R.drawable.bg_black);
                adLayout.setBackgroundResource(R.drawable.bg_black_ad);
                break;
            case 6:
                bg.setBackgroundResource(R.drawable.bg_go_den);
                adLayout.setBackgroundResource(R.drawable.bg_go_den_ad);
                break;
            default:
                bg.setBackgroundResource(R.drawable.bg_go);
                adLayout.setBackgroundResource(R.drawable.bg_go_ad);
                break;
        }
        int selectedColor;
        selectedColor = PreferenceStore.getInstance(this).getInt("color_screen",  ContextCompat.getColor(this, R.color.color_screen_1));
        screenColor.setBackgroundColor(selectedColor);
    }

    // Chỉ cài listener 1 lần, dùng onTouch để tạo hiệu ứng phản hồi khi bấm
    private void setupTouchListeners() {
        // Each handler returns true for every event, which consumes the gesture, so the view keeps
        // receiving the ACTION_UP that follows its ACTION_DOWN.
        upArrow.setOnTouchListener(this::onUpTouch);
        downArrow.setOnTouchListener(this::onDownTouch);
        muteIcon.setOnTouchListener(this::onMuteTouch);
        okButton.setOnTouchListener(this::onOkTouch);
        rightArrow.setOnTouchListener(this::onRightArrowTouch);
    }

    // Bấm Up: tăng chữ số ở vị trí đang nhấp nháy (theo editPosition đang chọn)
    private boolean onUpTouch(View v, MotionEvent e) {
        switch (e.getAction()) {
            // Press only gives feedback and stops the blink; the digit value changes on release,
            // so holding the arrow does not repeat.
            case MotionEvent.ACTION_DOWN:
                upArrow.setColorFilter(ContextCompat.getColor(this,R.color.colorTintBT));
                clearBlink(editPosition);
                playFeedback();
                break;
            case MotionEvent.ACTION_UP:
                upArrow.setColorFilter(null);
                switch (editPosition) {
                    case 0:
                        // Increments wrap from 9 back to 0, so pressing up on 9 shows 0.
                        if (++digit1 >= 10) digit1 = 0;
                        setMathDigit(answerDigit1, digit1);
                        break;
                    case 1:
                        if (++digit2 >= 10) digit2 = 0;
                        setMathDigit(answerDigit2, digit2);
                        break;
                    case 2:
                        if (++digit3 >= 10) digit3 = 0;
                        setMathDigit(answerDigit3, digit3);
                        break;
                    case 3:
                        if (++digit4 >= 10) digit4 = 0;
                        setMathDigit(answerDigit4, digit4);
                        break;
                }
                // The blink stopped on press is restarted on the same position after the new digit
                // image is drawn.
                blinkDigit(editPosition);
                break;
        }
        return true;
    }

    // Bấm Down: giảm chữ số 
    private boolean onDownTouch(View v, MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downArrow.setColorFilter(ContextCompat.getColor(this,R.color.colorTintBT));
                clearBlink(editPosition);
                playFeedback();
                break;
            case MotionEvent.ACTION_UP:
                downArrow.setColorFilter(null);
                switch (editPosition) {
                    case 0:
                        // Decrements wrap from 0 to 9, so pressing down on 0 shows 9.
                        if (--digit1 < 0) digit1 = 9;
                        setMathDigit(answerDigit1, digit1);
                        break;
                    case 1:
                        if (--digit2 < 0) digit2 = 9;
                        setMathDigit(answerDigit2, digit2);
                        break;
                    case 2:
                        if (--digit3 < 0) digit3 = 9;
                        setMathDigit(answerDigit3, digit3);
                        break;
                    case 3:
                        if (--digit4 < 0) digit4 = 9;
                        setMathDigit(answerDigit4, digit4);
                        break;
                }
                blinkDigit(editPosition);
                break;
        }
        return true;
    }

    // Bấm Mute:
    // - Gửi lệnh "mute" cho service và khóa nút trong thời gian đếm ngược.
    private boolean onMuteTouch(View v, MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                muteIcon.setColorFilter(ContextCompat.getColor(this,R.color.colorTintBT));
                playFeedback();
                break;
            case MotionEvent.ACTION_UP:
                muteIcon.setColorFilter(null);
                // Ignored while a countdown is running, so one tap sends exactly one mute command
                // per sixty-second window.
                if (muteEnabled) {
                    startMuteCountdown();
                    Intent i = new Intent(this, AlarmServiceMusic.class);
                    i.putExtra("keyExtra", "mute");
                    // From API 26 a service started while the app may be in the background must go
                    // through startForegroundService, and the service must then promote itself
                    // with startForeground.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(i);
                    } else startService(i);
                }
                break;
        }
        return true;
    }

    // Bấm OK -> kiểm tra đáp án
    private boolean onOkTouch(View v, MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                okButton.setColorFilter(ContextCompat.getColor(this,R.color.colorTintBT));
                playFeedback();
                break;
            case MotionEvent.ACTION_UP:
                okButton.setColorFilter(null);
                // checkAnswer sets awake to false on both outcomes, through showGreeting or the
                // sad-face branch, and the runnable posted one second later finishes or sets awake
                // back to true; a wrong answer therefore shows the sad face for about a second.
                checkAnswer();
                // Every OK release posts the same runnable again, so several quick taps queue
                // several calls of resumeOrFinish.
                handler.postDelayed(retryRunnable, 1000);
                break;
        }
        return true;
    }

    // Bấm mũi tên phải: đổi vị trí chữ số đang nhấp nháy trên màn hình đáp án
    private boolean onRightArrowTouch(View v, MotionEvent e) {
        // The arrow moves the edit position one digit to the left and wraps from the leftmost
        // digit back to the rightmost digit of the answer's width. With a three-digit answer the
        // order is 2, 1, 0, 2. ACTION_DOWN only plays the hide animation on the position about to
        // be selected, and editPosition itself changes on ACTION_UP, so the two switches must name
        // the same targets.
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                playFeedback();
                rightArrow.setColorFilter(ContextCompat.getColor(this,R.color.colorTintBT));
                clearBlink(editPosition);
                // The answer width is worked out from answer here with the same 100 and 1000
                // thresholds as generateProblem and checkAnswer, and all three must agree.
                if (answer < 100) {
                    if (editPosition == 0) hideDigit(1);
                    else hideDigit(0);
                } else if (answer < 1000) {
                    switch (editPosition) {
                        case 0:
                            hideDigit(2);
                            break;
                        case 1:
                            hideDigit(0);
                            break;
                        case 2:
                            hideDigit(1);
                            break;
                    }
                } else {
                    switch (editPosition) {
                        case 0:
                            hideDigit(3);
                            break;
                        case 1:
                            hideDigit(0);
                            break;
                        case 2:
                            hideDigit(1);
                            break;
                        case 3:
                            hideDigit(2);
                            break;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                rightArrow.setColorFilter(null);
                // A two-digit answer just toggles between positions 0 and 1.
                if (answer < 100) {
                    if (editPosition == 0) editPosition = 1;
                    else editPosition = 0;
                } else if (answer < 1000) {
                    switch (editPosition) {
                        case 0:
                            editPosition = 2;
                            break;
                        case 1:
                            editPosition = 0;
                            break;
                        case 2:
                            editPosition = 1;
                            break;
                    }
                } else {
                    switch (editPosition) {
                        case 0:
                            editPosition = 3;
                            break;
                        case 1:
                            editPosition = 0;
                            break;
                        case 2:
                            editPosition = 1;
                            break;
                        case 3:
                            editPosition = 2;
                            break;
                    }
                }
                blinkDigit(editPosition);
                break;
        }
        return true;
    }

    // Sau mỗi lần OK: nếu đã giải xong thì đóng, nếu chưa thì bật lại hiệu ứng ngủ
    private void resumeOrFinish() {
        // solved is also set by the finish broadcast and by the preview stop, so on those paths
        // this call ends in finish as well.
        if (solved) finish();
        else awake = true;
    }

    // Chạy 1 giây sau khi bấm OK
    private final Runnable retryRunnable = this::resumeOrFinish;

    /**
     * Values 0–3 of position select answerDigit1–4, and other values do nothing. The same mapping
     * is used by clearBlink and hideDigit.
     */
    private void blinkDigit(int position) {
        // The animation is loaded on every call, so each digit view receives its own instance.
        Animation blink = AnimationUtils.loadAnimation(this, R.anim.animation_blink);
        switch (position) {
            case 0:
                answerDigit1.startAnimation(blink);
                break;
            case 1:
                answerDigit2.startAnimation(blink);
                break;
            case 2:
                answerDigit3.startAnimation(blink);
                break;
            case 3:
                answerDigit4.startAnimation(blink);
                break;
        }
    }

    /**
     * clearAnimation removes whatever animation the view holds, so this also stops a running hide
     * animation.
     */
    private void clearBlink(int position) {
        switch (position) {
            case 0:
                answerDigit1.clearAnimation();
                break;
            case 1:
                answerDigit2.clearAnimation();
                break;
            case 2:
                answerDigit3.clearAnimation();
                break;
            case 3:
                answerDigit4.clearAnimation();
                break;
        }
    }

    /**
     * Used on ACTION_DOWN of the right arrow for the digit about to be selected; the blinkDigit
     * call on ACTION_UP then replaces this animation.
     */
    private void hideDigit(int position) {
        Animation hide = AnimationUtils.loadAnimation(this, R.anim.animation_hide);
        switch (position) {
            case 0:
                answerDigit1.startAnimation(hide);
                break;
            case 1:
                answerDigit2.startAnimation(hide);
                break;
            case 2:
                answerDigit3.startAnimation(hide);
                break;
            case 3:
                answerDigit4.startAnimation(hide);
                break;
        }
    }

    /**
     * Compares the entered digits with answer and switches to either the solved state or the
     * wrong-answer face; it does not close the screen itself.
     */
    private void checkAnswer() {
        int userAnswer = 0;
        // The number is rebuilt with the same width as answer, for example answer 145 with digits
        // 1, 4, 5 gives 100 + 40 + 5 = 145; digits beyond that width are ignored.
        if (answer < 100) userAnswer = digit1 * 10 + digit2;
        else if (answer < 1000) userAnswer = digit1 * 100 + digit2 * 10 + digit3;
        else userAnswer = digit1 * 1000 + digit2 * 100 + digit3 * 10 + digit4;

        if (answer == userAnswer) {
            solved = true;
            // Stopping AlarmServiceMusic ends the alarm, but the screen stays up showing the
            // greeting until retryRunnable finishes it.
            stopService(new Intent(this, AlarmServiceMusic.class));
            clearBlink(editPosition);
            showGreeting();
        } else {
            // Wrong answer: the entered digits are kept so the user can correct them, and the
            // sleep animation pauses behind the sad face until retryRunnable sets awake again.
            awake = false;
            sadFace.setImageResource(R.drawable.icon_mat_buon);
        }
    }

    private void startMuteCountdown() {
        muteTicks = 8;
        muteEnabled = false;
        // Sixty seconds split into 7.5-second intervals; each tick draws the current stage and
        // lowers the counter, starting from stage 8, and onFinish restores the normal speaker and
        // allows muting again.
        muteCountdown = new CountDownTimer(60000, 7500) {
            @Override
            public void onTick(long millisUntilFinished) {
                setSpeakerIcon(muteTicks);
                // If more ticks arrive than stages remain the counter goes below 1, and
                // setSpeakerIcon ignores values outside 0–8.
                muteTicks--;
            }

            @Override
            public void onFinish() {
                setSpeakerIcon(0);
                muteEnabled = true;
            }
        };
        muteCountdown.start();
    }

    private void startSleepTimer() {

        // java.util.Timer runs its tasks on its own background thread, so run() forwards tick() to
        // the UI thread, because tick changes views.
        sadFaceTimer = new Timer();
        sadFaceTask = new TimerTask() {
            private void tick() {
                // Hiệu ứng ngủ
                if (awake) {
                    // Steps 0–6 form a rise and fall, blank, sleep_3, sleep_2, sleep_1, sleep_2,
                    // sleep_3, blank, so one cycle takes seven seconds at one step per tick.
                    switch (sleepStep) {
                        case 0:
                        case 6:
                            sadFace.setImageDrawable(null);
                            break;
                        case 1:
                        case 5:
                            sadFace.setImageResource(R.drawable.ic_sleep_3);
                            break;
                        case 2:
                        case 4:
                            sadFace.setImageResource(R.drawable.ic_sleep_2);
                            break;
                        case 3:
                            sadFace.setImageResource(R.drawable.ic_sleep_1);
                            break;
                    }
                    sleepStep++;
                    if (sleepStep > 6) sleepStep = 0;
                }
                // The clock is refreshed on every tick, whether or not the animation is paused.
                updateClock();
            }

            @Override
            public void run() {
                runOnUiThread(this::tick);
            }
        };
        // First run without delay, then every 1000 ms until onDestroy cancels the timer.
        sadFaceTimer.schedule(sadFaceTask, 0, 1000);
    }

    private void updateClock() {
        Calendar calendar = Calendar.getInstance();
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);

        // Hours and minutes are redrawn only when the minute changes, while seconds are drawn on
        // every call.
        if (lastMinute != minute) {
            lastMinute = minute;

            int hour = calendar.get(Calendar.HOUR_OF_DAY);

            // Reset date at midnight
            if (hour == 0 && minute == 0) {
                updateDate();
            }


            // In 12-hour mode 13–23 become 1–11, 0 becomes 12 and 12 stays 12, with the matching
            // AM or PM label; for example 15:07 shows 03:07 with PM.
            if (!use24Hour) {
                if (hour >= 12) {
                    pmHourText.setText(getResources().getString(R.string.p_m));
                    amHourText.setText("");
                } else {
                    pmHourText.setText("");
                    amHourText.setText(getResources().getString(R.string.a_m));
                }
                if (hour > 12) hour -= 12;
                if (hour == 0) hour = 12;
            }

            // setNumberPair always draws two digits, so hour 3 appears as 0 and 3.
            setNumberPair(hourTens, hourOnes, hour);
            setNumberPair(minuteTens, minuteOnes, minute);
        }
        setSecondPair(secondTens, secondOnes, second);

    }

    private void updateDate() {
        AppCompatTextView weekday = findViewById(R.id.textViewDayinDay);
        ImageView day1, day2, month1, month2, yearThousand, yearHundred, yearTen, yearUnit;
        // For "ko" the same digit views are reassigned so the year comes first, then a dash image,
        // the month, a second dash image and the day; "usa" swaps the day and month views; any
        // other value keeps day, month, year.
        if (dateFormat.equals("ko")) {
            yearThousand = findViewById(R.id.imageViewNgayChuc);
            yearHundred = findViewById(R.id.imageViewNgayDonVi);
            yearTen = findViewById(R.id.imageViewGachNgangMot);
            yearUnit = findViewById(R.id.imageViewThangChuc);
            ImageView dash1 = findViewById(R.id.imageViewThangDonVi);
            dash1.setImageResource(R.drawable.icon_gach_ngang);

            month1 = findViewById(R.id.imageViewGachNgangHai);
            month2 = findViewById(R.id.imageViewNamHangNghin);
            ImageView dash2 = findViewById(R.id.imageViewNamHangTram);
            dash2.setImageResource(R.drawable.icon_gach_ngang);

            day1 = findViewById(R.id.imageViewNamHangChuc);
            day2 = findViewById(R.id.imageViewNamHangDonVi);

        } else if (dateFormat.equals("usa")) {
            day1 = findViewById(R.id.imageViewThangChuc);
            day2 = findViewById(R.id.imageViewThangDonVi);

            month1 = findViewById(R.id.imageViewNgayChuc);
            month2 = findViewById(R.id.imageViewNgayDonVi);

            yearThousand = findViewById(R.id.imageViewNamHangNghin);
            yearHundred = findViewById(R.id.imageViewNamHangTram);
            yearTen = findViewById(R.id.imageViewNamHangChuc);
            yearUnit = findViewById(R.id.imageViewNamHangDonVi);
        } else {
            day1 = findViewById(R.id.imageViewNgayChuc);
            day2 = findViewById(R.id.imageViewNgayDonVi);

            month1 = findViewById(R.id.imageViewThangChuc);
            month2 = findViewById(R.id.imageViewThangDonVi);

            yearThousand = findViewById(R.id.imageViewNamHangNghin);
            yearHundred = findViewById(R.id.imageViewNamHangTram);
            yearTen = findViewById(R.id.imageViewNamHangChuc);
            yearUnit = findViewById(R.id.imageViewNamHangDonVi);
        }

        Calendar cal = Calendar.getInstance();
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        int dayOfMonth = cal.get(Calendar.DATE);
        // Calendar.MONTH counts from 0, so 1 is added to get 1–12.
        int month = cal.get(Calendar.MONTH) + 1;
        int year = cal.get(Calendar.YEAR);
        setDayPair(day1, day2, dayOfMonth);
        setDayPair(month1, month2, month);
        // The year is split into four single digits, for example a year of 1234 gives 1, 2, 3 and
        // 4.
        setDayDigit(yearThousand, year / 1000);
        setDayDigit(yearHundred, year % 1000 / 100);
        setDayDigit(yearTen, year % 100 / 10);
        setDayDigit(yearUnit, year % 10);

        // Only the weekday text is set; the digit views above are redrawn by each call.
        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                weekday.setText(getResources().getString(R.string.sunday));
                break;
            case Calendar.MONDAY:
                weekday.setText(getResources().getString(R.string.monday));
                break;
            case Calendar.TUESDAY:
                weekday.setText(getResources().getString(R.string.tuesday));
                break;
            case Calendar.WEDNESDAY:
                weekday.setText(getResources().getString(R.string.wednesday));
                break;
            case Calendar.THURSDAY:
                weekday.setText(getResources().getString(R.string.thursday));
                break;
            case Calendar.FRIDAY:
                weekday.setText(getResources().getString(R.string.friday));
                break;
            case Calendar.SATURDAY:
                weekday.setText(getResources().getString(R.string.saturday));
                break;
        }
    }

    /**
     * Fresh weather from the listener redraws the same readouts that loadPreferences first filled
     * from stored values.
     */
    @Override
    public void onWeatherUpdate(String icon, int temp, float wind, int humidity) {
        updateWeatherValues(temp, wind, humidity);
        setWeatherIcon(icon);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen, shown over the lock screen and turning the screen on, so the alarm is
        // visible on a locked device; API 27 and later use the activity methods, older versions
        // the window flags.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            this.setShowWhenLocked(true);
            this.setTurnScreenOn(true);
        } else {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        setContentView(R.layout.activity_main_lam_toan);

        // Must be read before the updateDate call near the end of onCreate, which compares this
        // value.
        dateFormat = PreferenceStore.getInstance(this).getString("format_ngay_thang_nam", getResources().getString(R.string.get_ngay_thang));
        // Order matters: views are bound before loadPreferences draws the weather and sets level,
        // level must be set before generateProblem, and adLayout must exist before bindBackground
        // uses it.
        bindViews();
        loadPreferences();
        bindBackground();
        // The ad strip starts hidden, before the helper is created and asked to load.
        adLayout.setVisibility(View.GONE);
        generateProblem();
        setupTouchListeners();
        adHelper = new AdBannerHelper(this);
        adHelper.load();
        updateDate();


        IntentFilter f = new IntentFilter();
        f.addAction("finish.Activity.Alarm");
        // RECEIVER_NOT_EXPORTED keeps the finish broadcast from being accepted from other apps.
        ContextCompat.registerReceiver(this, finishReceiver, f, ContextCompat.RECEIVER_NOT_EXPORTED);
        startSleepTimer();
        // The enabled callback consumes back presses, which close the screen only in preview mode,
        // so a ringing alarm cannot be dismissed with back.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (previewMode) finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, and the catch lets the rest of the teardown run.
        try {
            if (finishReceiver != null) {
                unregisterReceiver(finishReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Cancelling the timer and its task stops further ticks from touching views after the
        // activity is gone.
        if (sadFaceTimer != null) {
            sadFaceTimer.cancel();
            sadFaceTimer.purge();
        }
        if (sadFaceTask != null) {
            sadFaceTask.cancel();
        }
        if (muteCountdown != null) {
            muteCountdown.cancel();
            muteCountdown = null;
        }
        if (adHelper != null)
            adHelper.destroy();

        // A feedback player is only created when sound is enabled, so it is released under the
        // same condition.
        if (soundEnabled) {
            if (player != null) {
                if (player.isPlaying()) player.stop();
                player.release();
                player = null;
            }
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // -1 never equals a real minute, so the following updateClock redraws hours and minutes as
        // well as seconds.
        lastMinute = -1;
        updateClock();
        updateDate();
        // If AlarmServiceMusic reports no active alarm, for example because it ended while this
        // screen was in the background, the screen closes at once.
        if (!AlarmServiceMusic.alarmActive) finish();

    }

    @Override
    public void onStop() {
        super.onStop();
        // In preview the screen ends as soon as it is no longer visible and stops the service too;
        // a real alarm keeps the screen and the service.
        if (previewMode) {
            solved = true;
            stopService(new Intent(this, AlarmServiceMusic.class));
            finish();
        }
    }

    private void loadPreferences() {
        // Without a stored value this falls back to the system 12/24-hour setting.
        use24Hour = PreferenceStore.getInstance(this).getBoolean("24_gio", DateFormat.is24HourFormat(this));
        vibrateEnabled = PreferenceStore.getInstance(this).getBoolean("vibrate", true);
        soundEnabled = PreferenceStore.getInstance(this).getBoolean("sound", true);
        celsius = PreferenceStore.getInstance(this).getBoolean("doc_dof", true);
        // Stored weather is drawn first; the default temperature of 100 is not below 95, so no
        // temperature, wind or humidity digits are drawn until real data is stored or arrives.
        updateWeatherValues(PreferenceStore.getInstance(this).getInt("temperature", 100), PreferenceStore.getInstance(this).getFloat("float_wind", 0), PreferenceStore.getInstance(this).getInt("id_humidity", 0));
        setWeatherIcon(PreferenceStore.getInstance(this).getString("weather_ic", "03d"));
        Bundle data = getIntent().getExtras();
        if (data != null) {
            String keyExtra = data.getString("keyExtra");
            if (keyExtra != null) {
                // s1–s4 pick alarm slots 1–4, and p1–p4 pick the same slots in preview mode; an
                // unknown key leaves slot 1 and normal mode.
                switch (keyExtra) {
                    case "s1":
                        alarmIndex = 1;
                        break;
                    case "s2":
                        alarmIndex = 2;
                        break;
                    case "s3":
                        alarmIndex = 3;
                        break;
                    case "s4":
                        alarmIndex = 4;
                        break;
                    case "p1":
                        alarmIndex = 1;
                        previewMode = true;
                        break;
                    case "p2":
                        alarmIndex = 2;
                        previewMode = true;
                        break;
                    case "p3":
                        alarmIndex = 3;
                        previewMode = true;
                        break;
                    case "p4":
                        alarmIndex = 4;
                        previewMode = true;
                        break;
                }
                // The preview label is shown only for the p keys, which set previewMode.
                if (previewMode) {
                    TextView textpreview = findViewById(R.id.textPreview);
                    textpreview.setVisibility(View.VISIBLE);
                    textpreview.setText("Preview");
                }
            }
        }
        // Read after the slot is known, so for example slot 3 reads "lever_math_3", with 0 as the
        // default level.
        level = PreferenceStore.getInstance(this).getInt("lever_math_" + alarmIndex, 0);
    }

    /**
     * Any previous player is stopped and released before a new one is created, so rapid taps never
     * hold more than one player.
     */
    private void playFeedback() {
        if (soundEnabled) {
            try {
                if (player != null) {
                    if (player.isPlaying()) player.stop();
                    player.release();
                    player = null;
                }
                player = MediaPlayer.create(this, R.raw.am_button_alarm);
                // The try/catch keeps a failure to create or start the click sound from breaking
                // the touch handler that called this.
                player.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Any vibration held in the shared service field is cancelled, even when vibration is off
        // here. A 100 ms pulse then replaces it.
        if (AlarmServiceMusic.vibrator != null) {
            AlarmServiceMusic.vibrator.cancel();
            AlarmServiceMusic.vibrator = null;
        }
        if (vibrateEnabled) {
            AlarmServiceMusic.vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            if (AlarmServiceMusic.vibrator != null) {
                // VibrationEffect exists from API 26; older versions use the deprecated
                // millisecond overload for the same 100 ms pulse.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    AlarmServiceMusic.vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    AlarmServiceMusic.vibrator.vibrate(100);
                }
            }
        }
    }

    // Tạo phép toán ngẫu nhiên theo level và pre-fill ô đáp án.
    private void generateProblem() {
        ImageView cell1 = findViewById(R.id.imageViewToan1);
        ImageView cell2 = findViewById(R.id.imageViewToan2);
        ImageView cell3 = findViewById(R.id.imageViewToan3);
        ImageView cell4 = findViewById(R.id.imageViewToan4);
        ImageView cell5 = findViewById(R.id.imageViewToan5);
        ImageView cell6 = findViewById(R.id.imageViewToan6);
        ImageView cell7 = findViewById(R.id.imageViewToan7);
        ImageView cell9 = findViewById(R.id.imageViewToan9);

        Random rand = new Random();
        // Each operand is 10–99, so setMathPair always fills two cells per operand.
        int firstOperand = rand.nextInt(90) + 10;
        int secondOperand = rand.nextInt(90) + 10;
        int thirdOperand = rand.nextInt(90) + 10;

        // Level 0 gives 20–198, level 1 gives 30–297 and level 2 computes (a × b) + c in 110–9900,
        // so only level 2 can need four answer digits, for example 45 × 67 + 12 = 3027.
        switch (level) {
            case 0:
                answer = secondOperand + thirdOperand;
                setMathPair(cell6, cell7, secondOperand);
                setMathPair(cell9, cell10, thirdOperand);
                break;
            case 1:
                answer = firstOperand + secondOperand + thirdOperand;
                setMathPair(cell3, cell4, firstOperand);
                cell5.setImageResource(R.drawable.dau_cong);
                setMathPair(cell6, cell7, secondOperand);
                setMathPair(cell9, cell10, thirdOperand);
                break;
            case 2:
                answer = (firstOperand * secondOperand) + thirdOperand;
                cell1.setImageResource(R.drawable.dau_ngoac_mo);
                setMathPair(cell2, cell3, firstOperand);
                cell4.setImageResource(R.drawable.dau_nhan);
                setMathPair(cell5, cell6, secondOperand);
                cell7.setImageResource(R.drawable.dau_ngoac_dong);
                setMathPair(cell9, cell10, thirdOperand);
                break;
        }
        // Editing starts at the rightmost used digit, for example position 3 for 3027, and the
        // used cells show zeros to match digit1–digit4, which start at 0.
        if (answer >= 1000) {
            editPosition = 3;
            answerDigit1.setImageResource(R.drawable.ic_number_math_0);
            answerDigit2.setImageResource(R.drawable.ic_number_math_0);
            answerDigit3.setImageResource(R.drawable.ic_number_math_0);
            answerDigit4.setImageResource(R.drawable.ic_number_math_0);
        } else if (answer >= 100) {
            editPosition = 2;
            answerDigit1.setImageResource(R.drawable.ic_number_math_0);
            answerDigit2.setImageResource(R.drawable.ic_number_math_0);
            answerDigit3.setImageResource(R.drawable.ic_number_math_0);
        } else {
            editPosition = 1;
            answerDigit1.setImageResource(R.drawable.ic_number_math_0);
            answerDigit2.setImageResource(R.drawable.ic_number_math_0);
        }
        blinkDigit(editPosition);
    }

    // Các hàm set ảnh số (0-9) theo style toán học/đồng hồ/tháng/giây/nhiệt độ/độ ẩm/gió...
    private void setMathDigit(ImageView imageView, int number) {
        // Values outside 0–9 match no case and leave the image unchanged; the other digit setters
        // behave the same way.
        switch (number) {
            case 0:
                imageView.setImageResource(R.drawable.ic_number_math_0);
                break;
            case 1:
                imageView.setImageResource(R.drawable.ic_number_math_1);
                break;
            case 2:
                imageView.setImageResource(R.drawable.ic_number_math_2);
                break;
            case 3:
                imageView.setImageResource(R.drawable.ic_number_math_3);
                break;
            case 4:
                imageView.setImageResource(R.drawable.ic_number_math_4);
                break;
            case 5:
                imageView.setImageResource(R.drawable.ic_number_math_5);
                break;
            case 6:
                imageView.setImageResource(R.drawable.ic_number_math_6);
                break;
            case 7:
                imageView.setImageResource(R.drawable.ic_number_math_7);
                break;
            case 8:
                imageView.setImageResource(R.drawable.ic_number_math_8);
                break;
            case 9:
                imageView.setImageResource(R.drawable.ic_number_math_9);
                break;
        }
    }

    /**
     * Clock-style digit images, used for hours and minutes.
     */
    private void setNumberDigit(ImageView imageView, int number) {
        switch (number) {
            case 0:
                imageView.setImageResource(R.drawable.ic_number_0);
                break;
            case 1:
                imageView.setImageResource(R.drawable.ic_number_1);
                break;
            case 2:
                imageView.setImageResource(R.drawable.ic_number_2);
                break;
            case 3:
                imageView.setImageResource(R.drawable.ic_number_3);
                break;
            case 4:
                imageView.setImageResource(R.drawable.ic_number_4);
                break;
            case 5:
                imageView.setImageResource(R.drawable.ic_number_5);
                break;
            case 6:
                imageView.setImageResource(R.drawable.ic_number_6);
                break;
            case 7:
                imageView.setImageResource(R.drawable.ic_number_7);
                break;
            case 8:
                imageView.setImageResource(R.drawable.ic_number_8);
                break;
            case 9:
                imageView.setImageResource(R.drawable.ic_number_9);
                break;
        }
    }

    /**
     * Stage 0 shows the normal speaker, and 1–8 show the mute countdown stages.
     */
    private void setSpeakerIcon(int stage) {
        switch (stage) {
            case 0:
                speakerIcon.setImageResource(R.drawable.icon_loa_lam_toan);
                break;
            case 1:
                speakerIcon.setImageResource(R.drawable.ic_sound_math_mute_1);
                break;
            case 2:
                speakerIcon.setImageResource(R.drawable.ic_sound_math_mute_2);
                break;
            case 3:
                speakerIcon.setImageResource(R.drawable.ic_sound_math_mute_3);
                break;
            case 4:
                speakerIcon.setImageResource(R.drawable.ic_sound_math_mute_4);
                break;
            case 5:
                speakerIcon.setImageResource(R.drawable.ic_sound_math_mute_5);
                break;
            case 6:
                speakerIcon.setImageResource(R.drawable.ic_sound_math_mute_6);
                break;
            case 7:
                speakerIcon.setImageResource(R.drawable.ic_sound_math_mute_7);
                break;
            case 8:
                speakerIcon.setImageResource(R.drawable.ic_sound_math_mute_8);
                break;
        }
    }

    /**
     * Separate digit images for the seconds display.
     */
    private void setSecondDigit(ImageView imageView, int number) {
        switch (number) {
            case 0:
                imageView.setImageResource(R.drawable.ic_number_second_0);
                break;
            case 1:
                imageView.setImageResource(R.drawable.ic_number_second_1);
                break;
            case 2:
                imageView.setImageResource(R.drawable.ic_number_second_2);
                break;
            case 3:
                imageView.setImageResource(R.drawable.ic_number_second_3);
                break;
            case 4:
                imageView.setImageResource(R.drawable.ic_number_second_4);
                break;
            case 5:
                imageView.setImageResource(R.drawable.ic_number_second_5);
                break;
            case 6:
                imageView.setImageResource(R.drawable.ic_number_second_6);
                break;
            case 7:
                imageView.setImageResource(R.drawable.ic_number_second_7);
                break;
            case 8:
                imageView.setImageResource(R.drawable.ic_number_second_8);
                break;
            case 9:
                imageView.setImageResource(R.drawable.ic_number_second_9);
                break;
        }
    }

    /**
     * Digit images for the day, month and year display.
     */
    private void setDayDigit(ImageView imageView, int number) {
        switch (number) {
            case 0:
                imageView.setImageResource(R.drawable.ic_number_day_math_0);
                break;
            case 1:
                imageView.setImageResource(R.drawable.ic_number_day_math_1);
                break;
            case 2:
                imageView.setImageResource(R.drawable.ic_number_day_math_2);
                break;
            case 3:
                imageView.setImageResource(R.drawable.ic_number_day_math_3);
                break;
            case 4:
                imageView.setImageResource(R.drawable.ic_number_day_math_4);
                break;
            case 5:
                imageView.setImageResource(R.drawable.ic_number_day_math_5);
                break;
            case 6:
                imageView.setImageResource(R.drawable.ic_number_day_math_6);
                break;
            case 7:
                imageView.setImageResource(R.drawable.ic_number_day_math_7);
                break;
            case 8:
                imageView.setImageResource(R.drawable.ic_number_day_math_8);
                break;
            case 9:
                imageView.setImageResource(R.drawable.ic_number_day_math_9);
                break;
        }
    }

    /**
     * Codes are matched exactly; unknown codes fall back to the same few-clouds image as "03d",
     * which is also the stored default.
     */
    private void setWeatherIcon(String iconCode) {
        ImageView weatherIcon = findViewById(R.id.imageViewiconWeather);
        if (iconCode.equals("01d")) weatherIcon.setImageResource(R.drawable.weather_troi_nang_math);
        else if (iconCode.equals("01n")) weatherIcon.setImageResource(R.drawable.weather_troi_quang_may_sao_math);
        else if (iconCode.equals("02d")) weatherIcon.setImageResource(R.drawable.weather_may_nang_math);
        else if (iconCode.equals("02n")) weatherIcon.setImageResource(R.drawable.weather_may_toi_math);
        else if (iconCode.equals("03d") || iconCode.equals("03n"))weatherIcon.setImageResource(R.drawable.weather_it_may_math);
        else if (iconCode.equals("04d") || iconCode.equals("04n"))weatherIcon.setImageResource(R.drawable.weather_nhieu_may_math);
        else if (iconCode.equals("09d") || iconCode.equals("09n"))weatherIcon.setImageResource(R.drawable.weather_mua_lon_math);
        else if (iconCode.equals("10d"))weatherIcon.setImageResource(R.drawable.weather_mua_nang_math);
        else if (iconCode.equals("10n")) weatherIcon.setImageResource(R.drawable.weather_mua_trang_sao_math);
        else if (iconCode.equals("11d") || iconCode.equals("11n"))weatherIcon.setImageResource(R.drawable.weather_may_dong_math);
        else if (iconCode.equals("13d") || iconCode.equals("13n"))weatherIcon.setImageResource(R.drawable.weather_tuyet_math);
        else if (iconCode.equals("50d") || iconCode.equals("50n"))weatherIcon.setImageResource(R.drawable.weather_suong_mu_math);
        else weatherIcon.setImageResource(R.drawable.weather_it_may_math);

    }
    /**
     * Digit images shared by the temperature, wind and humidity readouts.
     */
    private void setWeatherDigit(ImageView imageView, int number) {
        switch (number) {
            case 0:
                imageView.setImageResource(R.drawable.ic_number_wt_math_0);
                break;
            case 1:
                imageView.setImageResource(R.drawable.ic_number_wt_math_1);
                break;
            case 2:
                imageView.setImageResource(R.drawable.ic_number_wt_math_2);
                break;
            case 3:
                imageView.setImageResource(R.drawable.ic_number_wt_math_3);
                break;
            case 4:
                imageView.setImageResource(R.drawable.ic_number_wt_math_4);
                break;
            case 5:
                imageView.setImageResource(R.drawable.ic_number_wt_math_5);
                break;
            case 6:
                imageView.setImageResource(R.drawable.ic_number_wt_math_6);
                break;
            case 7:
                imageView.setImageResource(R.drawable.ic_number_wt_math_7);
                break;
            case 8:
                imageView.setImageResource(R.drawable.ic_number_wt_math_8);
                break;
            case 9:
                imageView.setImageResource(R.drawable.ic_number_wt_math_9);
                break;
        }
    }

    /**
     * This splits a three-digit value; for example, 123 gives 1 for hundreds, 2 for tens and 3 for
     * ones.
     */
    private void setThreeDigits(ImageView hundredsView, ImageView tensView, ImageView onesView,
                                int number) {
        // A value above 999 gives a hundreds digit above 9, which setWeatherDigit leaves
        // unchanged.
        int hundreds = number / 100;
        int tens = (number % 100) / 10;
        int ones = number % 10;
        setWeatherDigit(tensView, tens);
        setWeatherDigit(onesView, ones);
        setWeatherDigit(hundredsView, hundreds);
    }

    /**
     * Expects 0–99; for example 47 gives 4 in the tens cell and 7 in the ones cell.
     */
    private void setMathPair(ImageView tensView, ImageView onesView, int number) {
        int tens = number / 10;
        int ones = number % 10;
        setMathDigit(tensView, tens);
        setMathDigit(onesView, ones);
    }

    /**
     * Always draws two digits, so values below 10 show a leading zero.
     */
    private void setNumberPair(ImageView tensView, ImageView onesView, int number) {
        int tens = number / 10;
        int ones = number % 10;
        setNumberDigit(tensView, tens);
        setNumberDigit(onesView, ones);
    }

    /**
     * Used for day of month and month, so 5 shows as 0 and 5.
     */
    private void setDayPair(ImageView tensView, ImageView onesView, int number) {
        int tens = number / 10;
        int ones = number % 10;
        setDayDigit(tensView, tens);
        setDayDigit(onesView, ones);
    }

    /**
     * Seconds 0–59 give tens 0–5 and ones 0–9.
     */
    private void setSecondPair(ImageView tensView, ImageView onesView, int number) {
        int tens = number / 10;
        int ones = number % 10;
        setSecondDigit(tensView, tens);
        setSecondDigit(onesView, ones);
    }
    /**
     * Callers pass only values 10–99 here; smaller values go through setWeatherDigit alone so the
     * tens cell can be blanked.
     */
    private void setWeatherPair(ImageView tensView, ImageView onesView, int number) {
        int tens = number / 10;
        int ones = number % 10;
        setWeatherDigit(tensView, tens);
        setWeatherDigit(onesView, ones);
    }
    // Hiển thị nhiệt độ / độ ẩm / tốc độ gió:
    // - Có thể đổi °C ↔ °F
    // - Có thể đổi đơn vị gió (km/h, m/s, mph)
    // - Xoay icon gió theo tốc độ gió
    private void updateWeatherValues(int temp, float windSpeed, int humidity) {
        ImageView tempHundreds, tempTens, tempOnes, humidityHundreds, humidityTens, humidityOnes,
                windHundreds, windTens, windOnes;

        // The three included layouts reuse the same child ids, so each lookup is scoped to its own
        // include view.
        View windInclude = findViewById(R.id.includeWin);
        windHundreds = windInclude.findViewById(R.id.imageViewHangTram);
        windTens = windInclude.findViewById(R.id.imageViewHangChuc);
        windOnes = windInclude.findViewById(R.id.imageViewDonVi);

        View humInclude = findViewById(R.id.includeHumidity);
        humidityHundreds = humInclude.findViewById(R.id.imageViewHangTram);
        humidityTens = humInclude.findViewById(R.id.imageViewHangChuc);
        humidityOnes = humInclude.findViewById(R.id.imageViewDonVi);

        View tempInclude = findViewById(R.id.includeNhietDo);
        tempHundreds = tempInclude.findViewById(R.id.imageViewHangTram);
        tempTens = tempInclude.findViewById(R.id.imageViewHangChuc);
        tempOnes = tempInclude.findViewById(R.id.imageViewDonVi);
        // windSpeed is in m/s: multiplying by 3.6 gives km/h and by 2.236936 gives mph. For
        // example, 5 m/s shows 18 km/h, 11 mph or 5 m/s after truncation. windKmh always stays in
        // km/h and also sets the rotation speed.
        int windKmh = (int) (windSpeed * 3.6);
        ImageView windIcon = windInclude.findViewById(R.id.imageViewIcon);

        int windSpeedValue = windKmh;
        // Icons and units are set up once; later calls only redraw numbers and the wind animation.
        if (!iconsInitialized) {
            iconsInitialized = true;
            ImageView windUnitIcon = windInclude.findViewById(R.id.imageIconUnit);
            ImageView tempUnitIcon = tempInclude.findViewById(R.id.imageIconUnit);
            ImageView tempIcon = tempInclude.findViewById(R.id.imageViewIcon);
            ImageView humidityIcon = humInclude.findViewById(R.id.imageViewIcon);

            ImageView humidityUnitIcon = humInclude.findViewById(R.id.imageIconUnit);
            humidityUnitIcon.setImageResource(R.drawable.ic_phan_tram_math);
            humidityIcon.setImageResource(R.drawable.ic_humidity_math);
            windIcon.setImageResource(R.drawable.ic_wind_math);
            tempIcon.setImageResource(R.drawable.icon_am_ke_math);
            if (!celsius) tempUnitIcon.setImageResource(R.drawable.icon_do_f_math);
            else tempUnitIcon.setImageResource(R.drawable.icon_do_c_math);

            // Đơn vị gió: 1 = km/h, 2 = m/s, 3 = mph; 0 = theo ngôn ngữ
            windDonVi = PreferenceStore.getInstance(this).getInt("don_vi_wind", 0);
            switch (windDonVi) {
                case 0:
                    // Unit 0 is resolved from the localized km_wind string: "km" gives km/h, "ms"
                    // gives m/s and anything else mph, and the resolved value replaces 0 for later
                    // calls.
                    if (getString(R.string.km_wind).equals("km")) {
                        windDonVi = 1;
                        windUnitIcon.setImageResource(R.drawable.ic_km_math);
                    } else if (getString(R.string.km_wind).equals("ms")) {
                        windDonVi = 2;
                        windUnitIcon.setImageResource(R.drawable.ic_m_s_math);
                    } else {
                        windDonVi = 3;
                        windUnitIcon.setImageResource(R.drawable.ic_mph_math);
                    }
                    break;
                case 1:
                    windUnitIcon.setImageResource(R.drawable.ic_km_math);
                    break;
                case 2:
                    windUnitIcon.setImageResource(R.drawable.ic_m_s_math);
                    break;
                case 3:
                    windUnitIcon.setImageResource(R.drawable.ic_mph_math);
                    break;
            }

        }

        // Any unit value outside 1–3 leaves the displayed wind at 0.
        switch (windDonVi) {
            case 1:
                windSpeedValue = windKmh;
                break;
            case 3:
                windSpeedValue = (int) (2.236936 * windSpeed);
                break;
            case 2:
                windSpeedValue = (int) windSpeed;
                break;
            default:
                windSpeedValue = 0;
                break;
        }

        // Temperatures of 95 or more are treated as no data, and all three readouts keep their
        // previous images.
        if (temp < 95) {
            // Fahrenheit conversion truncates toward zero, for example 20 gives 68 and -23 gives
            // -41.4 + 32 = -9.4, shown as -9.
            if (!celsius) temp = (int) ((temp * 1.8) + 32);
            // The minus sign goes in the tens cell for one digit, as in -5, or in the hundreds
            // cell for two digits, as in -15.
            if (temp < 0) {
                int val = Math.abs(temp);
                if (val < 10) {
                    tempHundreds.setImageDrawable(null);
                    tempTens.setImageResource(R.drawable.dau_am_math);
                    setWeatherDigit(tempOnes, val);
                } else {
                    tempHundreds.setImageResource(R.drawable.dau_am_math);
                    setWeatherPair(tempTens, tempOnes, val);
                }
            } else {
                tempHundreds.setImageDrawable(null);
                // Positive values use one, two or three cells; for example 40 °C becomes 104 °F
                // and needs all three.
                if (temp < 10) {
                    tempTens.setImageDrawable(null);
                    setWeatherDigit(tempOnes, temp);
                } else if (temp < 100) setWeatherPair(tempTens, tempOnes, temp);
                else setThreeDigits(tempHundreds, tempTens, tempOnes, temp);
            }
            // Wind uses the same one-, two- or three-digit layout without a sign.
            if (windSpeedValue < 100) {
                windHundreds.setImageDrawable(null);
                if (windSpeedValue < 10) {
                    windTens.setImageDrawable(null);
                    setWeatherDigit(windOnes, windSpeedValue);
                } else setWeatherPair(windTens, windOnes, windSpeedValue);
            } else setThreeDigits(windHundreds, windTens, windOnes, windSpeedValue);

            // Humidity of 100 fills all three cells as 1, 0 and 0.
            if (humidity < 100){
                humidityHundreds.setImageDrawable(null);
                if (humidity < 10) {
                humidityTens.setImageDrawable(null);
                setWeatherDigit(humidityOnes, humidity);
                } else setWeatherPair(humidityTens, humidityOnes, humidity);
            }else setThreeDigits(humidityHundreds, humidityTens, humidityOnes, humidity);
        }

        if (windKmh > 0) {
            // The rotation period shrinks by 100 ms per km/h from 2600 ms and is clamped at 50 ms.
            // For example, 18 km/h gives 800 ms, and 26 km/h or more gives 50 ms. Zero wind starts
            // no animation and stops the one of an earlier update.
            int windDuration = 2600 - (windKmh * 100);
            if (windDuration < 50) windDuration = 50;
            // Rotates around the icon's centre forever, with a linear interpolator so the spin has
            // no easing at each turn.
            Animation rotate = new RotateAnimation(0.0f, 359.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(windDuration);
            rotate.setInterpolator(new LinearInterpolator());
            rotate.setFillAfter(true);
            rotate.setRepeatCount(Animation.INFINITE);
            windIcon.startAnimation(rotate);
        } else windIcon.clearAnimation();
    }
}
