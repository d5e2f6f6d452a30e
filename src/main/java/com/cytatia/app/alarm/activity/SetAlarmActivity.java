/*
 * Edits a single alarm in one of three modes, chosen by alarmData.type: 0 is a regular alarm with
 * weekdays, 1 is a quick alarm whose save button reads Start, and -1 is a countdown whose length
 * in milliseconds is kept in the hour field. onCreate loads the alarm from saved state or from the
 * launching intent, keeps an unchanged copy in originalAlarm, fills the views, and hands each view
 * a small handler object that is given this activity. collectAlarmData writes the countdown
 * pickers or the day flags back into alarmData. checkUnsavedChanges compares the result with the
 * snapshot and either finishes or asks whether to save, and saveAlarmInBackground runs the save on
 * a worker thread, guarded by the saving flag. updateNextAlarmText and getNextTriggerMillis work
 * out the next ring time shown under the pickers.
 */
package com.cytatia.app.alarm.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.os.BundleCompat;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.cytatia.app.alarm.clock.pro.R;
import com.cytatia.app.alarm.view.ButtonAction;
import com.cytatia.app.alarm.view.CheckBoxView;
import com.cytatia.app.alarm.view.DayView;
import com.cytatia.app.alarm.view.IconDefaultView;
import com.cytatia.app.alarm.view.KeyBoardFastView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;

import unnamed.Alarm;
import unnamed.ReminderWatcher;
import unnamed.ActivityBackCallback;
import unnamed.AlarmLabelUtils;
import unnamed.MultiTypeHolder;
import unnamed.MultiTypeHolder2;
import unnamed.SwitchCheckListener;
import unnamed.SeekBarListener;
import unnamed.ClickHandler;
import unnamed.AdHelper;
import unnamed.ThemeColors;
import unnamed.PickerChangeListener;
import unnamed.DialogHolder;
import unnamed.NumberFormatter;
import unnamed.MessageDialog;
import unnamed.AlarmDialogResultHandler;
import unnamed.ReviewPromptHelper;
import unnamed.AlarmActionRunnable;

public class SetAlarmActivity extends MyActivity {

    public static final int FLAG_NONE = 0;
    /**
     * In alarm modes these hold the clock hour, in 1–12 or 0–23 depending on is24HourFormat, and
     * the minute. In countdown mode they hold hours 0–99 and minutes 0–59, with secondPicker shown
     * for the seconds.
     */
    public NumberPicker hourPicker, minutePicker;
    public NumberPicker secondPicker;
    public boolean is24HourFormat;
    /**
     * Set only by updatePickers in 12-hour mode. It stays false in 24-hour mode and for
     * countdowns.
     */
    public boolean isAm;
    public AppCompatTextView textAm, textPm;
    /**
     * Snapshot that checkUnsavedChanges compares against. It is also saved with the instance
     * state, so a rotation does not turn existing edits into the new baseline.
     */
    public Alarm originalAlarm;
    public View itemStyleAlarm;
    public Alarm alarmData;
    public DayView dayView;
    public IconDefaultView buttonRemoveReminder;
    public ButtonAction buttonSave, buttonCancel;
    /**
     * Set once a save starts and never cleared here. It blocks a second save and makes
     * checkUnsavedChanges do nothing while the save runs.
     */
    public boolean saving = false;

    public AppCompatEditText editTextReminder;

    public IconDefaultView iconRingtone;
    public AppCompatTextView textRingtone;
    public CheckBoxView checkBoxVibrate;
    public IconDefaultView iconVibrate;
    public CheckBoxView checkBoxIncreasing;
    public IconDefaultView iconVolume;
    public SwitchCompat switchOnOff;
    public AppCompatTextView textShowNextAlarm;
    public AppCompatTextView textStyleAlarm;
    public IconDefaultView iconStyleAlarm;
    public final ActivityResultLauncher<String> permissionLauncher;
    public final ActivityResultLauncher<Intent> pickerLauncher;
    public AdHelper adHolder;

