/*
 * Lets the user set a countdown length with four seek bars (minutes, seconds, hundreds of
 * milliseconds and a remaining milliseconds part) plus an on/off switch, and keeps both in the
 * preferences object held by MultiTypeHolder2. onCreate binds the views, reads the stored values
 * and attaches the listeners, and only then pushes the stored length back into the seek bars. The
 * fields minutes, seconds, hundreds and units are the shared state. Each seek bar writes its own
 * field, updateTimeText folds all four into countdownTime, and releasing a bar saves
 * countdownTime. Pressing back returns to BamGioActivity.
 */
package com.cytatia.app.alarm;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.cytatia.app.alarm.clock.pro.R;

import androidx.appcompat.app.AppCompatActivity;

import unnamed.MultiTypeHolder2;

public class DemNguocActivity extends AppCompatActivity {
    ImageView clearButton;
    TextView timeText;
    SeekBar minuteSeekBar, secondSeekBar, milliSecondSeekBar, milliSecondUnitSeekBar;
    Switch countdownSwitch;

    private final String prefsName = "dataalarm";
    private final String alarmStopWhatKey = "alarm_stopwhat";
    private final String launchKey = "launch";
    private final String weatherIconKey = "weather_ic";
    private final String longitudeKey = "longitude";
    private final String latitudeKey = "latitude";
    private final String timeWeatherKey = "time_weather";
    private final String temperatureKey = "temperature";
    private final String soundKey = "sound";
    private final String vibrateKey = "vibrate";
    private final String docDofKey = "doc_dof";
    private final String countdownTimeKey = "time_countdown";
    private final String countdownEnabledKey = "b_dem_nguoc";
    private String databaseName = "SQLiteStopWatch.sqlite";
    /**
     * Stored switch flag, read once in loadPreferences and used only in onCreate to set the
     * switch's starting state.
     */
    private boolean countdownEnabled;

    /**
     * Current countdown length in milliseconds, kept in step with the four part fields below by
     * updateTimeText and refreshSeekBars.
     */
    private long countdownTime = 0;
    private int minutes = 0, seconds = 0, hundreds = 0, units = 0;

    /**
     * Uses apply, so the write to disk happens in the background while the in-memory value updates
     * at once.
     */
    private void saveLong(String key, long value) {
        SharedPreferences preferences = (SharedPreferences) MultiTypeHolder2.getInstance(this).secondary;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    private void saveBoolean(String key, boolean value) {
        SharedPreferences preferences = (SharedPreferences) MultiTypeHolder2.getInstance(this).secondary;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * With nothing saved yet, the defaults are off and zero, so a first launch shows 00:00:000
     * with the time text in colorXam.
     */
    private void loadPreferences() {
        SharedPreferences preferences = (SharedPreferences) MultiTypeHolder2.getInstance(this).secondary;
        countdownEnabled = preferences.getBoolean(countdownEnabledKey, false);
        countdownTime = preferences.getLong(countdownTimeKey, 0);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupListeners() {
        // The switch only records the flag and recolours the time text: colorText when on,
        // colorXam when off.
        countdownSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    saveBoolean(countdownEnabledKey, true);
                    timeText.setTextColor(getResources().getColor(R.color.colorText));
                } else {
                    saveBoolean(countdownEnabledKey, false);
                    timeText.setTextColor(getResources().getColor(R.color.colorXam));
                }
            }
        });

