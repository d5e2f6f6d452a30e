/*
 * Shows a full-screen ringing-alarm page over the lock screen. It draws a live clock, the date,
 * the three stored alarms with their weekdays and times, the quick-alarm countdown and the last
 * saved weather, all built from per-digit images. onCreate reads preferences, binds views and
 * paints everything once. A 250 ms timer started in onResume then keeps the clock ticking and
 * blinks the icon of the slot named by the launching intent, until onPause cancels it. The cancel
 * and snooze buttons either stop AlarmServiceMusic or ask it to repeat in 5, 10 or 15 minutes, and
 * then close the page, as does a "finish.Activity.Alarm" broadcast. A preview launch schedules
 * nothing and closes on back or stop.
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
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.AppCompatTextView;

import com.cytatia.app.alarm.clock.pro.R;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import common.AdBannerHelper;
import com.alarmclock.app.common.RingtoneUtils;
import com.alarmclock.app.common.AlarmScheduler;
import app.shared.data.prefs.PreferenceStore;
import common.WeatherListener;

/**
 * The activity is also a WeatherListener, so fresh readings redraw the weather block through
 * onWeatherUpdate. Its state lives in public fields that the lifecycle callbacks, the blink timer
 * and the drawing helpers all read and write.
 */
public class MainBaoThuc extends androidx.appcompat.app.AppCompatActivity implements WeatherListener {
    /**
     * Banner host bound in bindViews. onCreate gives it a background that matches the theme, then
     * hides it right after the ad helper starts loading.
     */
    public FrameLayout adContainer;
    /**
     * Set only by loadPreferences, for keyExtra "p1" to "p4". When true, snooze schedules nothing,
     * back and onStop close the page, and a "Preview" label is shown.
     */
    public boolean previewMode;
    /**
     * Button-click sound. playFeedback replaces it on every press, and onDestroy stops and
     * releases the last one.
     */
    public MediaPlayer player;
    /**
     * Read from "vibrate" (default true) in loadPreferences. It gates the 100 ms buzz that
     * playFeedback gives on each button press.
     */
    public boolean vibrateEnabled;
    /**
     * Read from "sound" (default true) in loadPreferences. It gates the click sound in
     * playFeedback, not the alarm ringtone played by the service.
     */
    public boolean soundEnabled;
    /**
     * Stays 0 when the intent carries no recognised key. Then the blink timer changes no icon, and
     * showCountdown shows the real quick-alarm countdown instead of forcing 00:00.
     */
    public int slot = 0; // 1 bao thuc 1, 2 bao thuc 2, 3 bao thuc 3, 4 bao thuc nhanh
    /**
     * Bell icons of the three alarm rows, found inside each row include by setupAlarm. They are
     * null until setupAlarm(1..3) runs, which onCreate does before the blink timer starts in
     * onResume.
     */
    public ImageView alarm1Icon;
    public ImageView alarm2Icon;
    public ImageView alarm3Icon;
    /**
     * Quick-alarm icon and its four countdown digits, bound in bindViews. The blink timer clears
     * and restores fastIcon when slot is 4.
     */
    public ImageView fastIcon;
    public ImageView fastHourTensIcon;
    public ImageView fastHourOnesIcon;
    public ImageView fastMinuteTensIcon;
    public ImageView fastMinuteOnesIcon;
    /**
     * Passed with each row include to RingtoneUtils.getDayViews when setupAlarm builds the weekday
     * labels. It is read from "ngay_dau_tuan" with a default of 0.
     */
    public int firstDayOfWeek; // ngay dau tuan
    /**
     * Only "ko" and "usa" select special digit layouts in updateDate. Any other value, including
     * this default, gives day/month/year. onCreate overwrites it from the "format_ngay_thang_nam"
     * preference.
     */
    public String dateFormat = "en"; // vi tri thoi gian day, thang, nam
    /**
     * Replaced in loadPreferences by the "24_gio" preference, which falls back to the system
     * 24-hour setting.
     */
    public boolean use24Hour = true; // dinh dang 24 hay 12 gio
    /**
     * AM/PM labels of the main clock. In 12-hour mode, updateClock fills one and empties the other
     * each minute. In 24-hour mode it never touches them.
     */
    public AppCompatTextView amHourLabel;
    public AppCompatTextView pmHourLabel;
    /**
     * Six big-clock digit views. Hours and minutes are drawn through setPair once a minute, and
     * seconds through setSecondPair on every timer tick.
     */
    public ImageView hourTensIcon;
    public ImageView hourOnesIcon;
    public ImageView minuteTensIcon;
    public ImageView minuteOnesIcon;
    public ImageView secondTensIcon;
    public ImageView secondOnesIcon;
    /**
     * Snooze and cancel buttons. bindTouchListeners attaches their handlers after bindViews has
     * found them.
     */
    public ImageView sleep5Button;
    public ImageView sleep10Button;
    public ImageView sleep15Button;
    public ImageView cancelButton;
    /**
     * Self-restarting 250 ms timer. null means none is running: startBlinking checks for it, and
     * onPause restores it after cancelling, so a resume never stacks a second timer.
     */
    public CountDownTimer blinkTimer;
    /**
     * -1 never equals a Calendar minute, so the next updateClock always redraws hours, minutes and
     * the countdown. onResume resets it for that reason.
     */
    public int lastMinute = -1;
    /**
     * Flips on every timer tick. true means the highlighted bell image is currently shown, so the
     * next tick restores the normal image.
     */
    public boolean blinkState = false;
    /**
     * Epoch milliseconds at which the quick alarm fires, read from "time_set_alarm_fast". 0 means
     * no quick alarm is set.
     */
    public long fastAlarmTime;
    public AdBannerHelper adHelper;
    /**
     * Lets other app components close this page by broadcasting action "finish.Activity.Alarm".
     * The finishing and destroyed checks keep a late broadcast from calling finish on a page
     * already going away.
     */
    public final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "finish.Activity.Alarm".equals(intent.getAction())) {
                if (!isFinishing() && !isDestroyed()) {
                    finish();
                }
            }
        }
    };


    /**
     * The call order matters. bindViews fills the fields that the theme switch and listeners use.
     * loadPreferences sets use24Hour, slot and previewMode before setupAlarm and updateFastAlarm
     * draw anything that depends on them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // xoa status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_alarm);

        // Hien thi tren man hinh khoa va bat man hinh
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }

        //hien thi ngay dau tien
        firstDayOfWeek = PreferenceStore.getInstance(this).getInt("ngay_dau_tuan", 0);
        // dinh dang ngay thang nam
        dateFormat = PreferenceStore.getInstance(this).getString("format_ngay_thang_nam",
                getResources().getString(R.string.get_ngay_thang));

        // Must run before loadPreferences, because loadPreferences can end in previewMode handling
        // and weather drawing, and everything later uses the bound fields.
        bindViews();
        // Fills use24Hour, the feedback switches, showC, slot and previewMode, and draws the saved
        // weather.
        loadPreferences();
        //thay hinh nen
        View background = findViewById(R.id.background);
        // "launch" defaults to 2. Values 1 and 5 both give the black pair, while 2 and any unknown
        // value give bg_go. Each case sets both the page and the ad-container backgrounds so they
        // stay consistent.
        int theme = PreferenceStore.getInstance(this).getInt("launch", 2);
        switch (theme) {
            case 1:
                background.setBackgroundResource(R.drawable.bg_black);
                adContainer.setBackgroundResource(R.drawable.bg_black_ad);
                break;
            case 2:
                background.setBackgroundResource(R.drawable.bg_go);
                adContainer.setBackgroundResource(R.drawable.bg_go_ad);
                break;
            case 3:
                background.setBackgroundResource(R.drawable.bg_pink);
                adContainer.setBackgroundResource(R.drawable.bg_pink_ad);
                break;
            case 4:
                background.setBackgroundResource(R.drawable.bg_nhom_xuoc);
                adContainer.setBackgroundResource(R.drawable.bg_nhom_xuoc_ad);
                break;
            case 5:
                background.setBackgroundResource(R.drawable.bg_black);
                adContainer.setBackgroundResource(R.drawable.bg_black_ad);
                break;
            case 6:
                background.setBackgroundResource(R.drawable.bg_go_den);
                adContainer.setBackgroundResource(R.drawable.bg_go_den_ad);
                break;
            default:
                background.setBackgroundResource(R.drawable.bg_go);
                adContainer.setBackgroundResource(R.drawable.bg_go_ad);
                break;
        }
        // thay doi mau man hinh
        int colorDef = androidx.core.content.ContextCompat.getColor(this, R.color.color_screen_1);
        // The screen tint falls back to color_screen_1 when no "color_screen" was ever saved.
        int color = PreferenceStore.getInstance(this).getInt("color_screen", colorDef);
        View screenColor = findViewById(R.id.screen_color);
        screenColor.setBackgroundColor(color);

        // Listeners are attached only after bindViews, because the four button fields are null
        // before it runs.
        bindTouchListeners();
        // Each row is drawn once here. A change to the alarms while this page is open is not
        // reflected until it is recreated.
        setupAlarm(1);
        setupAlarm(2);
        setupAlarm(3);
        // Sets fastAlarmActive and draws the first countdown. After this, updateClock keeps the
        // countdown current.
        updateFastAlarm();

        // quang cao
        adHelper = new AdBannerHelper(this);
        // The helper is kept in a field so onDestroy can destroy it.
        adHelper.load();

        // The filter matches the single action that finishReceiver also checks.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("finish.Activity.Alarm");
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps away from this receiver. The
        // matching unregister is in onDestroy.
        androidx.core.content.ContextCompat.registerReceiver(this, finishReceiver, intentFilter,
                androidx.core.content.ContextCompat.RECEIVER_NOT_EXPORTED);
        // The ad area stays hidden even though a banner was requested above.
        adContainer.setVisibility(View.GONE);

        // The callback is always enabled, so it consumes every back press. Only a preview closes
        // on back; a real ringing alarm must be cancelled or snoozed with the buttons.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (previewMode) {
                    finish();
                }
            }
        });
    }

    /**
     * startBlinking recreates the timer that onPause cancelled. updateDate is called directly
     * because updateClock refreshes the date only at 00:00.
     */
    @Override
    public void onResume() {
        super.onResume();
        startBlinking();
        // Cap nhat dong ho va ngay ngay lap tuc
        lastMinute = -1; // dat lai de cap nhat lan dau
        updateClock();
        updateDate();
    }

    /**
     * In preview, leaving the page (home, screen off) behaves like cancel. It clears the
     * active-alarm count, stops the alarm service and finishes, so the preview ends once it is no
     * longer visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (previewMode) {
            PreferenceStore.getInstance(this).putInt("number_active_alarm", 0);
            // dung am thanh bao thuc
            Intent intent = new Intent(this, AlarmServiceMusic.class);
            stopService(intent);

            finish();
        }
    }

    /**
     * Stopping the loop here halts clock redraws and blinking while the page is not in front.
     * Nulling the field lets startBlinking create a fresh timer on resume.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Cancel the blinking timer
        if (blinkTimer != null) {
            blinkTimer.cancel();
            blinkTimer = null;
        }
    }

    /**
     * The receiver is unregistered to pair with its registration in onCreate. The ad helper and
     * click player are released here because nothing else owns them.
     */
    @Override
    public void onDestroy() {
        // Unregister the BroadcastReceiver
        if (finishReceiver != null) {
            unregisterReceiver(finishReceiver);
        }
        if (adHelper != null) {
            adHelper.destroy();
        }

        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    /**
     * Press tints the button and gives click feedback. Release dismisses the alarm: it clears
     * "number_active_alarm", stops AlarmServiceMusic and closes the page. Returning true claims
     * the gesture, so the later ACTION_UP is delivered to this listener.
     */
    private boolean onCancelTouch(final View v, final MotionEvent event) {
        if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
            cancelButton.setColorFilter(androidx.core.content.ContextCompat.getColor(MainBaoThuc.this, R.color.colorTintBT));
            playFeedback();
        }
        if ( event.getAction() == MotionEvent.ACTION_UP ) {
            // khong hien thi thong bao tam bao thuc nua
            PreferenceStore.getInstance(this).putInt("number_active_alarm",0);
            // dung am thanh bao thuc
            Intent intent = new Intent(MainBaoThuc.this, AlarmServiceMusic.class);
            stopService(intent);
            //thoat bao thuc
            finish();
        }
        return true;
    }

    /**
     * Same press/release pattern as cancel, but the release asks the service to ring again in 5
     * minutes. A disabled view no longer delivers touches to its OnTouchListener, so a second
     * release cannot send another request.
     */
    private boolean onSleep5Touch(final View v, final MotionEvent event) {
        if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
            sleep5Button.setColorFilter(androidx.core.content.ContextCompat.getColor(MainBaoThuc.this, R.color.colorTintBT));
            playFeedback();
        }
        if ( event.getAction() == MotionEvent.ACTION_UP ) {
            // Vo hieu hoa nut de ngan viec nhan them lan nua
            sleep5Button.setEnabled(false);
            // Also finishes the page, so the disabled button is never seen again.
            startRepeatService(5);
        }
        return true;
    }

    /**
     * 10-minute snooze. It follows the same press tint, feedback, disable and repeat-request steps
     * as onSleep5Touch.
     */
    private boolean onSleep10Touch(final View v, final MotionEvent event) {
        if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
            sleep10Button.setColorFilter(androidx.core.content.ContextCompat.getColor(MainBaoThuc.this, R.color.colorTintBT));
            playFeedback();
        }
        if ( event.getAction() == MotionEvent.ACTION_UP ) {
            // Vo hieu hoa nut de ngan viec nhan them lan nua
            sleep10Button.setEnabled(false);
            startRepeatService(10);
        }
        return true;
    }

    /**
     * 15-minute snooze. It follows the same press tint, feedback, disable and repeat-request steps
     * as onSleep5Touch.
     */
    private boolean onSleep15Touch(final View v, final MotionEvent event) {
        if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
            sleep15Button.setColorFilter(androidx.core.content.ContextCompat.getColor(MainBaoThuc.this, R.color.colorTintBT));
            playFeedback();
        }
        if ( event.getAction() == MotionEvent.ACTION_UP ) {
            // Vo hieu hoa nut de ngan viec nhan them lan nua
            sleep15Button.setEnabled(false);
            startRepeatService(15);
        }
        return true;
    }

    /**
     * Redraws the digits before the icon. The unit icons are not redrawn, because unitsLoaded is
     * already true from the first updateWeather call in loadPreferences.
     */
    @Override
    public void onWeatherUpdate(String iconCode, int thermal, float wind, int humidity) {
        updateWeather(thermal, wind, humidity);
        setWeatherIcon(iconCode);
    }

    /**
     * The system 24-hour setting is used only when the user never saved "24_gio". The rest of the
     * method decodes the launching intent, then paints the saved weather.
     */
    public final void loadPreferences() {
        // dinh dang 24 hay 12 gio
        boolean is24Hour = DateFormat.is24HourFormat(this); // cua Android
        use24Hour = PreferenceStore.getInstance(this).getBoolean("24_gio", is24Hour);
        vibrateEnabled = PreferenceStore.getInstance(this).getBoolean("vibrate", true); // cho phep rung
        soundEnabled = PreferenceStore.getInstance(this).getBoolean("sound", true); // cho phep am thanh
        // do C hay do F
        showC = PreferenceStore.getInstance(MainBaoThuc.this).getBoolean("doc_dof",true);

        // lay vi tri can bat bao thuc
        Bundle extras = this.getIntent().getExtras();
        // A launch without extras, or without "keyExtra", keeps slot 0 and previewMode false. The
        // page then shows the clock but blinks nothing.
        if(extras != null) {
            String keyExtra = extras.getString("keyExtra");
            if(keyExtra != null){
                // "s1" to "s4" mark a real ringing alarm in slots 1 to 3 or the quick alarm (slot
                // 4). "p1" to "p4" select the same slots in preview mode. Any other string leaves
                // slot at 0.
                if(keyExtra.equals("s1")) {
                    slot = 1;
                }else if(keyExtra.equals("s2")) {
                    slot = 2;
                }else if(keyExtra.equals("s3")) {
                    slot = 3;
                }else if(keyExtra.equals("s4")) {
                    slot = 4;
                }else {
                    if(keyExtra.equals("p1")) {
                        previewMode = true;
                        slot = 1;
                    }
                    if(keyExtra.equals("p2")) {
                        previewMode = true;
                        slot = 2;
                    }
                    if(keyExtra.equals("p3")) {
                        previewMode = true;
                        slot = 3;
                    }
                    if(keyExtra.equals("p4")) {
                        previewMode = true;
                        slot = 4;
                    }
                }
            }
        }
        // The stored temperature defaults to 100. That fails the below-95 test in updateWeather,
        // so with no saved reading the temperature, wind and humidity digits stay empty, and only
        // the icons are drawn.
        updateWeather(PreferenceStore.getInstance(this).getInt("temperature", 100),
                PreferenceStore.getInstance(this).getFloat("float_wind", 0.0F),
                PreferenceStore.getInstance(this).getInt("id_humidity", 0));
        // "03d" is the fallback code, so with nothing saved the few-clouds image is shown.
        setWeatherIcon(PreferenceStore.getInstance(this).getString("weather_ic", "03d"));
        // The preview label is normally hidden in the layout and shown only here.
        if (previewMode) {
            TextView textPreview = findViewById(R.id.textPreview);
            textPreview.setText("Preview");
            textPreview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each lambda forwards to a private handler, so the press/release logic stays in one method
     * per button.
     */
    public final void bindTouchListeners() {
        cancelButton.setOnTouchListener((v, event) -> onCancelTouch(v, event));
        sleep5Button.setOnTouchListener((v, event) -> onSleep5Touch(v, event));
        sleep10Button.setOnTouchListener((v, event) -> onSleep10Touch(v, event));
        sleep15Button.setOnTouchListener((v, event) -> onSleep15Touch(v, event));
    }

    /**
     * Binds only the views that are found directly in the page. Row icons and weather digits are
     * looked up inside their includes at drawing time instead.
     */
    public final void bindViews() {
        fastIcon = findViewById(R.id.imageViewIconFast);
        fastHourTensIcon = findViewById(R.id.imageViewFastHourChuc);
        fastHourOnesIcon = findViewById(R.id.imageViewFastHourDonVi);
        fastMinuteTensIcon = findViewById(R.id.imageViewFastMinuteChuc);
        fastMinuteOnesIcon = findViewById(R.id.imageViewFastMinuteDonVi);
        amHourLabel = findViewById(R.id.textViewAMHour);
        pmHourLabel = findViewById(R.id.textViewPMHour);
        sleep5Button = findViewById(R.id.imageViewSleep5M);
        sleep10Button = findViewById(R.id.imageViewSleep10M);
        sleep15Button = findViewById(R.id.imageViewSleep15M);
        cancelButton  = findViewById(R.id.imageViewCancel);
        hourTensIcon = findViewById(R.id.imageViewGioChuc);
        hourOnesIcon = findViewById(R.id.imageViewGioDonVi);
        minuteTensIcon = findViewById(R.id.imageViewPhutHangChuc);
        minuteOnesIcon = findViewById(R.id.imageViewPhutDonVi);
        secondTensIcon = findViewById(R.id.imageViewGiayHangChuc);
        secondOnesIcon = findViewById(R.id.imageViewGiayDonVi);

        adContainer = findViewById(R.id.View_ADS);
    }

    /**
     * Builds a 9-slot-free array of 8 flags. Index 0 is the overall on/off switch "set_alarm_N",
     * and indexes 1 to 7 are the per-day flags from AlarmScheduler.isDayEnabled. setupAlarm reads
     * only indexes 1 to 7.
     */
    public final boolean[] loadAlarmDays(int alarmId) {
        boolean[] enabledDays = new boolean[8];
        for (int i = 0; i < 8; i++) {
            if (i == 0) {
                enabledDays[i] = PreferenceStore.getInstance(this).getBoolean("set_alarm_" + alarmId, false);
            } else {
                enabledDays[i] = AlarmScheduler.isDayEnabled(this, alarmId, i);
            }
        }
        return enabledDays;
    }

    /**
     * With a quick alarm set, the countdown shows the time left. For example, a fire time
     * 5,400,000 ms ahead shows 01:30. With none set, it shows the configured duration
     * "time_set_fast", whose default of 30 × 60000 = 1,800,000 ms shows 00:30.
     */
    public final void updateFastAlarm() {
        // Hien thi bao thuc nhanh
        fastAlarmTime = PreferenceStore.getInstance(this).getLong("time_set_alarm_fast", 0L);
        // Neu da bat bao thuc nhanh
        if (fastAlarmTime > 0) {
            fastIcon.setImageResource(R.drawable.ic_fast_alarm);
            // Turning the flag on makes updateClock recompute the remaining time at every minute
            // change.
            fastAlarmActive = true;
            showCountdown(fastAlarmTime - Calendar.getInstance().getTimeInMillis());
        } else {
            fastAlarmActive = false;
            fastIcon.setImageResource(R.drawable.ic_fast_alarm_off);
            showCountdown(PreferenceStore.getInstance(this).getLong("time_set_fast", 30 * 60000));
        }
    }

    /**
     * Reads each alarm's day flags, time, type and on/off state, then fills the matching row
     * include. Only ids 1, 2 and 3 draw anything.
     */
    public final void setupAlarm(int alarmId) {
        boolean[] enabledDays = loadAlarmDays(alarmId);
        int hour = AlarmScheduler.getHour(this, alarmId);
        int minute = AlarmScheduler.getMinute(this, alarmId);
        // Type 0, 1 or 2 selects the bell, math or game image in setAlarmIcon. Any other type
        // leaves the icon as laid out.
        int alarmType = PreferenceStore.getInstance(this).getInt("type_alarm_" + alarmId, 0);
        boolean isEnabled = PreferenceStore.getInstance(this).getBoolean("set_alarm_" + alarmId, false);
        // Lay layout theo alarmId
        View dayInclude = null;
        // The row's bell icon is stored in a field so the blink timer can swap its image later. An
        // unknown id returns before any view lookup.
        switch (alarmId) {
            case 1:
                // icon bao thuc slot 1
                dayInclude = findViewById(R.id.includeSetDay1);
                alarm1Icon = dayInclude.findViewById(R.id.imageViewChuong);
                setAlarmIcon(alarm1Icon, alarmType, isEnabled);
                break;
            case 2:
                // icon bao thuc slot 2
                dayInclude = findViewById(R.id.includeSetDay2);
                alarm2Icon = dayInclude.findViewById(R.id.imageViewChuong);
                setAlarmIcon(alarm2Icon, alarmType, isEnabled);
                break;
            case 3:
                // icon bao thuc slot 3
                dayInclude = findViewById(R.id.includeSetDay3);
                alarm3Icon = dayInclude.findViewById(R.id.imageViewChuong);
                setAlarmIcon(alarm3Icon, alarmType, isEnabled);
                break;
            default:
                return; // Exit if alarmId is invalid
        }

        // Lay cac view phut, gio
        ImageView hourTens = dayInclude.findViewById(R.id.imageViewGioChuc);
        ImageView hourOnes = dayInclude.findViewById(R.id.imageViewGioDonVi);
        ImageView minuteOnes = dayInclude.findViewById(R.id.imageViewPhutDonVi);
        ImageView minuteTens = dayInclude.findViewById(R.id.imageViewPhutChuc);
        TextView textViewAMHour = dayInclude.findViewById(R.id.textViewAMHour);
        TextView textViewPMHour = dayInclude.findViewById(R.id.textViewPMHour);

        // Lay cac view thu trong tuan
        AppCompatTextView[] dayViews = RingtoneUtils.getDayViews(this, firstDayOfWeek,dayInclude);
        // danh dau cac ngay duoc chon
        if (enabledDays[1]) {
            // enabledDays[1] marks dayViews[0], and so on up to enabledDays[7] for dayViews[6].
            // Every label is either given the circle or cleared, so no stale mark can remain.
            dayViews[0].setBackgroundResource(R.drawable.circle_check_day);
        } else {
            dayViews[0].setBackground(null);
        }
        if (enabledDays[2]) {
            dayViews[1].setBackgroundResource(R.drawable.circle_check_day);
        } else {
            dayViews[1].setBackground(null);
        }
        if (enabledDays[3]) {
            dayViews[2].setBackgroundResource(R.drawable.circle_check_day);
        } else {
            dayViews[2].setBackground(null);
        }
        if (enabledDays[4]) {
            dayViews[3].setBackgroundResource(R.drawable.circle_check_day);
        } else {
            dayViews[3].setBackground(null);
        }
        if (enabledDays[5]) {
            dayViews[4].setBackgroundResource(R.drawable.circle_check_day);
        } else {
            dayViews[4].setBackground(null);
        }
        if (enabledDays[6]) {
            dayViews[5].setBackgroundResource(R.drawable.circle_check_day);
        } else {
            dayViews[5].setBackground(null);
        }
        if (enabledDays[7]) {
            dayViews[6].setBackgroundResource(R.drawable.circle_check_day);
        } else {
            dayViews[6].setBackground(null);
        }

        // dinh dang 12 gio
        if (!use24Hour) {
            // oldHour keeps the 24-hour value that decides AM or PM. For example, 13 shows 1 PM,
            // 12 stays 12 PM, and 0 becomes 12 AM after the zero check below.
            int oldHour = hour;
            if (hour > 12) {
                hour -= 12;
            }
            if (oldHour >= 12) {
                textViewPMHour.setText(getResources().getString(R.string.p_m));
                textViewAMHour.setText("");
            } else {
                textViewPMHour.setText("");
                textViewAMHour.setText(getResources().getString(R.string.a_m));
            }
            if (hour == 0) {
                hour = 12;
            }
        }
        // Cap nhat gio phut
        setMediumPair(hourTens, hourOnes, hour);
        setMediumPair(minuteTens, minuteOnes, minute);
    }

    // trang thai bao thuc nhanh dang hoat dong
    public boolean fastAlarmActive;

    /**
     * hours is the whole number of hours, and minutes is what is left after removing whole hours.
     * For example, 5,400,000 ms gives 1 and 90 % 60 = 30.
     */
    public final void showCountdown(long countdownTime) {
        int hours = (int) TimeUnit.MILLISECONDS.toHours(countdownTime);
        int minutes = (int) ((int) TimeUnit.MILLISECONDS.toMinutes(countdownTime) % TimeUnit.HOURS.toMinutes(1));
        // bao thuc nhanh dang reo thi hien 00:00
        if (slot == 4) {
            // While the quick alarm itself is ringing (slot 4), 00:00 is shown regardless of the
            // value passed in.
            hours=0;
            minutes = 0;
        }
        // Cap nhat gio phut bao thuc nhanh
        setMediumPair(fastHourTensIcon, fastHourOnesIcon, hours);
        setMediumPair(fastMinuteTensIcon, fastMinuteOnesIcon, minutes);
    }

    /**
     * Creates the timer only when none exists, so repeated resumes do not run two loops. Each
     * cycle lasts 250 ms, giving four clock updates and two full blink periods per second.
     */
    public final void startBlinking() {
        if (blinkTimer == null) {
            // onTick does nothing, because the 250 ms interval equals the duration. All the work
            // happens in onFinish.
            blinkTimer = new CountDownTimer(250, 250) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // Called every quarter second so the seconds digits change promptly. The
                    // heavier minute work inside updateClock is skipped unless the minute changed.
                    updateClock();
                    if (blinkState) {
                        // Blinking off state
                        switch (slot) {
                            case 1:
                                alarm1Icon.setImageResource(R.drawable.bat_chuong);
                                break;
                            case 2:
                                alarm2Icon.setImageResource(R.drawable.bat_chuong);
                                break;
                            case 3:
                                alarm3Icon.setImageResource(R.drawable.bat_chuong);
                                break;
                            case 4:
                                // For the quick alarm, the off phase removes the icon entirely
                                // instead of showing a second image.
                                fastIcon.setImageDrawable(null);
                                break;
                        }
                        blinkState = false;
                    } else {
                        // Blinking on state
                        switch (slot) {
                            case 1:
                                alarm1Icon.setImageResource(R.drawable.bat_chuong_hai);
                                break;
                            case 2:
                                alarm2Icon.setImageResource(R.drawable.bat_chuong_hai);
                                break;
                            case 3:
                                alarm3Icon.setImageResource(R.drawable.bat_chuong_hai);
                                break;
                            case 4:
                                fastIcon.setImageResource(R.drawable.ic_fast_alarm);
                                break;
                        }
                        blinkState = true;
                    }
                    // Restarting the same timer from its own onFinish turns the one-shot countdown
                    // into an endless loop. Only onPause ends it.
                    start();
                }
            }.start();
        }
    }

    /**
     * Seconds are redrawn on every call. Hours, minutes, the midnight date refresh and the
     * quick-alarm countdown run only when the minute differs from lastMinute.
     */
    public final void updateClock() {
        Calendar calendar = Calendar.getInstance();
        int newMinute = calendar.get(Calendar.MINUTE);
        int seconds = calendar.get(Calendar.SECOND);
        // Cap nhat neu phut thay doi
        if (lastMinute != newMinute) {
            // Stored first, so the minute block runs once per minute even though this method runs
            // four times a second.
            lastMinute = newMinute;
            int hours = calendar.get(Calendar.HOUR_OF_DAY); // 24 cho dinh dang 24 gio
            // Neu 0h0m hien thi lai ngay thang nam
            if (hours == 0 && newMinute == 0 ) {
                updateDate();
            }

            // dinh dang 12 gio
            if (!use24Hour) {
                // The label is chosen before the hour is reduced, so 12:xx still counts as PM. For
                // example, hour 0 shows AM and then displays as 12.
                if (hours >= 12) {
                    pmHourLabel.setText(getResources().getString(R.string.p_m));
                    amHourLabel.setText("");
                } else {
                    pmHourLabel.setText("");
                    amHourLabel.setText(getResources().getString(R.string.a_m));
                }
                // dinh dang 12 gio
                if (hours > 12) {
                    hours -= 12;
                }
                if (hours == 0) {
                    hours = 12;
                }
            }
            // Cap nhat gio, phut
            setPair(hourTensIcon, hourOnesIcon, hours);
            setPair(minuteTensIcon, minuteOnesIcon, newMinute);
            // cap nhat bao thuc nhanh
            if (fastAlarmActive) {
                // Time left until the quick alarm, measured with the same Calendar instance used
                // for the clock digits.
                long diff = fastAlarmTime - calendar.getTimeInMillis();
                // Neu con duoi 1 phut
                if ( diff <= 60_000 ) {
                    // tat bao thuc nhanh
                    fastAlarmActive = false;
                    // Clearing the stored time makes updateFastAlarm take its "not set" branch:
                    // the off icon and the configured duration. For example, 45,000 ms left is
                    // within the one-minute limit and triggers this.
                    PreferenceStore.getInstance(this).putLong("time_set_alarm_fast", 0L);
                    updateFastAlarm();
                } else {
                    // Cap nhat bao thuc nhanh
                    showCountdown(diff);
                }
            }
        }
        // Cap nhat giay
        setSecondPair(secondTensIcon, secondOnesIcon, seconds);
    }

    /**
     * Read in loadPreferences before the first updateWeather. It decides both the unit icon and
     * whether readings are converted to Fahrenheit.
     */
    public boolean showC; // true: do C, false: do F
    /**
     * Makes the icon and unit setup in updateWeather run once per page. Later calls reuse windUnit
     * as it was resolved the first time.
     */
    public boolean unitsLoaded; // da ve icon thoi tiet
    /**
     * 0 means the stored preference was unset. It is then replaced, on the first updateWeather
     * call, by a unit picked from the km_wind string resource.
     */
    public int windUnit; // 1 km/h, 2 m/s, 3 mph

    /**
     * Weather views are looked up inside three includes that share child ids, so each include is
     * searched separately. Digits are drawn only for plausible temperatures, while the wind icon's
     * rotation is updated on every call.
     */
    public final void updateWeather(int thermal, float wind, int humidity) {
        // Lay view do am
        View includeHumidity = findViewById(R.id.includeHumidity);
        ImageView humidityHundreds = includeHumidity.findViewById(R.id.imageViewHangTram);
        ImageView humidityTens = includeHumidity.findViewById(R.id.imageViewHangChuc);
        ImageView humidityOnes = includeHumidity.findViewById(R.id.imageViewDonVi);
        // Lay view gio
        View includeWin = findViewById(R.id.includeWin);
        ImageView windHundreds = includeWin.findViewById(R.id.imageViewHangTram);
        ImageView windTens = includeWin.findViewById(R.id.imageViewHangChuc);
        ImageView windOnes = includeWin.findViewById(R.id.imageViewDonVi);

        // Wind arrives in m/s. windKmh is always km/h (5 m/s gives 18) and only sets the
        // icon's rotation speed, whatever unit is displayed.
        int windKmh = (int) (wind * 3.6); // km/h
        // Lay view nhiet do
        View includeNhietDo = findViewById(R.id.includeNhietDo);
        ImageView tempHundreds = includeNhietDo.findViewById(R.id.imageViewHangTram);
        ImageView tempTens = includeNhietDo.findViewById(R.id.imageViewHangChuc);
        ImageView tempOnes = includeNhietDo.findViewById(R.id.imageViewDonVi);

        // Needed outside the one-time block, because the rotation is restarted or cleared on every
        // call.
        ImageView windImageView = includeWin.findViewById(R.id.imageViewIcon);
        // Ve icon do am, nhiet do, gio chi 1 lan
        if (!unitsLoaded) {
            // Set before drawing, so every later call, including onWeatherUpdate, skips the icon
            // and unit setup.
            unitsLoaded = true;
            ImageView windUnitImageView = includeWin.findViewById(R.id.imageIconUnit);
            ImageView tempUnitImageView = includeNhietDo.findViewById(R.id.imageIconUnit);
            ImageView tempImageView = includeNhietDo.findViewById(R.id.imageViewIcon);
            ImageView humidityImageView = includeHumidity.findViewById(R.id.imageViewIcon);
            ImageView humidityUnitImageView = includeHumidity.findViewById(R.id.imageIconUnit);
            humidityUnitImageView.setImageResource(R.drawable.ic_phan_tram);
            humidityImageView.setImageResource(R.drawable.ic_humidity);
            windImageView.setImageResource(R.drawable.ic_wind);
            tempImageView.setImageResource(R.drawable.icon_am_ke);
            if (!showC) {
                tempUnitImageView.setImageResource(R.drawable.icon_do_f);
            } else {
                tempUnitImageView.setImageResource(R.drawable.icon_do_c);
            }
            // Doc don vi cua toc do gio
            windUnit = PreferenceStore.getInstance(this).getInt("don_vi_wind", 0);
            // An unset unit follows the locale's km_wind string. "km" gives km/h, "ms" gives m/s,
            // and anything else gives mph. The resolved value stays in windUnit only and is not
            // written back to preferences.
            if (windUnit == 0) {
                // neu don vi la mac dinh
                if (getString(R.string.km_wind).equals("km")) {
                    //don vi km/h
                    windUnit = 1;
                    windUnitImageView.setImageResource(R.drawable.ic_km);
                } else if (getString(R.string.km_wind).equals("ms")) {
                    //don vi m/s
                    windUnit = 2;
                    windUnitImageView.setImageResource(R.drawable.ic_m_s);
                } else {
                    //don vi mph
                    windUnit = 3;
                    windUnitImageView.setImageResource(R.drawable.ic_mph);
                }
            } else if (windUnit == 1) {
                //don vi km/h
                windUnitImageView.setImageResource(R.drawable.ic_km);
            } else if (windUnit == 2) {
                //don vi m/s
                windUnitImageView.setImageResource(R.drawable.ic_m_s);
            } else if (windUnit == 3) {
                //don vi mph
                windUnitImageView.setImageResource(R.drawable.ic_mph);
            }
        }
        // toc do gio theo don vi hien thi
        int displayWind;
        // The speed arrives in m/s and is truncated after conversion. For example, 5 m/s shows 18
        // in km/h, 5 in m/s, and 11 in mph (5 × 2.236936 = 11.18). A windUnit outside 1..3 shows
        // 0.
        switch (windUnit) {
            default:
                displayWind = 0;
                break;
            case 1:
                displayWind = (int) (wind * 3.6);
                break;
            case 2:
                displayWind = (int) wind;
                break;
            case 3:
                displayWind = (int) (wind * 2.236936);
                break;
        }

        // The test is made on the raw value, before any Fahrenheit conversion. At 95 or more,
        // including the stored default of 100, no temperature, wind or humidity digits are
        // updated.
        if (thermal < 95) {

            if (!showC) {
                // Conversion truncates toward zero. For example, 20 °C becomes 68, and -20 °C
                // becomes -4.
                thermal = (int) (thermal * 1.8 + 32);
            }
            // The minus sign goes in the slot just left of the digits. For example, -4 puts the
            // sign in tens and 4 in ones, while -12 puts the sign in hundreds with 1 and 2 after
            // it.
            if (thermal < 0) {
                tempHundreds.setImageDrawable(null);
                if (Math.abs(thermal) < 10) {
                    tempTens.setImageResource(R.drawable.dau_am);
                    setWeatherDigit(tempOnes, Math.abs(thermal));
                } else {
                    tempHundreds.setImageResource(R.drawable.dau_am);
                    setWeatherPair(tempTens, tempOnes, Math.abs(thermal));
                }
            } else {
                // Hien thi nhiet do
                tempHundreds.setImageDrawable(null);
                // Leading slots are cleared so that a shorter number never keeps digits from an
                // earlier, longer reading. For example, 9 after 23 blanks the tens slot.
                if (thermal < 10) {
                    tempTens.setImageDrawable(null);
                    setWeatherDigit(tempOnes, thermal);
                } else if (thermal < 100) {
                    setWeatherPair(tempTens, tempOnes, thermal);
                } else {
                    setThreeDigits(tempHundreds, tempTens, tempOnes, thermal);
                }
            }
            // Wind uses the same layout: blanks for unused leading places and three digits from
            // 100 upward.
            if (displayWind < 100) {
                windHundreds.setImageDrawable(null);
                if (displayWind < 10) {
                    windTens.setImageDrawable(null);
                    setWeatherDigit(windOnes, displayWind);
                } else {
                    setWeatherPair(windTens, windOnes, displayWind);
                }
            } else {
                setThreeDigits(windHundreds, windTens, windOnes, displayWind);
            }
            // Cap nhat Humidity
            if (humidity < 100) {
                // Humidity under 100 clears the hundreds slot. A reading of exactly 100 goes to
                // setThreeDigits and shows 1, 0, 0.
                humidityHundreds.setImageDrawable(null);
                if (humidity < 10) {
                    humidityTens.setImageDrawable(null);
                    setWeatherDigit(humidityOnes, humidity);
                } else {
                    setWeatherPair(humidityTens, humidityOnes, humidity);
                }
            } else {
                setThreeDigits(humidityHundreds, humidityTens, humidityOnes, humidity);
            }
        }
        // toc do quay icon gio theo km/h
        if (windKmh > 0) {
            // One full turn takes 2600 ms minus 100 ms per km/h, with a floor of 50 ms. So 10 km/h
            // turns in 1600 ms, and 26 km/h or more spins at the 50 ms floor. A calm reading of 0
            // starts no new animation and stops the one of an earlier reading.
            int windDuration = 2600 - (windKmh * 100);
            // The duration shrinks by 100 ms per km/h, so 26 km/h would give -0 after the floor.
            // For example, 25 km/h gives 100 ms and 30 km/h gives -400, which is raised to 50.
            if (windDuration < 50) {
                windDuration = 50;
            }
            // The rotation pivots around the icon's own center, from 0 to 359 degrees, so the loop
            // does not draw the same angle twice at the seam.
            RotateAnimation anim = new RotateAnimation(0f, 359f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setDuration(windDuration);
            anim.setInterpolator(new LinearInterpolator());
            // A linear interpolator and infinite repeat give constant-speed spinning. fillAfter
            // keeps the last angle if the animation is cleared.
            anim.setFillAfter(true);
            anim.setRepeatCount(Animation.INFINITE);
            // Starting a new animation replaces the previous one, so each weather update retunes
            // the speed.
            windImageView.startAnimation(anim);
        } else windImageView.clearAnimation();
    }

    /**
     * Splits a number into three weather-style digits. For example, 123 gives 1, 2 and 3, and 100
     * gives 1, 0 and 0. The hundreds slot is drawn last but ends in the same state.
     */
    public final void setThreeDigits(ImageView firstDigit, ImageView secondDigit, ImageView thirdDigit, int number) {
        int hundreds = number / 100;
        int tens = (number % 100) / 10;
        int ones = (number % 100) % 10;
        setWeatherDigit(secondDigit, tens);
        setWeatherDigit(thirdDigit, ones);
        setWeatherDigit(firstDigit, hundreds);
    }

    /**
     * In preview nothing is sent to the service, but the page still closes. A real alarm passes
     * the minutes in "key_repeat" with keyExtra "setRepeat" so the service can reschedule.
     */
    public final void startRepeatService(int repeatTime) {
        if (!previewMode) {
            Intent intent = new Intent(this, AlarmServiceMusic.class);
            intent.putExtra("key_repeat", repeatTime);
            intent.putExtra("keyExtra","setRepeat");
            // From API 26 a service started from the background must be a foreground service, so
            // startForegroundService is used there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        }

        // Runs in both modes, so a snooze press always closes the page.
        finish();
    }

    /**
     * Picks which eight digit views hold day, month and year according to dateFormat, then fills
     * them from the current Calendar. The weekday name is set in the same call.
     */
    public final void updateDate() {
        // Cap nhat ngay trong tuan
        AppCompatTextView dayInDay = findViewById(R.id.textViewDayinDay);
        ImageView imageViewNgayChuc;
        ImageView imageViewNgayDonVi;
        ImageView imageViewThangChuc;
        ImageView imageViewThangDonVi;
        ImageView imageViewNamHangNghin;
        ImageView imageViewNamHangTram;
        ImageView imageViewNamHangChuc;
        ImageView imageViewNamHangDonVi;
        // dinh dang nam-thang-ngay
        if (dateFormat.equals("ko")) {
            // For "ko" the ten fixed slots are reassigned so the row reads year-month-day. The
            // year fills the first four slots, dashes go in slots five and eight, the month fills
            // slots six and seven, and the day fills the last two.
            imageViewNamHangNghin = findViewById(R.id.imageViewNgayChuc);
            imageViewNamHangTram = findViewById(R.id.imageViewNgayDonVi);
            imageViewNamHangChuc = findViewById(R.id.imageViewGachNgangMot);
            imageViewNamHangDonVi = findViewById(R.id.imageViewThangChuc);
            ((ImageView) findViewById(R.id.imageViewThangDonVi)).setImageResource(R.drawable.icon_gach_ngang);
            imageViewThangChuc = findViewById(R.id.imageViewGachNgangHai);
            imageViewThangDonVi = findViewById(R.id.imageViewNamHangNghin);
            ((ImageView) findViewById(R.id.imageViewNamHangTram)).setImageResource(R.drawable.icon_gach_ngang);
            imageViewNgayChuc = findViewById(R.id.imageViewNamHangChuc);
            imageViewNgayDonVi = findViewById(R.id.imageViewNamHangDonVi);
        } else {
            // For "usa" only the day and month slot pairs are swapped, giving month/day/year. The
            // year views stay in place.
            if (dateFormat.equals("usa")) {
                // thang/ngay/nam
                imageViewNgayChuc = findViewById(R.id.imageViewThangChuc);
                imageViewNgayDonVi = findViewById(R.id.imageViewThangDonVi);
                imageViewThangChuc = findViewById(R.id.imageViewNgayChuc);
                imageViewThangDonVi = findViewById(R.id.imageViewNgayDonVi);
            } else {
                // ngay/thang/nam
                imageViewNgayChuc = findViewById(R.id.imageViewNgayChuc);
                imageViewNgayDonVi = findViewById(R.id.imageViewNgayDonVi);
                imageViewThangChuc = findViewById(R.id.imageViewThangChuc);
                imageViewThangDonVi = findViewById(R.id.imageViewThangDonVi);
            }
            // The year keeps its own four slots for every non-"ko" format.
            imageViewNamHangNghin = findViewById(R.id.imageViewNamHangNghin);
            imageViewNamHangTram = findViewById(R.id.imageViewNamHangTram);
            imageViewNamHangChuc = findViewById(R.id.imageViewNamHangChuc);
            imageViewNamHangDonVi = findViewById(R.id.imageViewNamHangDonVi);
        }
        // hien thi text ngay
        Calendar calendar;
        int dayOfWeek, dayOfMonth, month, year;
        // A single Calendar instance supplies all four fields, so they come from one moment even
        // across midnight.
        calendar = Calendar.getInstance();
        dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        month = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);
        // Cap nhat ngay thang nam
        setSmallPair(imageViewNgayChuc, imageViewNgayDonVi, dayOfMonth);
        // Calendar months run from 0 to 11, hence the +1. For example, March is 2 and shows as 03.
        setSmallPair(imageViewThangChuc, imageViewThangDonVi, month + 1);
        // Each step takes the leading digit and keeps the remainder. For example, 2024 gives 2,
        // then 024 gives 0, then 24 gives 2, and finally 4.
        setSmallDigit(imageViewNamHangNghin, year / 1000);
        year = year % 1000;
        setSmallDigit(imageViewNamHangTram, year / 100);
        year = year % 100;
        setSmallDigit(imageViewNamHangChuc, year / 10);
        year = year % 10;
        setSmallDigit(imageViewNamHangDonVi, year);
        //ngay trong tuan
        switch (dayOfWeek) {
            // Calendar.DAY_OF_WEEK always returns one of these seven constants, so one case always
            // matches.
            case Calendar.SUNDAY:
                dayInDay.setText(getResources().getString(R.string.sunday));
                break;
            case Calendar.MONDAY:
                dayInDay.setText(getResources().getString(R.string.monday));
                break;
            case Calendar.TUESDAY:
                dayInDay.setText(getResources().getString(R.string.tuesday));
                break;
            case Calendar.WEDNESDAY:
                dayInDay.setText(getResources().getString(R.string.wednesday));
                break;
            case Calendar.THURSDAY:
                dayInDay.setText(getResources().getString(R.string.thursday));
                break;
            case Calendar.FRIDAY:
                dayInDay.setText(getResources().getString(R.string.friday));
                break;
            case Calendar.SATURDAY:
                dayInDay.setText(getResources().getString(R.string.saturday));
                break;
        }
    }

    /**
     * Medium digit images are used by the alarm rows and the quick countdown. Any value outside
     * 0..9 matches no case and leaves the previous image in place.
     */
    public final void setMediumDigit(ImageView numberImageView, int number) {
        switch (number) {
            case 0:
                numberImageView.setImageResource(R.drawable.ic_number_medium_0);
                break;
            case 1:
                numberImageView.setImageResource(R.drawable.ic_number_medium_1);
                break;
            case 2:
                numberImageView.setImageResource(R.drawable.ic_number_medium_2);
                break;
            case 3:
                numberImageView.setImageResource(R.drawable.ic_number_medium_3);
                break;
            case 4:
                numberImageView.setImageResource(R.drawable.ic_number_medium_4);
                break;
            case 5:
                numberImageView.setImageResource(R.drawable.ic_number_medium_5);
                break;
            case 6:
                numberImageView.setImageResource(R.drawable.ic_number_medium_6);
                break;
            case 7:
                numberImageView.setImageResource(R.drawable.ic_number_medium_7);
                break;
            case 8:
                numberImageView.setImageResource(R.drawable.ic_number_medium_8);
                break;
            case 9:
                numberImageView.setImageResource(R.drawable.ic_number_medium_9);
                break;
        }
    }

    /**
     * Large images for the main clock's hours and minutes. Values outside 0..9 leave the view
     * unchanged.
     */
    public final void setDigit(ImageView numberImageView, int number) {
        switch (number) {
            case 0:
                numberImageView.setImageResource(R.drawable.ic_number_0);
                break;
            case 1:
                numberImageView.setImageResource(R.drawable.ic_number_1);
                break;
            case 2:
                numberImageView.setImageResource(R.drawable.ic_number_2);
                break;
            case 3:
                numberImageView.setImageResource(R.drawable.ic_number_3);
                break;
            case 4:
                numberImageView.setImageResource(R.drawable.ic_number_4);
                break;
            case 5:
                numberImageView.setImageResource(R.drawable.ic_number_5);
                break;
            case 6:
                numberImageView.setImageResource(R.drawable.ic_number_6);
                break;
            case 7:
                numberImageView.setImageResource(R.drawable.ic_number_7);
                break;
            case 8:
                numberImageView.setImageResource(R.drawable.ic_number_8);
                break;
            case 9:
                numberImageView.setImageResource(R.drawable.ic_number_9);
                break;
        }
    }

    /**
     * Seconds have their own image set. They are redrawn four times a second by way of
     * updateClock.
     */
    public final void setSecondDigit(ImageView numberImageView, int number) {
        switch (number) {
            case 0:
                numberImageView.setImageResource(R.drawable.ic_number_second_0);
                break;
            case 1:
                numberImageView.setImageResource(R.drawable.ic_number_second_1);
                break;
            case 2:
                numberImageView.setImageResource(R.drawable.ic_number_second_2);
                break;
            case 3:
                numberImageView.setImageResource(R.drawable.ic_number_second_3);
                break;
            case 4:
                numberImageView.setImageResource(R.drawable.ic_number_second_4);
                break;
            case 5:
                numberImageView.setImageResource(R.drawable.ic_number_second_5);
                break;
            case 6:
                numberImageView.setImageResource(R.drawable.ic_number_second_6);
                break;
            case 7:
                numberImageView.setImageResource(R.drawable.ic_number_second_7);
                break;
            case 8:
                numberImageView.setImageResource(R.drawable.ic_number_second_8);
                break;
            case 9:
                numberImageView.setImageResource(R.drawable.ic_number_second_9);
                break;
        }
    }

    /**
     * Small images for the date row, called by setSmallPair and digit by digit for the year.
     */
    public final void setSmallDigit(ImageView numberImageView, int number) {
        switch (number) {
            case 0:
                numberImageView.setImageResource(R.drawable.so_khong_b);
                break;
            case 1:
                numberImageView.setImageResource(R.drawable.so_mot_b);
                break;
            case 2:
                numberImageView.setImageResource(R.drawable.so_hai_b);
                break;
            case 3:
                numberImageView.setImageResource(R.drawable.so_ba_b);
                break;
            case 4:
                numberImageView.setImageResource(R.drawable.so_bon_b);
                break;
            case 5:
                numberImageView.setImageResource(R.drawable.so_nam_b);
                break;
            case 6:
                numberImageView.setImageResource(R.drawable.so_sau_b);
                break;
            case 7:
                numberImageView.setImageResource(R.drawable.so_bay_b);
                break;
            case 8:
                numberImageView.setImageResource(R.drawable.so_tam_b);
                break;
            case 9:
                numberImageView.setImageResource(R.drawable.so_chin_b);
                break;
        }
    }

    /**
     * Maps a weather code string to an image. Day and night variants share an image where only one
     * exists. An unrecognised code falls back to the same image as "03d"/"03n".
     */
    public final void setWeatherIcon(String icon) {
        ImageView iconWeather = findViewById(R.id.imageViewiconWeather);
        if (icon.equals("01d")) {// ngay troi nang
            iconWeather.setImageResource(R.drawable.weather_troi_nang);
        } else if (icon.equals("01n")) {// dem troi quang
            iconWeather.setImageResource(R.drawable.weather_troi_quang_may_sao);
        } else if (icon.equals("02d")) {// ngay may
            iconWeather.setImageResource(R.drawable.weather_may_nang);
        } else if (icon.equals("02n")) {// dem may
            iconWeather.setImageResource(R.drawable.weather_may_toi);
        } else if (icon.equals("03d") || icon.equals("03n")) {//it may.
            iconWeather.setImageResource(R.drawable.weather_it_may);
        } else if (icon.equals("04d") || icon.equals("04n")) {// nhieu may.
            iconWeather.setImageResource(R.drawable.weather_nhieu_may);
        } else if (icon.equals("09d") || icon.equals("09n")) {// mua lon.
            iconWeather.setImageResource(R.drawable.weather_mua_lon);
        } else if (icon.equals("10d")) {// mua nang.
            iconWeather.setImageResource(R.drawable.weather_mua_nang);
        } else if (icon.equals("10n")) {// mua dem.
            iconWeather.setImageResource(R.drawable.weather_mua_trang_sao);
        } else if (icon.equals("11d") || icon.equals("11n")) {// dong
            iconWeather.setImageResource(R.drawable.weather_may_dong);
        } else if (icon.equals("13d") || icon.equals("13n")) {// tuyet.
            iconWeather.setImageResource(R.drawable.weather_tuyet);
        } else if (icon.equals("50d") || icon.equals("50n")) {// suong mu.
            iconWeather.setImageResource(R.drawable.weather_suong_mu);
        } else {
            iconWeather.setImageResource(R.drawable.weather_it_may);
        }
    }

    /**
     * Weather-style digits for temperature, wind and humidity. A value outside 0..9 leaves the
     * view unchanged.
     */
    public final void setWeatherDigit(ImageView numberImageView, int number) {
        switch (number) {
            case 0:
                numberImageView.setImageResource(R.drawable.ic_number_wt_0);
                break;
            case 1:
                numberImageView.setImageResource(R.drawable.ic_number_wt_1);
                break;
            case 2:
                numberImageView.setImageResource(R.drawable.ic_number_wt_2);
                break;
            case 3:
                numberImageView.setImageResource(R.drawable.ic_number_wt_3);
                break;
            case 4:
                numberImageView.setImageResource(R.drawable.ic_number_wt_4);
                break;
            case 5:
                numberImageView.setImageResource(R.drawable.ic_number_wt_5);
                break;
            case 6:
                numberImageView.setImageResource(R.drawable.ic_number_wt_6);
                break;
            case 7:
                numberImageView.setImageResource(R.drawable.ic_number_wt_7);
                break;
            case 8:
                numberImageView.setImageResource(R.drawable.ic_number_wt_8);
                break;
            case 9:
                numberImageView.setImageResource(R.drawable.ic_number_wt_9);
                break;
        }
    }

    /**
     * Enabled alarms get the "bat" image of their type and disabled ones the "off" image. A type
     * other than 0, 1 or 2 draws nothing.
     */
    public final void setAlarmIcon(ImageView numberImageView, int type, boolean enabled) {
        if (enabled) {
            switch (type) {
                case 0:
                    numberImageView.setImageResource(R.drawable.bat_chuong);
                    break;
                case 1:
                    numberImageView.setImageResource(R.drawable.bat_math);
                    break;
                case 2:
                    numberImageView.setImageResource(R.drawable.bat_game);
                    break;
            }
        } else {
            switch (type) {
                case 0:
                    numberImageView.setImageResource(R.drawable.ic_off_chuong);
                    break;
                case 1:
                    numberImageView.setImageResource(R.drawable.ic_off_math);
                    break;
                case 2:
                    numberImageView.setImageResource(R.drawable.ic_off_game);
                    break;
            }
        }
    }

    /**
     * Tens then ones. For example, 59 draws 5 and 9. A value above 99 gives a tens digit that
     * matches no image case.
     */
    public final void setMediumPair(ImageView firstDigit, ImageView secondDigit, int number) {
        setMediumDigit(firstDigit, number / 10);
        setMediumDigit(secondDigit, number % 10);
    }

    /**
     * Same tens/ones split for the large main-clock digits.
     */
    public final void setPair(ImageView firstDigit, ImageView secondDigit, int number) {
        setDigit(firstDigit, number / 10);
        setDigit(secondDigit, number % 10);
    }

    /**
     * Same split for the small date digits. For example, month 12 draws 1 and 2.
     */
    public final void setSmallPair(ImageView firstDigit, ImageView secondDigit, int number) {
        setSmallDigit(firstDigit, number / 10);
        setSmallDigit(secondDigit, number % 10);
    }

    /**
     * Same split for the seconds digits. For example, 7 seconds draws 0 and 7.
     */
    public final void setSecondPair(ImageView firstDigit, ImageView secondDigit, int number) {
        setSecondDigit(firstDigit, number / 10);
        setSecondDigit(secondDigit, number % 10);
    }

    /**
     * Two-place weather numbers such as 68 or 45. Callers choose this helper only for values from
     * 10 to 99.
     */
    public final void setWeatherPair(ImageView firstDigit, ImageView secondDigit, int number) {
        setWeatherDigit(firstDigit, number / 10);
        setWeatherDigit(secondDigit, number % 10);
    }

    //==============================================================================================
    // Phan hoi khi nhan nut: phat am thanh va rung ngan.
    //==============================================================================================
    public final void playFeedback() {
        // Play sound if enabled
        if (soundEnabled) {
            // Any failure while creating or starting the click sound is printed and skipped, so
            // the vibration below still runs.
            try {
                // The previous click is stopped and released before replacing it, so rapid presses
                // never hold several players at once.
                if (player != null) {
                    if (player.isPlaying()) {
                        player.stop();
                    }
                    player.release();
                }
                // A new player per press restarts the sound from its beginning each time.
                player = MediaPlayer.create(MainBaoThuc.this, R.raw.am_button_alarm);
                player.start();
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }

        // Stop vibrator if active
        if (AlarmServiceMusic.vibrator != null) {
            // This cancels whatever vibration is held in the service's shared static field before
            // reusing it, so the click buzz replaces it.
            AlarmServiceMusic.vibrator.cancel();
            AlarmServiceMusic.vibrator = null;
        }

        // Start short vibration if enabled
        if (vibrateEnabled) {
            // Start vibrator
            AlarmServiceMusic.vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // The field now points at this page's vibrator for a single 100 ms pulse.
            if (AlarmServiceMusic.vibrator != null) {
                // VibrationEffect exists only from API 26. Older devices use the deprecated
                // millisecond overload for the same 100 ms pulse.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    AlarmServiceMusic.vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    AlarmServiceMusic.vibrator.vibrate(100);
                }
            }
        }
    }

}
