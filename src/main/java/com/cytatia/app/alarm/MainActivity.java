/*
 * Runs the main clock screen of an alarm app, drawing every number by choosing digit images rather
 * than text. A timer redraws the clock every second. The same screen shows the date row, three
 * alarm rows, a quick-alarm countdown and a weather block. onCreate reads settings such as
 * 12/24-hour mode, sound, vibration and units from PreferenceStore through applyTheme, and the
 * alarm rows and quick-alarm view are drawn only after that so they use those values. Pressing a
 * round button gives sound and vibration, and releasing it opens a dialog, the settings screen or
 * the rating screen; dialog results return through dialogListener and redraw the affected row. The
 * timer starts in onResume and is cancelled in onPause, so the clock ticks only while the screen
 * is visible.
 */
package com.cytatia.app.alarm;

import dialog.FastAlarmDialog;
import dialog.SetAlarmDialog;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;


import android.app.ActivityManager;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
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
import androidx.fragment.app.FragmentManager;

import com.cytatia.app.alarm.clock.pro.R;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import common.AdBannerHelper;
import com.alarmclock.app.common.RingtoneUtils;
import alarm.app.common.util.AlarmNotifier;
import com.alarmclock.app.common.AlarmScheduler;
import common.AppStartHelper;
import app.shared.data.prefs.PreferenceStore;
import common.WeatherListener;

public class MainActivity extends AppCompatActivity implements WeatherListener {
    /**
     * These are the selection codes stored in selectedIndex and matched in handleSelection. Codes
     * 1 to 3 are also the row index used in the "set_alarm_" and "type_alarm_" preference keys and
     * passed to AlarmScheduler, and 4 is passed to AlarmScheduler.cancelAlarm for the quick alarm.
     */
    private static final int ALARM_FAST = 4;
    private static final int ALARM_1 = 1;
    private static final int ALARM_2 = 2;
    private static final int ALARM_3 = 3;
    /**
     * This is not an alarm; it routes a release on the switch button to openRating through the
     * same selectAlarm path.
     */
    private static final int ACTION_RATING = 5;
    
    // UI Components - Clock Display
    public ImageView hourTensImage, hourOnesImage, minuteTensImage, minuteOnesImage;
    /**
     * The seconds images are redrawn on every tick, unlike the hour and minute images, which
     * change only when the minute does.
     */
    public ImageView secondTensImage, secondOnesImage;
    /**
     * In 12-hour mode only one of this pair holds text at a time; in 24-hour mode updateClock
     * never writes to either.
     */
    public AppCompatTextView amHourText, pmHourText;
    
    // UI Components - Fast Alarm
    public ImageView fastAlarmButtonImage, fastIconImage;
    /**
     * These show the hours and minutes of the quick-alarm countdown, or the configured delay when
     * no quick alarm is set, and are written only through updateFastCountdown.
     */
    public ImageView fastHourTensImage, fastHourOnesImage;
    public ImageView fastMinuteTensImage, fastMinuteOnesImage;
    
    // UI Components - 3 Alarms
    public ImageView alarm1Image, alarm2Image, alarm3Image;
    
    // UI Components - Control Buttons
    public ImageView switchAlarmImage, settingImage;
    /**
     * applyTheme gives this a background and onCreate hides it, so initializeViews must assign it
     * before applyTheme runs.
     */
    public FrameLayout adContainer;
    
    // Configuration
    public boolean vibrateEnabled;
    /**
     * Read in applyTheme. playButtonFeedback checks it on every press, and onDestroy checks it to
     * decide whether to release the player.
     */
    public boolean soundEnabled;
    /**
     * Selects 12-hour display in updateClock and updateAlarmRow; setQuickAlarm reads the
     * preference again and does not use this field.
     */
    public boolean is24Hour;
    /**
     * Decides the Fahrenheit conversion on each weather draw, but the unit icon is chosen only on
     * the first draw.
     */
    public boolean isCelsius;
    /**
     * windUnit values 1, 2 and 3 select the km/h, m/s and mph readings in showWeatherData and are
     * resolved on the first draw. firstDayOfWeek is handed to RingtoneUtils for the weekday labels
     * of each alarm row.
     */
    public int windUnit, firstDayOfWeek;
    
    // Media & Timers
    public Timer timer;
    /**
     * At most one click player is held; playButtonFeedback replaces it on each press, and
     * onDestroy releases the last one.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Becomes true after the first showWeatherData call, so the static icons and the wind unit are
     * set once per activity instance.
     */
    public boolean unitsLoaded;
    public AdBannerHelper bannerHelper;
    
    // State Management
    public String dateFormat = "en";
    /**
     * Holds the code of the last released button; the dialogs receive it as their "index_alarm"
     * argument.
     */
    public int selectedIndex;
    /**
     * -1 never equals a real minute, so the next updateClock redraws hours, minutes, AM/PM and the
     * countdown, not only the seconds.
     */
    public int lastMinute = -1;
    /**
     * Copy of the stored "time_set_alarm_fast" value, refreshed by updateFastAlarmView. 0 means no
     * quick alarm is set, and onFastAlarmClick tests it to choose between cancelling and setting.
     */
    public long fastAlarmTime;
    /**
     * True only while a stored due time exists; updateClock uses it to decide whether to recompute
     * the countdown each minute.
     */
    public boolean fastAlarmActive = false;

    @Override
    public void onWeatherUpdate(String iconCode, int temperature, float windSpeed, int humidity) {
        // Live readings go through the same drawing path that applyTheme uses for cached
        // preference values, so both look the same.
        showWeatherData(temperature, windSpeed, humidity);
        setWeatherIcon(iconCode);
    }

    // Dialog selection listener
    public final SetAlarmDialog.OnOptionSelectedListener dialogListener = this::onDialogResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The content view must be set before initializeViews, whose findViewById calls would
        // otherwise return null.
        setContentView(R.layout.activity_main_b);
        
        // Initialize preferences
        firstDayOfWeek = PreferenceStore.getInstance(this).getInt("ngay_dau_tuan", 0);
        // Makes the hardware volume keys on this screen adjust the alarm stream rather than media
        // volume.
        setVolumeControlStream(AudioManager.STREAM_ALARM);
        // The date format is read here so that the updateDate call in onResume arranges the date
        // slots for it; the default comes from a string resource.
        dateFormat = PreferenceStore.getInstance(this).getString("format_ngay_thang_nam",
                getResources().getString(R.string.get_ngay_thang));
        
        // Order matters here. Views are found first. applyTheme then sets is24Hour, the sound
        // flags and the adContainer backgrounds. Only after that are the three rows and the
        // quick-alarm view drawn, so they use the loaded 12/24-hour setting and the firstDayOfWeek
        // read above.
        initializeViews();
        applyTheme();
        // The first draw has no animation; dialog results redraw the same rows with animation.
        updateAlarmRow(ALARM_1, false);
        updateAlarmRow(ALARM_2, false);
        updateAlarmRow(ALARM_3, false);
        updateFastAlarmView(false);

        bannerHelper = new AdBannerHelper(this);
        bannerHelper.load();

        // Listeners are attached only after initializeViews has assigned every button field they
        // touch.
        setupTouchListeners();

