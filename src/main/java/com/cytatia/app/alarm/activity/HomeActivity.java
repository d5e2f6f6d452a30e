/*
 * Builds the home screen in one of two layouts, wires its buttons, and runs start-up checks.
 * onCreate first builds the views, then, on API 31 and 32 only, asks for exact-alarm access when
 * it is missing, and brings forward the dismiss screen of any alarm that is ringing. It then
 * records the theme color and launcher mode, and starts a background task when the device boot
 * time seems to have changed. Later callbacks compare against those recorded values: onResume
 * restarts the activity when the launcher mode differs, and refreshTheme recreates it when the
 * color differs. The alarm receiver is registered in onResume and unregistered in onPause.
 */
package com.cytatia.app.alarm.activity;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.cytatia.app.alarm.clock.pro.R;
import com.cytatia.app.alarm.service.AlarmService;
import com.cytatia.app.alarm.view.AlarmListView;
import com.cytatia.app.alarm.view.ButtonAction;
import com.cytatia.app.alarm.view.ButtonNumberView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.Alarm;
import unnamed.AlarmListListener;
import unnamed.AppBarOffsetListener;
import unnamed.CheckedClickListener;
import androidx.core.graphics.ColorUtils;
import unnamed.CrashLogger;
import unnamed.DispatchRunnable;
import unnamed.HomeClickListener;
import unnamed.HomeNavListener;
import unnamed.IndexedAction;
import unnamed.MessageDialog;
import unnamed.MultiTypeHolder2;
import unnamed.ReviewPromptHelper;
import unnamed.ThemeColors;

/**
 * Home screen. It builds one of two layouts depending on isSimpleMode, which is fixed at creation,
 * so a mode change needs a new instance (see onResume).
 */
public class HomeActivity extends DefaultActivity {

    /**
     * Static, so one flag covers every instance. The next onResume then calls onAlarmEnd, which
     * clears the flag and reloads the alarm views.
     */
    public static boolean needsRefresh;
    /**
     * Assigned only in the isSimpleMode layout, so it is null in the other layout.
     */
    public View noAlarmIcon;
    /**
     * Assigned only in the isSimpleMode layout. That is why onAlarmEnd null-checks it and why
     * other methods touch it only under isSimpleMode.
     */
    public AlarmListView alarmListView;
    /**
     * getLauncher() value captured at creation. onResume restarts the activity when the stored
     * value differs, because only onCreate picks the layout.
     */
    public int savedThemeMode;