    /**
     * The launchers are registered in the constructor because AndroidX only accepts
     * registerForActivityResult before the activity reaches STARTED. Both result callbacks are
     * AlarmDialogResultHandler, and the int tells them which result they handle.
     */
    public SetAlarmActivity() {
        ActivityResultContracts.RequestPermission permissionContract = new ActivityResultContracts.RequestPermission();
        permissionLauncher = registerForActivityResult(permissionContract, new AlarmDialogResultHandler(this, 0));
        ActivityResultContracts.StartActivityForResult pickerContract = new ActivityResultContracts.StartActivityForResult();
        pickerLauncher = registerForActivityResult(pickerContract, new AlarmDialogResultHandler(this, 3));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_alarm);
        iconRingtone = findViewById(R.id.icon_ringtone);
        textShowNextAlarm = findViewById(R.id.text_show_next_alarm);
        buttonCancel = findViewById(R.id.button_cancel);
        hourPicker = findViewById(R.id.numberPickerHour);
        minutePicker = findViewById(R.id.numberPickerMinute);
        secondPicker = findViewById(R.id.numberPickerSecond);
        textAm = findViewById(R.id.text_am);
        textPm = findViewById(R.id.text_pm);
        dayView = findViewById(R.id.day_view);
        iconStyleAlarm = findViewById(R.id.icon_style_alarm);
        iconVibrate = findViewById(R.id.icon_vibrate);
        iconVolume = findViewById(R.id.icon_volume);
        AppCompatSeekBar seekBar = findViewById(R.id.seek_bar);
        textStyleAlarm = findViewById(R.id.text_style_alarm);
        textRingtone = findViewById(R.id.text_ringtone);
        checkBoxVibrate = findViewById(R.id.checkbox_vibrate);
        checkBoxIncreasing = findViewById(R.id.checkbox_increasing);
        editTextReminder = findViewById(R.id.edit_text_reminder);
        switchOnOff = findViewById(R.id.switch_on_off);
        Toolbar toolbar = findViewById(R.id.tool_bar);

        // On a fresh start the alarm and its type come from the intent extras
        int type = 0;
        Intent intent;
        // On a restore, type stays 0, but that is harmless because alarmData then comes from the
        // bundle and the createAlarm fallback below is not reached.
        if (savedInstanceState == null) {
            intent = getIntent();
            if (intent != null) {
                savedInstanceState = intent.getExtras();
                type = intent.getIntExtra("key_type", 0);
            }
        }