        // Reset the active alarm count
        if (PreferenceStore.getInstance(this).getInt("number_active_alarm", 0) > 0) {
            // A positive stored count triggers cleanup when this screen opens: the snooze alarm is
            // cancelled, the count is set to 0 and the notification is removed.
            AlarmScheduler.cancelAlarm(getApplicationContext(), AlarmScheduler.SNOOZE);
            PreferenceStore.getInstance(this).putInt("number_active_alarm", 0);
            AlarmNotifier.cancelNotification(getApplicationContext());
        }
        
        // Stop any running music service
        if (isServiceRunning(AlarmServiceMusic.class)) {
            // The snooze count is zeroed before the service is stopped.
            PreferenceStore.getInstance(this).putInt("number_active_alarm", 0);
            // The music service is stopped only when the running-services check finds it.
            stopService(new Intent(this, AlarmServiceMusic.class));
        }
        
        // The ad area stays hidden here regardless of what bannerHelper.load does above.
        adContainer.setVisibility(View.GONE);
        
        if (AppStartHelper.shouldShowAd(this)) {
            AppStartHelper.show(this, 1, 5);
        }
        
        // Handle back button
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Back press does not use the default handling. It calls
                // AlarmScheduler.restoreAlarms and then finishes the activity.
                AlarmScheduler.restoreAlarms(getApplicationContext());
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        // The player is released only when soundEnabled is true, the same flag under which
        // playButtonFeedback creates it. The field is then nulled so nothing touches a released
        // player.
        if (bannerHelper != null) bannerHelper.destroy();
        if (soundEnabled && mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A cancelled java.util.Timer cannot be scheduled again, so onResume builds a fresh one
        // through startClockTimer.
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The timer's first tick is posted to the UI thread, so it runs only after onResume
        // returns. Resetting lastMinute and calling updateClock here draws the full clock at once,
        // and updateDate catches a date change that happened while the screen was paused.
        startClockTimer();
        lastMinute = -1;
        updateClock();
        updateDate();
    }

    public final void applyTheme() {
        findViewById(R.id.screen_color).setBackgroundColor(PreferenceStore.getInstance(this).getInt("color_screen",
                ContextCompat.getColor(this, R.color.color_screen_1)));
        
        View main = findViewById(R.id.background);
        // Theme values 1 and 5 give the same black background. The default 2 and any unlisted
        // value fall to the default branch.
        int theme = PreferenceStore.getInstance(this).getInt("launch", 2);
        
        switch (theme) {
            case 1:
                main.setBackgroundResource(R.drawable.bg_black);
                adContainer.setBackgroundResource(R.drawable.bg_black_ad);
                break;
            case 3:
                main.setBackgroundResource(R.drawable.bg_pink);
                adContainer.setBackgroundResource(R.drawable.bg_pink_ad);
                break;
            case 4:
                main.setBackgroundResource(R.drawable.bg_nhom_xuoc);
                adContainer.setBackgroundResource(R.drawable.bg_nhom_xuoc_ad);
                break;
            case 5:
                main.setBackgroundResource(R.drawable.bg_black);
                adContainer.setBackgroundResource(R.drawable.bg_black_ad);
                break;
            case 6:
                main.setBackgroundResource(R.drawable.bg_go_den);
                adContainer.setBackgroundResource(R.drawable.bg_go_den_ad);
                break;
            default:
                main.setBackgroundResource(R.drawable.bg_go);
                adContainer.setBackgroundResource(R.drawable.bg_go_ad);
                break;
        }
        
        // Falls back to the system 12/24-hour setting when no preference has been stored.
        is24Hour = PreferenceStore.getInstance(this).getBoolean("24_gio",
                DateFormat.is24HourFormat(this));
        soundEnabled = PreferenceStore.getInstance(this).getBoolean("sound", true);
        vibrateEnabled = PreferenceStore.getInstance(this).getBoolean("vibrate", true);
        isCelsius = PreferenceStore.getInstance(this).getBoolean("doc_dof", true);
        
        // These are cached weather values. The temperature default of 100 is at or above the 95
        // limit in showWeatherData, so with nothing cached no weather digits are drawn.
        showWeatherData(
                PreferenceStore.getInstance(this).getInt("temperature", 100),
                PreferenceStore.getInstance(this).getFloat("float_wind", 0.0F),
                PreferenceStore.getInstance(this).getInt("id_humidity", 0));
        
        // The default code and any unrecognised code both end up on the same drawable in
        // setWeatherIcon.
        setWeatherIcon(PreferenceStore.getInstance(this).getString("weather_ic", "03d"));
    }

    /**
     * Assigns every view field that applyTheme, setupTouchListeners and the drawing methods use,
     * so it must run first in onCreate.
     */
    public final void initializeViews() {
        fastAlarmButtonImage = findViewById(R.id.imageBTAlarmFast);
        fastIconImage = findViewById(R.id.imageViewIconFast);
        fastHourTensImage = findViewById(R.id.imageViewFastHourChuc);
        fastHourOnesImage = findViewById(R.id.imageViewFastHourDonVi);
        fastMinuteTensImage = findViewById(R.id.imageViewFastMinuteChuc);
        fastMinuteOnesImage = findViewById(R.id.imageViewFastMinuteDonVi);
        
        amHourText = findViewById(R.id.textViewAMHour);
        pmHourText = findViewById(R.id.textViewPMHour);
        
        hourTensImage = findViewById(R.id.imageViewGioChuc);
        hourOnesImage = findViewById(R.id.imageViewGioDonVi);
        minuteTensImage = findViewById(R.id.imageViewPhutHangChuc);
        minuteOnesImage = findViewById(R.id.imageViewPhutDonVi);
        secondTensImage = findViewById(R.id.imageViewGiayHangChuc);
        secondOnesImage = findViewById(R.id.imageViewGiayDonVi);
        
        alarm1Image = findViewById(R.id.imageViewAlarm1);
        alarm2Image = findViewById(R.id.imageViewAlarm2);
        alarm3Image = findViewById(R.id.imageViewAlarm3);
        
        settingImage = findViewById(R.id.imageViewSetting);
        switchAlarmImage = findViewById(R.id.imageViewSwichtAlarm);
        adContainer = findViewById(R.id.View_ADS);
        
        switchAlarmImage.setImageResource(R.drawable.nut_stopwhat);
        settingImage.setImageResource(R.drawable.nut_setting);
        alarm1Image.setImageResource(R.drawable.nut_set_alarm_mot);
        alarm2Image.setImageResource(R.drawable.nut_set_alarm_hai);
        alarm3Image.setImageResource(R.drawable.nut_set_alarm_ba);
        fastAlarmButtonImage.setImageResource(R.drawable.nut_set_alarm_fast);
    }

    /**
     * The quick-alarm icon gets a click listener, while the round buttons get touch listeners.
     * Only the buttons therefore get the pressed tint and feedback when the finger goes down.
     */
    public final void setupTouchListeners() {
        fastIconImage.setOnClickListener(this::onFastAlarmClick);
        switchAlarmImage.setOnTouchListener(this::onSwitchAlarmTouch);
        alarm1Image.setOnTouchListener(this::onAlarm1Touch);
        alarm2Image.setOnTouchListener(this::onAlarm2Touch);
        alarm3Image.setOnTouchListener(this::onAlarm3Touch);
        fastAlarmButtonImage.setOnTouchListener(this::onFastAlarmTouch);
        settingImage.setOnTouchListener(this::onSettingTouch);
    }