    /**
     * Theme color captured at the end of onCreate. refreshTheme recreates the activity when the
     * stored color no longer matches.
     */
    public int savedThemeColor;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isSimpleMode) {
            setContentView(R.layout.activity_home_simple);
            weatherView = findViewById(R.id.weather_view);
            // The clock text fields are borrowed from the weather view, so the inherited clock
            // code updates the text inside it.
            amPmText = weatherView.getTextAMPM();
            hourMinuteText = weatherView.getTextHourMinute();

            ButtonAction buttonAddAlarm = findViewById(R.id.button_add_alarm);
            noAlarmIcon = findViewById(R.id.icon_no_alarm);
            AppBarLayout appBarLayout = findViewById(R.id.appbar);
            appBarLayout.addOnOffsetChangedListener(new AppBarOffsetListener());
            alarmListView = findViewById(R.id.alarm_list_view);
            alarmListView.setOnListener(new AlarmListListener(this));

            buttonAddAlarm.setOnClickListener(new HomeClickListener(this, 1));

            View mainContent = findViewById(R.id.main_content);

            ViewCompat.setOnApplyWindowInsetsListener(mainContent, new IndexedAction(23));

            CardView contentButton = findViewById(R.id.content_button);
            // Blends 10% accent into 90% background. For example, a white background and a pure
            // red accent give 0xFFFFE5E5, because green and blue become (int) (255 * 0.9) = 229.
            contentButton.setCardBackgroundColor(ColorUtils.blendARGB(ThemeColors.getBackgroundColor(this), ThemeColors.getAccentColor(this), 0.1f));

            findViewById(R.id.button_setting).setOnClickListener(new HomeClickListener(this, 2));
            findViewById(R.id.button_count_down).setOnClickListener(new HomeClickListener(this, 3));
            findViewById(R.id.button_stopwatch).setOnClickListener(new HomeClickListener(this, 4));
            findViewById(R.id.button_fast_alarm).setOnClickListener(new HomeClickListener(this, 0));


        } else {
            // button1 to button3 are used below without a lookup, so initViews is expected to
            // assign them; button4 is looked up here.
            initViews(R.layout.activity_home);
            button4 = findViewById(R.id.button_4);
            alarmView = findViewById(R.id.alarm_view);
            button1.setImageResource(R.drawable.bt_setting);
            button1.setOnclick(new HomeNavListener(this, 0));
            button2.setImageResource(R.drawable.bt_stopwatch);
            button2.setOnclick(new HomeNavListener(this, 1));
            button3.setImageResource(R.drawable.bt_add_alarm);
            button3.setOnclick(new HomeNavListener(this, 2));
            button4.setImageResource(R.drawable.bt_set_alarm_fast);
            button4.setOnclick(new HomeNavListener(this, 3));
            // This layout may lack an alarm view, so it is only wired when it exists.
            if (alarmView != null) {

                alarmView.setOnclick(new HomeNavListener(this, 4));
                alarmView.scheduleUpdate(null);
            }
            MultiTypeHolder2 prefs = MultiTypeHolder2.getInstance(this);
            // The key defaults to true, so the theme shortcut appears until the preference is
            // stored as false.
            if (((SharedPreferences) prefs.secondary).getBoolean("one_changed_themes", true)) {
                ConstraintLayout contentLayout = findViewById(R.id.content_layout);
                ButtonNumberView fab = new ButtonNumberView(this);
                fab.setIcon(R.drawable.ic_shirt_setting);
                // 50dp converted to pixels. At density 3.0 this gives 150 px, a 30 px margin (size
                // / 5) and a 75 px radius.
                int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
                ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(size, size);
                // In landscape the button sits just before button_1 at the bottom edge. In
                // portrait it sits above button_1 at the start edge.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    params.endToStart = R.id.button_1;
                    params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                    params.setMargins(0, 0, 0, size / 5);
                } else {
                    params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                    params.bottomToTop = R.id.button_1;
                    params.setMarginStart(size / 5);
                }
                fab.setRadius(size / 2f);
                fab.setLayoutParams(params);
                contentLayout.addView(fab);
                fab.setOnClickListener(new CheckedClickListener(this, contentLayout, 1));
            }
        }


        // Fetched again because both layout branches need the preferences below.
        MultiTypeHolder2 prefs = MultiTypeHolder2.getInstance(this);


        boolean needsExactAlarm;
        // The check runs only on API 31 and 32, where canScheduleExactAlarms exists. Every other
        // level skips the prompt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            needsExactAlarm = !am.canScheduleExactAlarms();
        } else {
            needsExactAlarm = false;
        }

        // The dialog offers cancel and allow buttons, and the same AlarmListListener type used by
        // the alarm list receives their clicks.
        if (needsExactAlarm) {
            AlarmListListener listener = new AlarmListListener(this);
            MessageDialog dialog = new MessageDialog(this);
            dialog.iconResource = R.drawable.ic_exact_dialog;
            dialog.bodyText = getString(R.string.the_app_needs_alarm_and_reminder);
            String cancelText = getString(R.string.cancel);
            dialog.leftButtonIcon = R.drawable.ic_cancel_set_alarm;
            dialog.leftButtonText = cancelText;
            String allowText = getString(R.string.allow_access);
            dialog.rightButtonIcon = R.drawable.ic_buttom_permission;
            dialog.rightButtonText = allowText;
            dialog.listener = listener;
            dialog.show();
        } else {
            ((SharedPreferences) prefs.secondary).getBoolean("ok_qc", false);
        }

        // If an alarm is ringing, its dismiss screen is brought forward. Style 1 opens the math
        // screen, style 2 the game screen, and any other style the standard alarm screen.
        if (AlarmService.isRunning && AlarmService.currentAlarm != null) {
            Intent intent;
            switch (AlarmService.currentAlarm.style) {
                case 1:
                    intent = new Intent(this, MathActivity.class);
                    break;
                case 2:
                    intent = new Intent(this, GameActivity.class);
                    break;
                default:
                    intent = new Intent(this, AlarmActivity.class);
                    break;

            }

            // The alarm id travels under "key_id_alarm". FLAG_ACTIVITY_NEW_TASK is added before
            // the screen starts.
            intent.putExtra("key_id_alarm", AlarmService.currentAlarm.id);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        // Both values are captured after the layout is built; onResume and refreshTheme compare
        // against them.
        savedThemeColor = prefs.getThemeColor();
        savedThemeMode = prefs.getLauncher();

        if (controller != null) controller.requestWeatherUpdate();

        prefs = MultiTypeHolder2.getInstance(this);
        long lastSavedBootTime = ((SharedPreferences) prefs.secondary).getLong("last_phone_boot_time", 0L);
        // The boot moment is derived as wall-clock time minus time since boot. For example,
        // 1,000,000,000 ms now and 400,000 ms elapsed give 999,600,000. The stored value defaults
        // to 0, so the first run always differs. The 10-second tolerance absorbs the small gap
        // between reading the two clocks.
        long currentBootTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        if (Math.abs(currentBootTime - lastSavedBootTime) > 10000L) {
            // The task runs on a fresh cached pool. shutdown lets the queued task finish but
            // accepts no new work, and the new boot time is stored without waiting for the task.
            MultiTypeHolder2 bootTask = new MultiTypeHolder2(this, 16);
            ExecutorService executor = Executors.newCachedThreadPool();
            executor.execute(new DispatchRunnable(19, bootTask));

            executor.shutdown();
            prefs.putLong("last_phone_boot_time", currentBootTime);
        }
    }


    /**
     * IndexedAction.instance is set first when empty. The screen is then started through
     * resultLauncher, so its result comes back to this activity.
     */
    public final void openSetAlarm(Alarm alarm) {
        // Khởi tạo đối tượng dùng chung nếu chưa có
        if (IndexedAction.instance == null) {
            IndexedAction action = new IndexedAction(27);
            getApplicationContext();
            IndexedAction.instance = action;
        }
        Intent intent = new Intent(this, SetAlarmActivity.class);
        intent.putExtra("key_alarm_data", alarm);
        resultLauncher.launch(intent);
    }

    /**
     * Same IndexedAction guard as openSetAlarm, but started with startActivity, so no result
     * returns.
     */
    public final void openStopwatch(int type) {
        // Khởi tạo đối tượng dùng chung nếu chưa có
        if (IndexedAction.instance == null) {
            IndexedAction action = new IndexedAction(27);
            getApplicationContext();
            IndexedAction.instance = action;
        }
        Intent intent = new Intent(this, StopWatchActivity.class);
        intent.putExtra("key_type_stopwatch", type);
        startActivity(intent);
    }


    @Override
    public final void onResume() {
        super.onResume();
        // The refresh runs before the receiver is registered again; onPause unregisters it.
        if (needsRefresh) onAlarmEnd();
        registerAlarmReceiver();

        int currentMode = MultiTypeHolder2.getInstance(this).getLauncher();
        // A launcher-mode change needs the other layout, which only onCreate builds. A fresh
        // instance is started with NEW_TASK | CLEAR_TOP, and this one finishes.
        if (savedThemeMode != currentMode) {
            // Tạo Intent để mở lại chính HomeActivity
            Intent intent = new Intent(this, HomeActivity.class);
            // Cờ này đảm bảo HomeActivity sẽ được mở, và mọi Activity khác bên trên nó trong
            // back stack của task sẽ bị xóa đi.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            // Đóng Activity hiện tại
            finish();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();

        // Any failure while unregistering is recorded rather than thrown. Clearing the field makes
        // a second onPause skip the unregister.
        try {
            if (alarmReceiver != null) {
                unregisterReceiver(alarmReceiver);
                alarmReceiver = null;
            }
        } catch (Exception e) {
            CrashLogger.getInstance().recordException(e);
        }
    }


    @Override
    public final void onAlarmEnd() {
        // The flag is cleared first, then whichever alarm view the current layout has is reloaded.
        needsRefresh = false;
        if (alarmView != null) {
            alarmView.scheduleUpdate(null);
        }

        if (alarmListView != null) {
            alarmListView.loadAlarms();
        }
    }


    @Override
    public final void refreshTheme() {
        super.refreshTheme();


        // A color change recreates the whole activity. Otherwise only the clock, the weather and
        // the list adapter are refreshed.
        if (savedThemeColor != MultiTypeHolder2.getInstance(this).getThemeColor()) {
            recreate();
        } else {
            dismiss();
            if (isSimpleMode) {
                // alarmListView exists only in the isSimpleMode layout.
                alarmListView.adapter.refresh();
            }
        }
    }

    @Override
    public final void dismiss() {
        super.dismiss();

        // weatherView exists only in the isSimpleMode layout.
        if (isSimpleMode) {
            weatherView.updateWeather();
        }
    }


    @Override
    public final void onSettingsChanged() {
        // Reloads the alarm view that belongs to the current layout.
        if (isSimpleMode) {
            alarmListView.loadAlarms();
        } else if (alarmView != null) {
            alarmView.scheduleUpdate(null);
        }
        // The helper is created lazily, once, and shared through its static field.
        if (ReviewPromptHelper.instance == null)
            ReviewPromptHelper.instance = new ReviewPromptHelper(this);
        ReviewPromptHelper helper = ReviewPromptHelper.instance;
        // Hiển thị hộp thoại đánh giá nếu đã có thông tin đánh giá
        if (helper.pendingShow && helper.reviewManager != null && helper.reviewInfo != null) {
            // pendingShow is cleared and the show count is raised by one before launching, so each
            // pending request shows the dialog at most once.
            helper.pendingShow = false;
            MultiTypeHolder2.getInstance(helper.context).putInt(helper.showCount + 1, "key_review_rate_count_show");
            // Play's review dialog; with no store on the device its task just fails.
            helper.reviewManager.launchReviewFlow(this, helper.reviewInfo);
        }

    }


}