        if (savedInstanceState != null) {
            // On API 34 and above the typed BundleCompat lookup is used. Older releases fall back
            // to the untyped getParcelable, which is cast through the field's type.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                alarmData = BundleCompat.getParcelable(savedInstanceState, "key_alarm_data", Alarm.class);
            } else {
                alarmData = savedInstanceState.getParcelable("key_alarm_data");
            }
            originalAlarm = BundleCompat.getParcelable(savedInstanceState, "key_original_alarm", Alarm.class);
        }

        // Reached when neither the state nor the intent carried an alarm. key_type 1 makes a quick
        // alarm, and every other value makes a regular one.
        if (alarmData == null) {
            if (type == 1) {
                alarmData = AlarmLabelUtils.createAlarm(this, 1);
            } else {
                alarmData = AlarmLabelUtils.createAlarm(this, 0);
            }
        }

        // The snapshot is taken before any listener is attached, so it shows the alarm as it was
        // when opened; a restore keeps the one saved with the state. checkUnsavedChanges compares
        // against it.
        if (originalAlarm == null) originalAlarm = alarmData.copy();
        setSupportActionBar(toolbar);
        {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                // Titles exist only for types 0, 1 and -1. Any other type leaves the bar with a
                // null title.
                String title = switch (alarmData.type) {
                    case 0 -> {
                        yield getString(R.string.set_alarm);
                    }
                    case 1 -> {
                        yield getString(R.string.quick_alarm);
                    }
                    case -1 -> {
                        yield getString(R.string.countdown_timer);
                    }
                    default -> {
                        yield null;
                    }
                };
                actionBar.setTitle(title);
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeAsUpIndicator(AlarmLabelUtils.getNavigationIcon(this));
            }
        }
        toolbar.setNavigationOnClickListener(new ClickHandler(this, 6));
        MultiTypeHolder2 holder = MultiTypeHolder2.getInstance(this);
        is24HourFormat = holder.is24HourFormat();

        // The day row is seeded from the alarm's seven weekday flags, and DialogHolder mode 15 is
        // its change callback.
        dayView.updateDays(alarmData.days, new DialogHolder(15, this));

        textAm.setOnClickListener(new ClickHandler(this, 7));
        textPm.setOnClickListener(new ClickHandler(this, 8));

        // "ringtone_random" is a marker value rather than a real URI. Objects.equals also handles
        // a null ringtoneUri without throwing.
        boolean isRandomRingtone = Objects.equals(alarmData.ringtoneUri, "ringtone_random");
        iconRingtone.setImageResource(isRandomRingtone ? R.drawable.ic_ringtone_random : R.drawable.ic_ringtone);

        textRingtone.setText(alarmData.ringtoneTitle);
        setAlarmStyle(alarmData.style);

        boolean isVibrate = alarmData.vibrate;
        checkBoxVibrate.setChecked(isVibrate);
        if (isVibrate) {
            iconVibrate.setImageResource(R.drawable.ic_vibrate);
        } else {
            iconVibrate.setImageResource(R.drawable.ic_vibrate_disable);
        }

        // Volume is a fraction compared exactly against 0, so only a true zero shows the mute
        // icon.
        if (alarmData.volume == 0) {
            iconVolume.setImageResource(R.drawable.ic_volume_mute);
        } else {
            iconVolume.setImageResource(R.drawable.ic_volume);
        }

        checkBoxIncreasing.setChecked(alarmData.increasing);

        itemStyleAlarm = findViewById(R.id.item_style_alarm);
        itemStyleAlarm.setOnClickListener(new ClickHandler(this, 9));
        View itemRingtone = findViewById(R.id.item_ringtone);
        itemRingtone.setOnClickListener(new ClickHandler(this, 1));
        View itemVibrate = findViewById(R.id.item_vibrate);
        itemVibrate.setOnClickListener(new ClickHandler(this, 2));
        View itemIncreasing = findViewById(R.id.item_increasing);
        itemIncreasing.setOnClickListener(new ClickHandler(this, 3));

        buttonSave = findViewById(R.id.button_save);
        buttonSave.setOnClickListener(new ClickHandler(this, 4));

        buttonRemoveReminder = findViewById(R.id.button_remove_reminder);
        // The remove button starts hidden in the layout and is shown only when a reminder text
        // already exists.
        if (!TextUtils.isEmpty(alarmData.reminder)) {
            buttonRemoveReminder.setVisibility(View.VISIBLE);
        }
        buttonRemoveReminder.setOnClickListener(new ClickHandler(this, 0));

        int color = ThemeColors.getAccentColor(this);
        Drawable drawable = getDrawable(R.drawable.bg_edit_text);
        if (drawable != null) {
            drawable.setTint(color);
        }
        editTextReminder.setBackgroundDrawable(drawable);
        editTextReminder.setText(alarmData.reminder);
        editTextReminder.addTextChangedListener(new ReminderWatcher(this, 2));
        switchOnOff.setChecked(alarmData.enabled);
        switchOnOff.setOnCheckedChangeListener(new SwitchCheckListener(this, 1));
        seekBar.setMax(100);
        // The fraction is scaled to the 0–100 bar, so a volume of 0.35 becomes progress 35.
        seekBar.setProgress(Math.round(alarmData.volume * 100));
        seekBar.setOnSeekBarChangeListener(new SeekBarListener(this, 2));
        getOnBackPressedDispatcher().addCallback(this, new ActivityBackCallback(this, 4));

        // A countdown gets a seconds picker and no cancel button, day row or on/off switch, and
        // its pickers get no change listeners, so their values are read only when collectAlarmData
        // runs. Alarm types get a 12- or 24-hour range and listeners that react to each change.
        switch (alarmData.type) {
            case -1:
                buttonCancel.setVisibility(View.GONE);
                findViewById(R.id.dot_second).setVisibility(View.VISIBLE);
                dayView.setVisibility(View.GONE);
                switchOnOff.setVisibility(View.GONE);
                secondPicker.setVisibility(View.VISIBLE);

                hourPicker.setMaxValue(99);
                hourPicker.setMinValue(0);

                minutePicker.setMaxValue(59);
                minutePicker.setMinValue(0);

                secondPicker.setMaxValue(59);
                secondPicker.setMinValue(0);

                // The countdown length is stored in milliseconds in the hour field. See
                // setPickersFromMillis for how it is split.
                setPickersFromMillis(alarmData.hour);
                textShowNextAlarm.setVisibility(View.GONE);
                break;
            default:
                buttonCancel.setOnClickListener(new ClickHandler(this, 5));
                hourPicker.setMinValue(is24HourFormat ? 0 : 1);
                hourPicker.setMaxValue(is24HourFormat ? 23 : 12);
                minutePicker.setMinValue(0);
                minutePicker.setMaxValue(59);

                // Must run after the min and max are set, because NumberPicker clamps setValue to
                // the current range.
                updatePickers();

                hourPicker.setOnValueChangedListener(new PickerChangeListener(this, 0));
                minutePicker.setOnValueChangedListener(new PickerChangeListener(this, 1));
        }

        // A quick alarm keeps the clock pickers but drops repetition, so the day row and switch
        // are hidden and the save button is relabelled Start.
        if (alarmData.type == 1) {
            dayView.setVisibility(View.GONE);
            switchOnOff.setVisibility(View.GONE);
            buttonSave.setIcon(R.drawable.ic_fast_alarm);
            buttonSave.setText(getString(R.string.start));
        }

        if (alarmData.type == -1 || is24HourFormat) {
            textAm.setVisibility(View.GONE);
            textPm.setVisibility(View.GONE);
        }

        // Both quick alarms and countdowns swap the dismiss-style row for the fast keyboard. Only
        // regular alarms can pick a style.
        if (alarmData.type != 0) {
            itemStyleAlarm.setVisibility(View.GONE);
            KeyBoardFastView keyBoardFastView = findViewById(R.id.key_board_fast_view);
            keyBoardFastView.setVisibility(View.VISIBLE);
            keyBoardFastView.setOnClickListener(new AlarmDialogResultHandler(this, 1));
        }

        minutePicker.setFormatter(new NumberFormatter(0));
        hourPicker.setFormatter(new NumberFormatter(1));
        secondPicker.setFormatter(new NumberFormatter(2));

        // For a countdown the text is still computed here, but its view was already hidden above,
        // so nothing appears.
        updateNextAlarmText();

        boolean isEnabled = alarmData.enabled;
        // The next-alarm line is shown only for an enabled alarm, and only for the two alarm
        // modes.
        if (alarmData.type != -1) {
            textShowNextAlarm.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
        }

        // Notification permission is a runtime grant only from API 33. Before that there is
        // nothing to ask for.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                AlarmLabelUtils.requestPermission(this,
                        new AlarmDialogResultHandler(this, 0));
            }
        }

        FrameLayout bannerAd = findViewById(R.id.content_ad);
        adHolder = new AdHelper(11);

        // Ask for an in-app review after a one day delay, at most 5 times
        // If the prompt has already been shown 5 times, it is disabled. These returns leave
        // onCreate itself, so any code placed after this block would be skipped in those cases.
        if (ReviewPromptHelper.instance == null) {
            ReviewPromptHelper.instance = new ReviewPromptHelper(this);
        }
        ReviewPromptHelper reviewPromptHelper = ReviewPromptHelper.instance;
        Context helperContext = reviewPromptHelper.context;
        // Each step below ends at most one branch. The first run only stores a show time
        // 86,400,000 ms (24 hours) from now. Later runs request review info once that time has
        // passed and no info is held yet.
        if (reviewPromptHelper.enabled) {
            MultiTypeHolder2 settings = MultiTypeHolder2.getInstance(helperContext);
            if ((reviewPromptHelper.showCount = ((SharedPreferences) settings.secondary)
                    .getInt("key_review_rate_count_show", 0)) >= 5) {
                reviewPromptHelper.enabled = false;
                return;
            }
            long showAfterMillis = ((SharedPreferences) settings.secondary).getLong("key_review_rate_time_delay_show", 0L);
            if (showAfterMillis == 0L) {
                settings.putLong("key_review_rate_time_delay_show", System.currentTimeMillis() + 86400000L);
                return;
            }
            // Requiring reviewInfo to be null keeps the singleton from firing a second request
            // while one result is already held.
            if (showAfterMillis < System.currentTimeMillis() && reviewPromptHelper.reviewInfo == null) {
                Context applicationContext = helperContext.getApplicationContext();
                // The application context is used when there is one, so the review manager does
                // not hold on to this activity.
                Context context = applicationContext != null ? applicationContext : helperContext;
                ReviewManager manager = reviewPromptHelper.reviewManager = ReviewManagerFactory.create(context);
                // Without the store service the task fails. Both paths reach the same completion
                // handler.
                Task<ReviewInfo> task = manager.requestReviewFlow();
                DialogHolder onComplete = new DialogHolder(12, reviewPromptHelper);
                task.addOnCompleteListener(TaskExecutors.MAIN_THREAD, onComplete);
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        adHolder.getClass();
    }

    @Override
    public final void onPause() {
        super.onPause();
        adHolder.getClass();
    }

    @Override
    public final void onResume() {
        super.onResume();
        adHolder.getClass();
    }

    /**
     * These keys must match the ones read back in onCreate. The alarm is saved with the pickers'
     * values, as a save would take them.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("key_alarm_data", collectAlarmData());
        outState.putParcelable("key_original_alarm", originalAlarm);
        super.onSaveInstanceState(outState);
    }

    /**
     * Returns alarmData itself, changed in place, not a copy. For alarm modes only the day flags
     * are written here, into the "days" key of the JSON text in jonson. Hour and minute are taken
     * as they already stand in alarmData.
     */
    public final Alarm collectAlarmData() {
        if (alarmData.type == -1) {
            int hours = hourPicker.getValue();
            int minutes = minutePicker.getValue();
            int seconds = secondPicker.getValue();

            // Example: 1 h 2 min 3 s gives 3,600,000 + 120,000 + 3,000 = 3,723,000 ms. The largest
            // picker values, 99:59:59, give 359,999,000, which still fits in an int.
            int totalMillis = (hours * 3600_000) + (minutes * 60_000) + (seconds * 1000);
            alarmData.hour = totalMillis;
        } else {
            MultiTypeHolder daysHolder = new MultiTypeHolder(alarmData.jonson);

            JSONArray daysArray = new JSONArray();
            boolean[] days = alarmData.days;
            for (boolean day : days) {
                daysArray.put(day);
            }
            daysHolder.putJsonValue(daysArray, "days");
            alarmData.jonson = daysHolder.getJsonText();
        }

        return alarmData;
    }

    public final void updateNextAlarmText() {
        // A disabled alarm leaves the old text as it is, which is fine because its view is hidden.
        if (!alarmData.enabled) return;
        long timeMillis;

        // Regular alarms search their weekdays. A quick alarm has no days and just takes the next
        // occurrence of its time.
        if (alarmData.type != 1) {
            Calendar calendar = Calendar.getInstance();
            // DAY_OF_WEEK runs from Sunday 1 to Saturday 7. It is shifted below so it can index
            // days with Sunday at 0.
            int today = calendar.get(Calendar.DAY_OF_WEEK); // SUNDAY=1
            calendar.set(Calendar.HOUR_OF_DAY, alarmData.hour);
            calendar.set(Calendar.MINUTE, alarmData.minute);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            today -= 1; //SUNDAY=0

            long nextTimeMillis = 0;

            long currentTimeMillis = System.currentTimeMillis();

            boolean[] days = alarmData.days;
            // The calendar starts at today's alarm time and moves one day per pass. Eight passes
            // let count 7 land on today's weekday a week later, which is accepted without a time
            // check. Example: on a Wednesday (index 3) at 09:00, with only Wednesday set for
            // 07:00, passes 0–6 find nothing in the future, so pass 7 returns next Wednesday at
            // 07:00.
            for (int count = 0, dayCode = today; count < 8; count++, dayCode++) {
                if (dayCode > 6) {
                    dayCode = 0;
                }

                if (days[dayCode]) {
                    if (count == 7) {
                        nextTimeMillis = calendar.getTimeInMillis();
                        break;
                    }

                    if (calendar.getTimeInMillis() > currentTimeMillis) {
                        nextTimeMillis = calendar.getTimeInMillis();
                        break;
                    }
                }

                calendar.add(Calendar.DATE, 1);
            }

            // A nextTimeMillis of 0 means no weekday was set at all, so the alarm is treated as
            // one-shot at its next clock time.
            if (nextTimeMillis != 0) {
                timeMillis = nextTimeMillis;
            } else {
                timeMillis = getNextTriggerMillis();
            }
        } else {
            timeMillis = getNextTriggerMillis();
        }

        String text = AlarmLabelUtils.formatNextAlarm(this, is24HourFormat, timeMillis);
        textShowNextAlarm.setText(text);
    }

    /**
     * Builds today's date at the alarm's hour and minute with zero seconds. A time that is not
     * strictly in the future rolls to tomorrow. Example: at 08:00 an alarm for 07:30 gives
     * tomorrow 07:30, and one for 08:00 exactly also goes to tomorrow.
     */
    public final long getNextTriggerMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, alarmData.hour);
        calendar.set(Calendar.MINUTE, alarmData.minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long currentTimeMillis = System.currentTimeMillis();
        long timeMillis;
        if (calendar.getTimeInMillis() > currentTimeMillis) {
            timeMillis = calendar.getTimeInMillis();
        } else {
            calendar.add(Calendar.DATE, 1);
            timeMillis = calendar.getTimeInMillis();
        }
        return timeMillis;
    }

    public final void checkUnsavedChanges() {
        if (saving) return;

        // Calling collectAlarmData first brings the live pickers and days into alarmData, so the
        // comparison sees what a save would store.
        Alarm currentAlarmData = collectAlarmData();

        // The fields are compared one by one rather than through equals. Volume is compared
        // exactly as a float, and the days are compared by content through Arrays.equals.
        if (currentAlarmData.id == originalAlarm.id &&
                currentAlarmData.enabled == originalAlarm.enabled &&
                currentAlarmData.style == originalAlarm.style &&
                Objects.equals(currentAlarmData.jonson, originalAlarm.jonson) &&
                currentAlarmData.hour == originalAlarm.hour &&
                currentAlarmData.minute == originalAlarm.minute &&
                Arrays.equals(currentAlarmData.days, originalAlarm.days) &&
                Objects.equals(currentAlarmData.ringtoneUri, originalAlarm.ringtoneUri) &&
                currentAlarmData.vibrate == originalAlarm.vibrate &&
                currentAlarmData.volume == originalAlarm.volume &&
                currentAlarmData.increasing == originalAlarm.increasing &&
                Objects.equals(currentAlarmData.reminder, originalAlarm.reminder)) {
            finish();
            return;
        }

        // Something differs, so the user chooses between No and Save. AlarmDialogResultHandler
        // mode 2 receives the choice.
        MessageDialog messageDialog = new MessageDialog(this);
        messageDialog.iconResource = R.drawable.ic_save_alarm;
        messageDialog.bodyText = getString(R.string.do_you_want_to_save);
        String leftButtonText = getString(R.string.no);
        messageDialog.leftButtonIcon = R.drawable.ic_cancel_set_alarm;
        messageDialog.leftButtonText = leftButtonText;

        String rightButtonText = getString(R.string.save);
        messageDialog.rightButtonIcon = R.drawable.ic_button_save;
        messageDialog.rightButtonText = rightButtonText;
        messageDialog.listener = new AlarmDialogResultHandler(this, 2);
        messageDialog.show();
    }

    public final void saveAlarmInBackground() {
        // The saving check must come before anything else so that repeated taps start only one
        // save.
        if (saving) return;
        saving = true;

        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);

        // A fresh pool is made for each save. Calling shutdown right after execute lets the one
        // queued task finish and then lets the pool's threads end.
        ExecutorService executorService = Executors.newCachedThreadPool();

        executorService.execute(new AlarmActionRunnable(this, 0));
        executorService.shutdown();
    }

    /**
     * Integer division splits the duration into parts. Example: 5,430,000 ms gives 5,430,000 /
     * 3,600,000 = 1 hour, (5,430,000 / 60,000) % 60 = 30 minutes and (5,430,000 / 1,000) % 60 = 30
     * seconds.
     */
    public final void setPickersFromMillis(int durationMillis) {
        int hour = durationMillis / 3_600_000;
        int minutes = (durationMillis / 60_000) % 60;
        int seconds = (durationMillis / 1_000) % 60;

        hourPicker.setValue(hour);
        minutePicker.setValue(minutes);
        secondPicker.setValue(seconds);
    }

    /**
     * Styles 1 and 2 have their own dismiss texts. Every other value, 0 included, shows the
     * default text. The icon always comes from ThemeColors for the same style.
     */
    public final void setAlarmStyle(int alarmStyle) {
        iconStyleAlarm.setImageResource(ThemeColors.getStyleIconRes(alarmStyle, true));
        String text;
        switch (alarmStyle) {
            case 1:
                text = getString(R.string.solve_to_dismiss_alarm);
                break;
            case 2:
                text = getString(R.string.dismiss_alarm_mini_game);
                break;
            default:
                text = getString(R.string.default_alarm_dismiss);
        }
        textStyleAlarm.setText(text);
    }

    /**
     * The selected half of AM and PM is drawn fully opaque and the other is dimmed to 0.3.
     */
    public final void setAmPmAlpha(boolean isAm) {
        if (isAm) {
            textAm.setAlpha(1);
            textPm.setAlpha(0.3f);
        } else {
            textAm.setAlpha(0.3f);
            textPm.setAlpha(1);
        }
    }

    /**
     * Converts the stored 24-hour value for a 1–12 picker. For example, 0 becomes 12 AM, 12
     * becomes 12 PM and 13 becomes 1 PM. In 24-hour mode the value is used unchanged.
     */
    public final void updatePickers() {
        int hour24 = alarmData.hour;
        int hour12 = hour24;
        if (!is24HourFormat) {
            isAm = hour24 < 12;
            hour12 = hour24 % 12;
            if (hour12 == 0) hour12 = 12;
            setAmPmAlpha(isAm);
        }
        hourPicker.setValue(hour12);
        minutePicker.setValue(alarmData.minute);
    }
}