    // ==================== Touch / Dialog Handlers ====================

    private void onFastAlarmClick(View view) {
        // fastAlarmTime is the value last loaded by updateFastAlarmView, so the click acts on what
        // is shown. A positive value cancels the notification, the stored time and the scheduled
        // alarm; zero schedules a new one. In both cases updateFastAlarmView then reloads the
        // preference and redraws.
        if (fastAlarmTime > 0) {
            AlarmNotifier.cancelNotification(this);
            PreferenceStore.getInstance(this).putLong("time_set_alarm_fast", 0L);
            AlarmScheduler.cancelAlarm(getApplicationContext(), ALARM_FAST);
        } else {
            setQuickAlarm();
        }
        updateFastAlarmView(false);
    }

    private boolean onSwitchAlarmTouch(View view, MotionEvent event) {
        // Every round-button handler returns true so the view keeps receiving the rest of the
        // gesture. ACTION_DOWN tints the button and plays feedback; ACTION_UP removes the tint and
        // acts. Other actions, such as moves, are ignored.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                switchAlarmImage.setColorFilter(ContextCompat.getColor(this, R.color.colorTintBT));
                playButtonFeedback();
                break;
            case MotionEvent.ACTION_UP:
                switchAlarmImage.setColorFilter(null);
                // Releasing this button opens the rating screen and finishes this activity.
                selectAlarm(ACTION_RATING);
                break;
        }
        return true;
    }

    private boolean onAlarm1Touch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                alarm1Image.setColorFilter(ContextCompat.getColor(this, R.color.colorTintBT));
                playButtonFeedback();
                break;
            case MotionEvent.ACTION_UP:
                alarm1Image.setColorFilter(null);
                // Opens SetAlarmDialog for row 1, which reads the row from selectedIndex.
                selectAlarm(ALARM_1);
                break;
        }
        return true;
    }

    private boolean onAlarm2Touch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                alarm2Image.setColorFilter(ContextCompat.getColor(this, R.color.colorTintBT));
                playButtonFeedback();
                break;
            case MotionEvent.ACTION_UP:
                alarm2Image.setColorFilter(null);
                // Same path as row 1, with index 2.
                selectAlarm(ALARM_2);
                break;
        }
        return true;
    }

    private boolean onAlarm3Touch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                alarm3Image.setColorFilter(ContextCompat.getColor(this, R.color.colorTintBT));
                playButtonFeedback();
                break;
            case MotionEvent.ACTION_UP:
                alarm3Image.setColorFilter(null);
                // Same path as row 1, with index 3.
                selectAlarm(ALARM_3);
                break;
        }
        return true;
    }

    private boolean onFastAlarmTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                fastAlarmButtonImage.setColorFilter(ContextCompat.getColor(this, R.color.colorTintBT));
                playButtonFeedback();
                break;
            case MotionEvent.ACTION_UP:
                fastAlarmButtonImage.setColorFilter(null);
                // Opens FastAlarmDialog to configure the quick alarm; switching it on and off is
                // done by the icon's click listener instead.
                selectAlarm(ALARM_FAST);
                break;
        }
        return true;
    }

    private boolean onSettingTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                settingImage.setColorFilter(ContextCompat.getColor(this, R.color.colorTintBT));
                playButtonFeedback();
                break;
            case MotionEvent.ACTION_UP:
                settingImage.setColorFilter(null);
                // openSettings finishes this activity, so the release leaves the main screen.
                openSettings();
                break;
        }
        return true;
    }

    private void onAlarmToggleClick(int index, ImageView icon, int type, View clickedView) {
        // Flips the stored on/off flag for this row and redraws the bell using the ring type
        // captured when the row was last drawn. AlarmScheduler.setAlarm is called only after the
        // flag is written, in either branch.
        if (PreferenceStore.getInstance(this).getBoolean("set_alarm_" + index, false)) {
            PreferenceStore.getInstance(this).putBoolean("set_alarm_" + index, false);
            setAlarmIcon(icon, type, false);
        } else {
            PreferenceStore.getInstance(this).putBoolean("set_alarm_" + index, true);
            setAlarmIcon(icon, type, true);
        }
        AlarmScheduler.setAlarm(getApplicationContext(), index);
    }

    private void onDialogResult(int option) {
        // Options 1 to 3 redraw that alarm row and option 4 redraws the quick-alarm view, each
        // with the set-alarm animation; any other value does nothing.
        switch (option) {
            case 1:
                updateAlarmRow(ALARM_1, true);
                break;
            case 2:
                updateAlarmRow(ALARM_2, true);
                break;
            case 3:
                updateAlarmRow(ALARM_3, true);
                break;
            case 4:
                updateFastAlarmView(true);
                break;
        }
    }

    // ==================== Weather Display ====================

    public final void showWeatherData(int temperature, float windSpeed, int humidity) {
        // The three weather blocks share one included layout, so the same child ids are looked up
        // inside each include to find its hundreds, tens and units images.
        View includeHumidity = findViewById(R.id.includeHumidity);
        ImageView humidityHundred = includeHumidity.findViewById(R.id.imageViewHangTram);
        ImageView humidityTen = includeHumidity.findViewById(R.id.imageViewHangChuc);
        ImageView humidityUnit = includeHumidity.findViewById(R.id.imageViewDonVi);
        
        View includeWind = findViewById(R.id.includeWin);
        ImageView windHundred = includeWind.findViewById(R.id.imageViewHangTram);
        ImageView windTen = includeWind.findViewById(R.id.imageViewHangChuc);
        ImageView windOnes = includeWind.findViewById(R.id.imageViewDonVi);
        // Wind is multiplied by 3.6 and truncated before any unit is chosen. For windSpeed 5.0
        // this gives 18, which is used both for unit 1 and for the spin speed below.
        int windKmh = (int) (windSpeed * 3.6);
        
        View includeTemp = findViewById(R.id.includeNhietDo);
        ImageView tempHundred = includeTemp.findViewById(R.id.imageViewHangTram);
        ImageView tempTen = includeTemp.findViewById(R.id.imageViewHangChuc);
        ImageView tempUnit = includeTemp.findViewById(R.id.imageViewDonVi);
        
        ImageView windIcon = includeWind.findViewById(R.id.imageViewIcon);
        
        // Runs only on the first call in each activity instance. The unit icons and windUnit
        // chosen here stay fixed for all later calls.
        if (!unitsLoaded) {
            unitsLoaded = true;
            ImageView windUnitIcon = includeWind.findViewById(R.id.imageIconUnit);
            ImageView tempUnitIcon = includeTemp.findViewById(R.id.imageIconUnit);
            ImageView tempIcon = includeTemp.findViewById(R.id.imageViewIcon);
            ImageView humidityIcon = includeHumidity.findViewById(R.id.imageViewIcon);
            ((ImageView) includeHumidity.findViewById(R.id.imageIconUnit))
                    .setImageResource(R.drawable.ic_phan_tram);
            humidityIcon.setImageResource(R.drawable.ic_humidity);
            windIcon.setImageResource(R.drawable.ic_wind);
            tempIcon.setImageResource(R.drawable.icon_am_ke);
            
            if (!this.isCelsius) {
                tempUnitIcon.setImageResource(R.drawable.icon_do_f);
            } else {
                tempUnitIcon.setImageResource(R.drawable.icon_do_c);
            }
            
            // 0 means no unit chosen yet: take the default from the locale's resources
            this.windUnit = PreferenceStore.getInstance(this).getInt("don_vi_wind", 0);
            // A stored 0 resolves to 1, 2 or 3 by comparing the km_wind string resource with "km"
            // and "ms". The result is kept only in the field and is not written back to
            // preferences. Other values outside 1 to 3 hit the empty default and leave the unit
            // icon as the layout set it.
            switch (this.windUnit) {
                default:
                    break;
                case 0:
                    if (getString(R.string.km_wind).equals("km")) {
                        this.windUnit = 1;
                        windUnitIcon.setImageResource(R.drawable.ic_km);
                    } else if (getString(R.string.km_wind).equals("ms")) {
                        this.windUnit = 2;
                        windUnitIcon.setImageResource(R.drawable.ic_m_s);
                    } else {
                        this.windUnit = 3;
                        windUnitIcon.setImageResource(R.drawable.ic_mph);
                    }
                    break;
                case 3:
                    windUnitIcon.setImageResource(R.drawable.ic_mph);
                    break;
                case 2:
                    windUnitIcon.setImageResource(R.drawable.ic_m_s);
                    break;
                case 1:
                    windUnitIcon.setImageResource(R.drawable.ic_km);
                    break;
            }
        }
        
        int windValue = 0;
        // Unit 3 multiplies by 2.236936 and unit 2 uses the raw value, both truncated toward zero;
        // for windSpeed 5.0 these give 11 and 5. Any other windUnit leaves windValue at 0.
        switch (this.windUnit) {
            default:
                break;
            case 3:
                windValue = (int) (windSpeed * 2.236936);
                break;
            case 2:
                windValue = (int) windSpeed;
                break;
            case 1:
                windValue = windKmh;
                break;
        }
        
        // A temperature of 95 or more skips all three digit groups, leaving the temperature, wind
        // and humidity images as they were; only the wind animation below still runs. This limit
        // is checked before the Fahrenheit conversion.
        if (temperature < 95) {
            if (!this.isCelsius) {
                // Example: 20 gives 1.8 * 20 + 32 = 68, and 40 gives 104, which is drawn with
                // three digits. The cast truncates toward zero, so -1 gives 30.2 and then 30.
                temperature = (int) (1.8 * temperature + 32.0);
            }
            
            // A negative value puts a minus sign one slot to the left of its digits: -5 draws
            // blank, minus, 5, and -15 draws minus, 1, 5.
            if (temperature < 0) {
                int absValue = Math.abs(temperature);
                if (absValue < 10) {
                    tempHundred.setImageDrawable(null);
                    tempTen.setImageResource(R.drawable.dau_am);
                    setWeatherDigit(tempUnit, absValue);
                } else {
                    tempHundred.setImageResource(R.drawable.dau_am);
                    setTwoDigits(tempTen, tempUnit, absValue);
                }
            } else {
                tempHundred.setImageDrawable(null);
                // For zero and above, values under 10 blank both upper slots and values under 100
                // blank only the hundreds. From 100 up, which is reachable after Fahrenheit
                // conversion, all three slots are filled.
                if (temperature < 10) {
                    tempTen.setImageDrawable(null);
                    setWeatherDigit(tempUnit, temperature);
                } else if (temperature < 100) {
                    setTwoDigits(tempTen, tempUnit, temperature);
                } else {
                    setThreeDigits(tempHundred, tempTen, tempUnit, temperature);
                }
            }
            
            // Wind uses the same slot rules, with the unit-converted value; the spin speed below
            // uses windKmh instead.
            if (windValue < 100) {
                windHundred.setImageDrawable(null);
                if (windValue < 10) {
                    windTen.setImageDrawable(null);
                    setWeatherDigit(windOnes, windValue);
                } else {
                    setTwoDigits(windTen, windOnes, windValue);
                }
            } else {
                setThreeDigits(windHundred, windTen, windOnes, windValue);
            }
            
            // Humidity follows the same pattern; 100 fills all three slots with 1, 0, 0.
            if (humidity < 100) {
                humidityHundred.setImageDrawable(null);
                if (humidity < 10) {
                    humidityTen.setImageDrawable(null);
                    setWeatherDigit(humidityUnit, humidity);
                } else {
                    setTwoDigits(humidityTen, humidityUnit, humidity);
                }
            } else {
                setThreeDigits(humidityHundred, humidityTen, humidityUnit, humidity);
            }
        }
        
        if (windKmh > 0) {
            // Faster wind spins the icon faster. 10 km/h gives 1600 ms per turn and 25 km/h gives
            // 100 ms. At 26 km/h or more the value would reach zero or below, so it is held at the
            // 50 ms floor. With no wind, no animation is started and a running one is stopped.
            int windDuration = 2600 - windKmh * 100;
            if (windDuration < 50) {
                windDuration = 50;
            }
            // The rotation pivots on the icon's centre. Linear, endlessly repeating motion gives a
            // steady spin, and each weather draw starts a new animation that replaces the running
            // one.
            RotateAnimation rotateAnimation = new RotateAnimation(0.0F, 359.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
            rotateAnimation.setDuration(windDuration);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setFillAfter(true);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            windIcon.startAnimation(rotateAnimation);
        } else windIcon.clearAnimation();
    }

    // ==================== Timer & Sound ====================

    public final void startClockTimer() {
        // Each call creates a new Timer whose task posts updateClock to the UI thread every 1000
        // ms, starting immediately. The views must be changed on the UI thread, not on the timer
        // thread.
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                MainActivity.this.runOnUiThread(MainActivity.this::updateClock);
            }
        };
        timer.schedule(task, 0L, 1000L);
    }

    public boolean isServiceRunning(Class serviceClass) {
        // Matches the fully qualified class name against the ActivityManager list of running
        // services, and returns false when no entry matches, including when the list is empty.
        for (ActivityManager.RunningServiceInfo service : ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called on every ACTION_DOWN of the round buttons. Sound and vibration are independent, each
     * gated by its own flag from applyTheme, and each press vibrates for 90 ms.
     */
    public final void playButtonFeedback() {
        if (soundEnabled) {
            try {
                // The previous player is stopped and released before a new one is created for each
                // press, so rapid taps restart the click rather than overlap it. Exceptions are
                // caught here so a failed sound still lets the vibration run.
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) mediaPlayer.stop();
                    mediaPlayer.release();
                }
                mediaPlayer = MediaPlayer.create(MainActivity.this, R.raw.am_button_alarm);
                mediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (vibrateEnabled) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            if (vibrator != null) {
                // VibrationEffect exists from API 26.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(90L, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    vibrator.vibrate(90L);
                }
            }
        }
    }

    // ==================== Navigation ====================

    public final void handleSelection() {
        // Dispatches on selectedIndex: 4 opens the quick-alarm dialog, 1 to 3 open the alarm
        // dialog, and 5 opens the rating screen. Any other value does nothing.
        switch (this.selectedIndex) {
            case ALARM_FAST:
                showFastAlarmDialog();
                break;
            case ALARM_1:
            case ALARM_2:
            case ALARM_3:
                showSetAlarmDialog();
                break;
            case ACTION_RATING:
                openRating();
        }
    }

    public final void selectAlarm(int index) {
        // The index is stored before dispatch because showSetAlarmDialog and showFastAlarmDialog
        // read selectedIndex instead of taking a parameter.
        this.selectedIndex = index;
        handleSelection();
    }

    public final void openSettings() {
        Intent intent = new Intent(this, SettingActivity.class);
        // CLEAR_TOP together with SINGLE_TOP reuses a SettingActivity already on the task's stack.
        // finish() removes this screen, so it is built again, with fresh preferences, when
        // reopened.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public final void openRating() {
        // Clears the stored "alarm_stopwhat" flag first, then starts BamGioActivity with the
        // "rating" extra and the same flags as openSettings, and finishes this screen.
        PreferenceStore.getInstance(this).putBoolean("alarm_stopwhat", false);
        Intent intent = new Intent(this, BamGioActivity.class);
        intent.putExtra("rating", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    // ==================== Date & Week Display ====================

    public final void updateDate() {
        // Slots are chosen according to dateFormat and then filled from a single Calendar reading.
        // The layout ids stay the same while the values placed in them change.
        AppCompatTextView dayInWeek = findViewById(R.id.textViewDayinDay);
        ImageView day1, day2, month1, month2, yearThousand, yearHundred, yearTen, yearUnit;
        
        if (dateFormat.equals("ko")) {
            // Year-month-day order, with dashes between the groups
            yearThousand = findViewById(R.id.imageViewNgayChuc);
            yearHundred = findViewById(R.id.imageViewNgayDonVi);
            yearTen = findViewById(R.id.imageViewGachNgangMot);
            yearUnit = findViewById(R.id.imageViewThangChuc);
            // In this layout, two slots that hold digits in the other formats show dash images
            // instead.
            ImageView yearDash = findViewById(R.id.imageViewThangDonVi);
            yearDash.setImageResource(R.drawable.icon_gach_ngang);
            month1 = findViewById(R.id.imageViewGachNgangHai);
            month2 = findViewById(R.id.imageViewNamHangNghin);
            ImageView monthDash = findViewById(R.id.imageViewNamHangTram);
            monthDash.setImageResource(R.drawable.icon_gach_ngang);
            day1 = findViewById(R.id.imageViewNamHangChuc);
            day2 = findViewById(R.id.imageViewNamHangDonVi);
        } else if (dateFormat.equals("usa")) {
            // The day and month slots swap, so the month digits come first.
            day1 = findViewById(R.id.imageViewThangChuc);
            day2 = findViewById(R.id.imageViewThangDonVi);
            month1 = findViewById(R.id.imageViewNgayChuc);
            month2 = findViewById(R.id.imageViewNgayDonVi);
            yearThousand = findViewById(R.id.imageViewNamHangNghin);
            yearHundred = findViewById(R.id.imageViewNamHangTram);
            yearTen = findViewById(R.id.imageViewNamHangChuc);
            yearUnit = findViewById(R.id.imageViewNamHangDonVi);
        } else {
            // Any other value, including the "en" default, gives day, month, year order.
            day1 = findViewById(R.id.imageViewNgayChuc);
            day2 = findViewById(R.id.imageViewNgayDonVi);
            month1 = findViewById(R.id.imageViewThangChuc);
            month2 = findViewById(R.id.imageViewThangDonVi);
            yearThousand = findViewById(R.id.imageViewNamHangNghin);
            yearHundred = findViewById(R.id.imageViewNamHangTram);
            yearTen = findViewById(R.id.imageViewNamHangChuc);
            yearUnit = findViewById(R.id.imageViewNamHangDonVi);
        }
        
        Calendar calendar = Calendar.getInstance();
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from 0, hence the +1 below, so January draws as 01.
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        
        setTwoDigitsBold(day1, day2, dayOfMonth);
        setTwoDigitsBold(month1, month2, month + 1);
        // The year is split by division and remainder. Example: 2024 / 1000 = 2, 2024 % 1000 = 24,
        // 24 / 100 = 0, 24 % 100 = 24, 24 / 10 = 2, 24 % 10 = 4, giving 2, 0, 2, 4.
        setBoldDigit(yearThousand, year / 1000);
        int temp = year % 1000;
        setBoldDigit(yearHundred, temp / 100);
        temp = temp % 100;
        setBoldDigit(yearTen, temp / 10);
        setBoldDigit(yearUnit, temp % 10);
        
        // Every Calendar weekday constant has a case, so the label is always set from a localized
        // string.
        switch (dayOfWeek) {
            case Calendar.MONDAY:
                dayInWeek.setText(getResources().getString(R.string.monday));
                break;
            case Calendar.TUESDAY:
                dayInWeek.setText(getResources().getString(R.string.tuesday));
                break;
            case Calendar.WEDNESDAY:
                dayInWeek.setText(getResources().getString(R.string.wednesday));
                break;
            case Calendar.THURSDAY:
                dayInWeek.setText(getResources().getString(R.string.thursday));
                break;
            case Calendar.FRIDAY:
                dayInWeek.setText(getResources().getString(R.string.friday));
                break;
            case Calendar.SATURDAY:
                dayInWeek.setText(getResources().getString(R.string.saturday));
                break;
            case Calendar.SUNDAY:
                dayInWeek.setText(getResources().getString(R.string.sunday));
        }
    }

    /**
     * Schedules the quick alarm for now plus the stored delay, which defaults to 1,800,000 ms or
     * 30 minutes. It then saves the due time and shows a notification with the target time.
     */
    public final void setQuickAlarm() {
        long fastMillis = PreferenceStore.getInstance(this).getLong("time_set_fast", 1800000L);
        Calendar calendar = Calendar.getInstance();
        // The weekday is read before the calendar is moved, so it is today's, and the check below
        // can detect a target on a later day.
        int currentDay = calendar.get(Calendar.DAY_OF_WEEK);
        
        calendar.setTimeInMillis(System.currentTimeMillis() + fastMillis);
        // Seconds and milliseconds are dropped, so the target is the start of a minute. Example:
        // at 10:15:40 with a 30-minute delay, the target is 10:45:00.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        
        // The stored time is one minute past the target, 10:46:00 in the example. updateClock
        // clears the quick alarm once 60,000 ms or less remain, which happens on the first tick of
        // 10:45. Right after setting, updateFastAlarmView shows the 30 min 20 s left as 00:30.
        PreferenceStore.getInstance(this).putLong("time_set_alarm_fast", calendar.getTimeInMillis() + 60000L);
        // AlarmScheduler receives the delay itself, cast to int, not the rounded target time.
        AlarmScheduler.setQuickAlarm(getApplicationContext(), (int) fastMillis);
        
        int alarmDay = calendar.get(Calendar.DAY_OF_WEEK);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        String amPm = "";
        String dayPrefix = "";
        
        // This local variable hides the is24Hour field and is read again from preferences.
        boolean is24Hour = PreferenceStore.getInstance(this).getBoolean("24_gio",
                DateFormat.is24HourFormat(this));
        
        // 12-hour conversion: hour 0 becomes 12 AM, 12 stays 12 PM, and 15 becomes 3 PM.
        if (!is24Hour) {
            if (hour >= 12) {
                amPm = getResources().getString(R.string.p_m);
            } else {
                amPm = getResources().getString(R.string.a_m);
            }
            if (hour > 12) {
                hour -= 12;
            }
            if (hour == 0) {
                hour = 12;
            }
        }
        
        // A target past midnight adds the alarm's weekday name before the time. For example, 23:50
        // plus 30 minutes shows the next day's name and 0:20 in 24-hour mode.
        if (alarmDay != currentDay) {
            dayPrefix = AlarmNotifier.getDayName(this, alarmDay) + " / ";
        }
        
        // Minutes are zero-padded and hours are not, so 9:05 shows as 9:05 rather than 09:05.
        AlarmNotifier.showNotification(this, getString(R.string.turn_on) + " " + getString(R.string.quick_alarm).toLowerCase() + " ( " + dayPrefix + hour + ":" + String.format("%02d", minute) + " " + amPm + " )");
    }

    /**
     * Maps 0 to 9 to the medium digit images used by the alarm rows and the quick-alarm countdown;
     * any other value leaves the image unchanged.
     */
    public final void setMediumDigit(ImageView imageView, int digit) {
        switch (digit) {
            case 0: imageView.setImageResource(R.drawable.ic_number_medium_0); break;
            case 1: imageView.setImageResource(R.drawable.ic_number_medium_1); break;
            case 2: imageView.setImageResource(R.drawable.ic_number_medium_2); break;
            case 3: imageView.setImageResource(R.drawable.ic_number_medium_3); break;
            case 4: imageView.setImageResource(R.drawable.ic_number_medium_4); break;
            case 5: imageView.setImageResource(R.drawable.ic_number_medium_5); break;
            case 6: imageView.setImageResource(R.drawable.ic_number_medium_6); break;
            case 7: imageView.setImageResource(R.drawable.ic_number_medium_7); break;
            case 8: imageView.setImageResource(R.drawable.ic_number_medium_8); break;
            case 9: imageView.setImageResource(R.drawable.ic_number_medium_9); break;
        }
    }

    /**
     * Large digits for the clock's hours and minutes; a value outside 0 to 9 leaves the image
     * unchanged.
     */
    public final void setNumberDigit(ImageView imageView, int digit) {
        switch (digit) {
            case 0: imageView.setImageResource(R.drawable.ic_number_0); break;
            case 1: imageView.setImageResource(R.drawable.ic_number_1); break;
            case 2: imageView.setImageResource(R.drawable.ic_number_2); break;
            case 3: imageView.setImageResource(R.drawable.ic_number_3); break;
            case 4: imageView.setImageResource(R.drawable.ic_number_4); break;
            case 5: imageView.setImageResource(R.drawable.ic_number_5); break;
            case 6: imageView.setImageResource(R.drawable.ic_number_6); break;
            case 7: imageView.setImageResource(R.drawable.ic_number_7); break;
            case 8: imageView.setImageResource(R.drawable.ic_number_8); break;
            case 9: imageView.setImageResource(R.drawable.ic_number_9); break;
        }
    }

    /**
     * Digits for the seconds pair, redrawn on every timer tick.
     */
    public final void setSecondDigit(ImageView imageView, int digit) {
        switch (digit) {
            case 0: imageView.setImageResource(R.drawable.ic_number_second_0); break;
            case 1: imageView.setImageResource(R.drawable.ic_number_second_1); break;
            case 2: imageView.setImageResource(R.drawable.ic_number_second_2); break;
            case 3: imageView.setImageResource(R.drawable.ic_number_second_3); break;
            case 4: imageView.setImageResource(R.drawable.ic_number_second_4); break;
            case 5: imageView.setImageResource(R.drawable.ic_number_second_5); break;
            case 6: imageView.setImageResource(R.drawable.ic_number_second_6); break;
            case 7: imageView.setImageResource(R.drawable.ic_number_second_7); break;
            case 8: imageView.setImageResource(R.drawable.ic_number_second_8); break;
            case 9: imageView.setImageResource(R.drawable.ic_number_second_9); break;
        }
    }

    // ==================== Digit Helpers ====================

    public final void setBoldDigit(ImageView imageView, int digit) {
        // Digits for the day, month and year drawn by updateDate; a value outside 0 to 9 leaves
        // the image unchanged.
        switch (digit) {
            case 0: imageView.setImageResource(R.drawable.so_khong_b); break;
            case 1: imageView.setImageResource(R.drawable.so_mot_b); break;
            case 2: imageView.setImageResource(R.drawable.so_hai_b); break;
            case 3: imageView.setImageResource(R.drawable.so_ba_b); break;
            case 4: imageView.setImageResource(R.drawable.so_bon_b); break;
            case 5: imageView.setImageResource(R.drawable.so_nam_b); break;
            case 6: imageView.setImageResource(R.drawable.so_sau_b); break;
            case 7: imageView.setImageResource(R.drawable.so_bay_b); break;
            case 8: imageView.setImageResource(R.drawable.so_tam_b); break;
            case 9: imageView.setImageResource(R.drawable.so_chin_b); break;
        }
    }

    public final void setWeatherIcon(String iconCode) {
        // Picks the weather image by exact string comparison. Several day and night codes share
        // one image, and any unmatched code falls back to the image used for "03d" and "03n".
        ImageView imageView = findViewById(R.id.imageViewiconWeather);
        if (iconCode.equals("01d")) {
            imageView.setImageResource(R.drawable.weather_troi_nang);
        } else if (iconCode.equals("01n")) {
            imageView.setImageResource(R.drawable.weather_troi_quang_may_sao);
        } else if (iconCode.equals("02d")) {
            imageView.setImageResource(R.drawable.weather_may_nang);
        } else if (iconCode.equals("02n")) {
            imageView.setImageResource(R.drawable.weather_may_toi);
        } else if (iconCode.equals("03d") || iconCode.equals("03n")) {
            imageView.setImageResource(R.drawable.weather_it_may);
        } else if (iconCode.equals("04d") || iconCode.equals("04n")) {
            imageView.setImageResource(R.drawable.weather_nhieu_may);
        } else if (iconCode.equals("09d") || iconCode.equals("09n")) {
            imageView.setImageResource(R.drawable.weather_mua_lon);
        } else if (iconCode.equals("10d")) {
            imageView.setImageResource(R.drawable.weather_mua_nang);
        } else if (iconCode.equals("10n")) {
            imageView.setImageResource(R.drawable.weather_mua_trang_sao);
        } else if (iconCode.equals("11d") || iconCode.equals("11n")) {
            imageView.setImageResource(R.drawable.weather_may_dong);
        } else if (iconCode.equals("13d") || iconCode.equals("13n")) {
            imageView.setImageResource(R.drawable.weather_tuyet);
        } else if (iconCode.equals("50d") || iconCode.equals("50n")) {
            imageView.setImageResource(R.drawable.weather_suong_mu);
        } else {
            imageView.setImageResource(R.drawable.weather_it_may);
        }
    }

    /**
     * Digits for the weather blocks, used directly for single digits and through setTwoDigits and
     * setThreeDigits.
     */
    public final void setWeatherDigit(ImageView imageView, int digit) {
        switch (digit) {
            case 0: imageView.setImageResource(R.drawable.ic_number_wt_0); break;
            case 1: imageView.setImageResource(R.drawable.ic_number_wt_1); break;
            case 2: imageView.setImageResource(R.drawable.ic_number_wt_2); break;
            case 3: imageView.setImageResource(R.drawable.ic_number_wt_3); break;
            case 4: imageView.setImageResource(R.drawable.ic_number_wt_4); break;
            case 5: imageView.setImageResource(R.drawable.ic_number_wt_5); break;
            case 6: imageView.setImageResource(R.drawable.ic_number_wt_6); break;
            case 7: imageView.setImageResource(R.drawable.ic_number_wt_7); break;
            case 8: imageView.setImageResource(R.drawable.ic_number_wt_8); break;
            case 9: imageView.setImageResource(R.drawable.ic_number_wt_9); break;
        }
    }

    /**
     * Ring types 0, 1 and 2 each have an on image and an off image; any other type leaves the
     * image as it was.
     */
    public final void setAlarmIcon(ImageView imageView, int ringType, boolean isOn) {
        if (isOn) {
            switch (ringType) {
                case 0: imageView.setImageResource(R.drawable.bat_chuong); break;
                case 1: imageView.setImageResource(R.drawable.bat_math); break;
                case 2: imageView.setImageResource(R.drawable.bat_game); break;
            }
        } else {
            switch (ringType) {
                case 0: imageView.setImageResource(R.drawable.ic_off_chuong); break;
                case 1: imageView.setImageResource(R.drawable.ic_off_math); break;
                case 2: imageView.setImageResource(R.drawable.ic_off_game); break;
            }
        }
    }

    public final void showSetAlarmDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Showing a DialogFragment after the activity has saved its state throws
        // IllegalStateException on commit, so the tap is silently dropped instead.
        if (fragmentManager.isStateSaved()) return;
        SetAlarmDialog dialog = new SetAlarmDialog();
        Bundle args = new Bundle();
        // The dialog learns which row to edit only from this argument; its result comes back
        // through dialogListener to onDialogResult.
        args.putInt("index_alarm", selectedIndex);
        dialog.setArguments(args);
        dialog.setOnOptionSelectedListener(dialogListener);
        dialog.show(fragmentManager, "dialog_set");
    }

    public final void showFastAlarmDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Same guard as in showSetAlarmDialog; this dialog is shown under its own tag.
        if (fragmentManager.isStateSaved()) return;
        FastAlarmDialog fragment = new FastAlarmDialog();
        Bundle args = new Bundle();
        args.putInt("index_alarm", selectedIndex);
        fragment.setArguments(args);
        fragment.setOnOptionSelectedListener(dialogListener);
        fragment.show(fragmentManager, "dialog_fast");
    }

    // ==================== Digit Group Helpers ====================

    public final void setThreeDigits(ImageView hundred, ImageView ten, ImageView unit, int value) {
        // Example: 104 gives hundreds 1, tens 0 and units 4. A value of 1000 or more gives a
        // hundreds digit above 9, which setWeatherDigit ignores.
        int h = value / 100;
        int t = (value % 100) / 10;
        int u = value % 10;
        setWeatherDigit(ten, t);
        setWeatherDigit(unit, u);
        setWeatherDigit(hundred, h);
    }

    /**
     * Used for alarm-row times and the countdown; 7 draws as 0 and 7, keeping the leading zero.
     */
    public final void setTwoDigitsMedium(ImageView ten, ImageView unit, int value) {
        int t = value / 10;
        int u = value % 10;
        setMediumDigit(ten, t);
        setMediumDigit(unit, u);
    }

    /**
     * Draws the clock's hours and minutes; in 12-hour mode it receives 1 to 12, so 9 shows as 09.
     */
    public final void setTwoDigitsNumber(ImageView ten, ImageView unit, int value) {
        int t = value / 10;
        int u = value % 10;
        setNumberDigit(ten, t);
        setNumberDigit(unit, u);
    }

    /**
     * Used for the day of the month and the month in updateDate, so 5 shows as 05.
     */
    public final void setTwoDigitsBold(ImageView ten, ImageView unit, int value) {
        int t = value / 10;
        int u = value % 10;
        setBoldDigit(ten, t);
        setBoldDigit(unit, u);
    }

    /**
     * Receives seconds 0 to 59; 7 draws as 0 and 7.
     */
    public final void setTwoDigitsSecond(ImageView ten, ImageView unit, int value) {
        int t = value / 10;
        int u = value % 10;
        setSecondDigit(ten, t);
        setSecondDigit(unit, u);
    }

    /**
     * Works for 0 to 99: 45 gives 4 and 5, and 7 gives 0 and 7. The weather code therefore blanks
     * the tens slot itself and draws single digits directly instead of calling this.
     */
    public final void setTwoDigits(ImageView ten, ImageView unit, int value) {
        int t = value / 10;
        int u = value % 10;
        setWeatherDigit(ten, t);
        setWeatherDigit(unit, u);
    }

    // ==================== Alarm Row & Fast Alarm Views ====================

    public final void updateAlarmRow(int index, boolean animate) {
        View alarmView;
        // Only indexes 1, 2 and 3 have a row; any other index returns before any lookup.
        switch (index) {
            default:
                return;
            case 1:
                alarmView = findViewById(R.id.includeSetDay1);
                break;
            case 2:
                alarmView = findViewById(R.id.includeSetDay2);
                break;
            case 3:
                alarmView = findViewById(R.id.includeSetDay3);
                break;
        }
        
        // All three rows share one included layout, so the same ids are looked up inside the
        // chosen row.
        ImageView bellImage = alarmView.findViewById(R.id.imageViewChuong);
        ImageView hourTens = alarmView.findViewById(R.id.imageViewGioChuc);
        ImageView hourOnes = alarmView.findViewById(R.id.imageViewGioDonVi);
        ImageView minuteOnes = alarmView.findViewById(R.id.imageViewPhutDonVi);
        ImageView minuteTens = alarmView.findViewById(R.id.imageViewPhutChuc);
        TextView amTextView = alarmView.findViewById(R.id.textViewAMHour);
        TextView pmTextView = alarmView.findViewById(R.id.textViewPMHour);
        // getDayViews receives firstDayOfWeek, and element i of the result is paired below with
        // day number i + 1 of AlarmScheduler.isDayEnabled.
        AppCompatTextView[] dayViews = RingtoneUtils.getDayViews(this, firstDayOfWeek, alarmView);
        
        int hour = AlarmScheduler.getHour(this, index);
        int minute = AlarmScheduler.getMinute(this, index);
        int alarmRingType = PreferenceStore.getInstance(this).getInt("type_alarm_" + index, 0);
        
        // The click listener is replaced on every redraw, so it holds the ring type read in this
        // call. A type changed in the dialog reaches the toggle once onDialogResult redraws the
        // row.
        setAlarmIcon(bellImage, alarmRingType, PreferenceStore.getInstance(this).getBoolean("set_alarm_" + index, false));
        bellImage.setOnClickListener(view -> {
            MainActivity.this.onAlarmToggleClick(index, bellImage, alarmRingType, view);
        });
        
        // Each of the seven day numbers gets a circle background when enabled and none otherwise,
        // so a day switched off since the last draw is cleared.
        if (AlarmScheduler.isDayEnabled(this, index, 1)) {
            dayViews[0].setBackgroundResource(R.drawable.circle_check_day);
        } else {
            dayViews[0].setBackground(null);
        }
        
        if (AlarmScheduler.isDayEnabled(this, index, 2)) {
            dayViews[1].setBackgroundResource(R.drawable.circle_check_day);
        } else {
            dayViews[1].setBackground(null);
        }
        
        if (AlarmScheduler.isDayEnabled(this, index, 3)) {
            dayViews[2].setBackgroundResource(R.drawable.circle_check_day);
        } else {
            dayViews[2].setBackground(null);
        }
        
        if (AlarmScheduler.isDayEnabled(this, index, 4)) {
            dayViews[3].setBackgroundResource(R.drawable.circle_check_day);
        } else {
            dayViews[3].setBackground(null);
        }
        
        if (AlarmScheduler.isDayEnabled(this, index, 5)) {
            dayViews[4].setBackgroundResource(R.drawable.circle_check_day);
        } else {
            dayViews[4].setBackground(null);
        }
        
        if (AlarmScheduler.isDayEnabled(this, index, 6)) {
            dayViews[5].setBackgroundResource(R.drawable.circle_check_day);
        } else {
            dayViews[5].setBackground(null);
        }
        
        if (AlarmScheduler.isDayEnabled(this, index, 7)) {
            dayViews[6].setBackgroundResource(R.drawable.circle_check_day);
        } else {
            dayViews[6].setBackground(null);
        }
        
        // In 12-hour mode a stored hour of 0 shows 12 AM, 12 shows 12 PM and 18 shows 6 PM. In
        // 24-hour mode the AM/PM labels are not written.
        if (!this.is24Hour) {
            int displayHour = hour;
            if (hour > 12) {
                displayHour -= 12;
            }
            if (hour >= 12) {
                pmTextView.setText(getResources().getString(R.string.p_m));
                amTextView.setText("");
            } else {
                pmTextView.setText("");
                amTextView.setText(getResources().getString(R.string.a_m));
            }
            hour = displayHour;
            if (displayHour == 0) {
                hour = 12;
            }
        }
        
        setTwoDigitsMedium(hourTens, hourOnes, hour);
        setTwoDigitsMedium(minuteTens, minuteOnes, minute);
        
        // Only redraws triggered by dialog results animate; onCreate draws without animation.
        if (animate) {
            alarmView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.amin_set_alarm));
        }
    }

    public final void updateFastAlarmView(boolean animate) {
        // Reloads the stored due time into fastAlarmTime and sets fastAlarmActive to match;
        // updateClock and onFastAlarmClick both rely on these fields.
        fastAlarmTime = PreferenceStore.getInstance(this).getLong("time_set_alarm_fast", 0L);
        
        if (fastAlarmTime > 0) {
            // Fast alarm is set: show the time left
            fastIconImage.setImageResource(R.drawable.ic_fast_alarm);
            fastAlarmActive = true;
            // The remaining time runs to the stored time, which is one minute past the target
            // chosen in setQuickAlarm.
            long remainingTime = fastAlarmTime - Calendar.getInstance().getTimeInMillis();
            updateFastCountdown(remainingTime);
        } else {
            // Fast alarm is off: show the configured delay
            fastAlarmActive = false;
            fastIconImage.setImageResource(R.drawable.ic_fast_alarm_off);
            // Same key and default as setQuickAlarm, so the off state shows the delay the next
            // quick alarm would use; 1,800,000 ms draws 00:30.
            long defaultTime = PreferenceStore.getInstance(this).getLong("time_set_fast", 1800000L);
            updateFastCountdown(defaultTime);
        }
        
        if (animate) {
            // One Animation object is started on all six views so they move together.
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.amin_set_alarm);
            fastIconImage.startAnimation(animation);
            fastHourTensImage.startAnimation(animation);
            fastHourOnesImage.startAnimation(animation);
            fastMinuteTensImage.startAnimation(animation);
            fastMinuteOnesImage.startAnimation(animation);
            findViewById(R.id.dau_hai_chamFast).startAnimation(animation);
        }
    }

    public final void updateFastCountdown(long countdownMillis) {
        // toHours truncates, so 3,599,999 ms still shows hour 0.
        int hours = (int) TimeUnit.MILLISECONDS.toHours(countdownMillis);
        // Minutes are the total minutes reduced modulo 60. Example: 5,400,000 ms gives 1 hour and
        // 90 % 60 = 30 minutes, drawn as 01:30. A negative input gives negative digits, and 100
        // hours or more gives a tens digit above 9. Neither matches a case in setMediumDigit, so
        // those images keep their previous drawable.
        int minutes = (int) ((int) TimeUnit.MILLISECONDS.toMinutes(countdownMillis)
                % TimeUnit.HOURS.toMinutes(1L));
        setTwoDigitsMedium(fastHourTensImage, fastHourOnesImage, hours);
        setTwoDigitsMedium(fastMinuteTensImage, fastMinuteOnesImage, minutes);
    }

    public final void updateClock() {
        // Called on the UI thread once per second by the timer and once directly from onResume.
        // Hours, minutes, AM/PM and the countdown are redrawn only when the minute differs from
        // lastMinute; seconds are redrawn on every call.
        Calendar calendar = Calendar.getInstance();
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        
        if (lastMinute != minute) {
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            lastMinute = minute;
            
            // The date is redrawn here only when a tick falls in minute 00:00 while the screen is
            // resumed; in other cases the date comes from the updateDate call in onResume.
            if (hour == 0 && minute == 0) {
                updateDate();
            }
            
            // Uses the same 12-hour mapping as updateAlarmRow: 0 becomes 12 AM and 13 becomes 1
            // PM.
            if (!this.is24Hour) {
                if (hour >= 12) {
                    pmHourText.setText(getResources().getString(R.string.p_m));
                    amHourText.setText("");
                } else {
                    pmHourText.setText("");
                    amHourText.setText(getResources().getString(R.string.a_m));
                }
                if (hour > 12) {
                    hour -= 12;
                }
                if (hour == 0) {
                    hour = 12;
                }
            }
            
            setTwoDigitsNumber(hourTensImage, hourOnesImage, hour);
            setTwoDigitsNumber(minuteTensImage, minuteOnesImage, minute);
            
            // Update the fast alarm countdown, or clear it once it is due
            if (fastAlarmActive) {
                long currentTime = calendar.getTimeInMillis();
                long remainingTime = fastAlarmTime - currentTime;
                // The 60,000 ms margin matches the extra minute added in setQuickAlarm. The
                // countdown is therefore cleared and the stored time reset to 0 on the first tick
                // of the target minute, and the view switches back to the off state.
                if (remainingTime <= 60000L) {
                    fastAlarmActive = false;
                    PreferenceStore.getInstance(this).putLong("time_set_alarm_fast", 0L);
                    updateFastAlarmView(false);
                } else {
                    updateFastCountdown(remainingTime);
                }
            }
        }
        
        // Seconds 0 to 59 are drawn on every tick, so they advance even when the minute has not
        // changed.
        setTwoDigitsSecond(secondTensImage, secondOnesImage, second);
    }
}