        // Each bar refreshes the display on every move but saves countdownTime only when the
        // finger lifts, so programmatic setProgress calls never write to storage by themselves.
        minuteSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                minutes = progress;
                updateTimeText();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                saveLong(countdownTimeKey, countdownTime);
            }
        });

        secondSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                seconds = progress;
                updateTimeText();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                saveLong(countdownTimeKey, countdownTime);
            }
        });

        milliSecondSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                hundreds = progress;
                updateTimeText();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                saveLong(countdownTimeKey, countdownTime);
            }
        });

        milliSecondUnitSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                units = progress;
                updateTimeText();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                saveLong(countdownTimeKey, countdownTime);
            }
        });

        // Clears the fields and the display before the bars, so any progress callbacks fired by
        // setProgress(0) rebuild countdownTime from zeros. The value is then saved here
        // explicitly, because no touch release happens.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                minutes = 0;
                seconds = 0;
                hundreds = 0;
                units = 0;
                updateTimeText();
                minuteSeekBar.setProgress(0);
                secondSeekBar.setProgress(0);
                milliSecondSeekBar.setProgress(0);
                milliSecondUnitSeekBar.setProgress(0);
                countdownTime = 0;
                saveLong(countdownTimeKey, countdownTime);
            }
        });
    }

    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    private void refreshSeekBars() {
        // Splits the stored milliseconds back into the four parts. For example, 125307 gives 125
        // seconds, which is minute 2 and second 5, then milliseconds 307, which is hundred 3 and
        // unit 7.
        int totalSeconds = (int) (countdownTime / 1000);
        int minute = totalSeconds / 60;
        int second = totalSeconds % 60;
        int milliSecond = (int) (countdownTime % 1000);
        int milliUnit = milliSecond % 100;
        int hundred = milliSecond / 100;

        // The fields must be assigned before any setProgress call because the listeners are
        // already attached. Each setProgress that changes a bar calls updateTimeText, which
        // rebuilds countdownTime from all four fields, so they must already hold the full stored
        // value.
        minutes = minute;
        seconds = second;
        hundreds = hundred;
        units = milliUnit;

        minuteSeekBar.setProgress(minutes);
        secondSeekBar.setProgress(seconds);
        milliSecondSeekBar.setProgress(hundreds);
        milliSecondUnitSeekBar.setProgress(units);

        // The last part prints the hundreds digit followed by two-digit units, so 3 and 7 show as
        // 307, the same form as the %03d used in updateTimeText.
        timeText.setText(String.format("%02d", minutes) + ":" +
                String.format("%02d", seconds) + ":" +
                hundreds + String.format("%02d", units));
    }

    @SuppressLint({"DefaultLocale", "SetTextI18n"})
    private void updateTimeText() {
        // Countdown length in milliseconds, built from the four seek bars
        countdownTime = (minutes * 60 * 1000) + (seconds * 1000) + (hundreds * 100) + units;
        // The display is re-derived from the total rather than read from the fields. For example,
        // 2 minutes, 5 seconds, hundreds 3 and units 7 give 125307 ms, shown as 02:05:307.
        int totalSeconds = (int) (countdownTime / 1000);
        int minute = totalSeconds / 60;
        int second = totalSeconds % 60;
        int milliSecond = (int) (countdownTime % 1000);

        timeText.setText(String.format("%02d", minute) + ":" +
                String.format("%02d", second) + ":" +
                String.format("%03d", milliSecond));
    }

    private void bindViews() {
        clearButton = findViewById(R.id.imageViewXoa);
        timeText = findViewById(R.id.textViewDatGio);
        minuteSeekBar = findViewById(R.id.seekbarMinute);
        secondSeekBar = findViewById(R.id.seekbarSecond);
        milliSecondSeekBar = findViewById(R.id.seekbarMiliSecond);
        milliSecondUnitSeekBar = findViewById(R.id.seekbarMiliSecondDonVi);
        countdownSwitch = findViewById(R.id.switchSetCoundow);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_dem_nguoc);

        bindViews();
        loadPreferences();
        setupListeners();
        refreshSeekBars();

        // setChecked(true) runs the switch listener, which saves the flag and applies colorText.
        // When the switch is already unchecked, setChecked(false) does not call the listener, so
        // colorXam is applied here directly.
        if (countdownEnabled) {
            countdownSwitch.setChecked(true);
        } else {
            countdownSwitch.setChecked(false);
            timeText.setTextColor(getResources().getColor(R.color.colorXam));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens BamGioActivity and finishes this screen. The key event is still passed to the
        // superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(this, BamGioActivity.class));
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
