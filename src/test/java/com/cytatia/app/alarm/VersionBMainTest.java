/*
 * Robolectric tests for MainActivity. Each test writes the settings it needs into the shared
 * preferences, opens the screen with open(), and then checks what the screen did. The screen is
 * checked through the drawable resource behind each digit view, using drawn() and digit(), and
 * through the recorded AlarmManager, activity and notification shadows. Preferences must be
 * written before open(), because the checks expect the screen to show the stored values as soon as
 * it has been created.
 */
package com.cytatia.app.alarm;

import static com.cytatia.app.alarm.TestSupport.idle;
import static com.cytatia.app.alarm.TestSupport.tap;
import static com.cytatia.app.alarm.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytatia.app.alarm.clock.pro.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Calendar;

import alarm.app.common.util.AlarmNotifier;
import com.alarmclock.app.common.AlarmScheduler;
import server.WeatherStubServer;
import unnamed.MultiTypeHolder2;

/** Version B's main screen, MainActivity, started as SplashActivity and StartActivity start it. */
@RunWith(RobolectricTestRunner.class)
public class VersionBMainTest {
    /**
     * The holder's preferences object, which every test seeds and reads back; the screen is
     * expected to use the same store.
     */
    private Application app;
    private SharedPreferences prefs;
    /**
     * Read through the Robolectric shadow to see which alarm the screen scheduled or cancelled.
     */
    private AlarmManager alarms;

    @Before
    public void setUp() {
        // Nulls the static holder before getInstance, so each test starts from it unset rather
        // than from a previous test's holder.
        MultiTypeHolder2.instance = null;
        app = RuntimeEnvironment.getApplication();
        prefs = (SharedPreferences) MultiTypeHolder2.getInstance(app).secondary;
        // 24-hour mode lets the clock digits be compared with HOUR_OF_DAY directly. The press
        // sound stays off except in the test that turns it back on to check player release.
        // commit() writes synchronously, so the values are in place before the activity reads
        // them.
        prefs.edit().putBoolean("24_gio", true).putBoolean("sound", false).commit();
        alarms = app.getSystemService(AlarmManager.class);
        // Without this permission in the shadow, exact scheduling could be refused and
        // getNextScheduledAlarm would have nothing to return.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
    }

    @After
    public void tearDown() {
        // The weather test sets this system property; it lives for the whole JVM, so it is cleared
        // here to keep later tests off the local server.
        System.clearProperty("alarm.weather.server");
    }

    private MainActivity open() {
        // setup() runs create, start, post-create and resume. The following idle() then runs the
        // tasks the screen posted to the main looper, so the views are drawn before any assertion.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Returns the resource id the view's drawable was inflated from, or 0 when the view has no
     * drawable.
     */
    static int drawn(ImageView view) {
        return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * A tap followed by idling, so work the click posts has run before the caller inspects the
     * result.
     */
    static void touch(View view) {
        tap(view);
        idle();
    }

    /**
     * Builds a drawable name by plain concatenation and resolves it to its id. For example,
     * ("ic_number_", 7) looks up ic_number_7. Callers that pass a full name with "" as the value
     * look up that name as it stands.
     */
    static int digit(String set, Object value) {
        Context context = RuntimeEnvironment.getApplication();
        return context.getResources().getIdentifier(set + value, "drawable", context.getPackageName());
    }

    @Test
    public void clockShowsTimeAndDate() {
        // The time is read before and after opening. If the minute changed while the screen was
        // being built, the screen is opened again so that its digits and `now` describe the same
        // minute.
        Calendar before = Calendar.getInstance();
        MainActivity activity = open();
        Calendar now = Calendar.getInstance();
        if (now.get(Calendar.MINUTE) != before.get(Calendar.MINUTE)) activity = open();
        now = Calendar.getInstance();
        // Splits the 24-hour hour into its tens and units digits. At 14:37, the four views should
        // show ic_number_1, ic_number_4, ic_number_3 and ic_number_7.
        assertEquals(digit("ic_number_", now.get(Calendar.HOUR_OF_DAY) / 10), drawn(activity.findViewById(R.id.imageViewGioChuc)));
        assertEquals(digit("ic_number_", now.get(Calendar.HOUR_OF_DAY) % 10), drawn(activity.findViewById(R.id.imageViewGioDonVi)));
        assertEquals(digit("ic_number_", now.get(Calendar.MINUTE) / 10), drawn(activity.findViewById(R.id.imageViewPhutHangChuc)));
        assertEquals(digit("ic_number_", now.get(Calendar.MINUTE) % 10), drawn(activity.findViewById(R.id.imageViewPhutDonVi)));
        // Day first (the default order), then month and year, in bold digits.
        String[] bold = {"so_khong_b", "so_mot_b", "so_hai_b", "so_ba_b", "so_bon_b", "so_nam_b", "so_sau_b", "so_bay_b", "so_tam_b", "so_chin_b"};
        // Day 9 gives bold[0] for the tens view and bold[9] for the units view.
        int day = now.get(Calendar.DAY_OF_MONTH);
        assertEquals(digit(bold[day / 10], ""), drawn(activity.findViewById(R.id.imageViewNgayChuc)));
        assertEquals(digit(bold[day % 10], ""), drawn(activity.findViewById(R.id.imageViewNgayDonVi)));
        // Calendar.MONTH counts from 0, so one is added before taking the units digit: December is
        // 11, then 12, so bold[2] is expected.
        assertEquals(digit(bold[(now.get(Calendar.MONTH) + 1) % 10], ""), drawn(activity.findViewById(R.id.imageViewThangDonVi)));
        assertEquals(digit(bold[now.get(Calendar.YEAR) % 10], ""), drawn(activity.findViewById(R.id.imageViewNamHangDonVi)));
        // In 24-hour mode, both the AM and PM labels must be empty.
        assertEquals("", activity.amHourText.getText().toString() + activity.pmHourText.getText());
        assertEquals(AlarmNotifier.getDayName(app, now.get(Calendar.DAY_OF_WEEK)),
                ((TextView) activity.findViewById(R.id.textViewDayinDay)).getText().toString());
    }

    @Test
    public void weatherFromTheServiceIsDrawn() throws Exception {
        // Port 0 lets the system pick a free port, which is then written into the property the app
        // reads for its weather server.
        HttpServer server = WeatherStubServer.start(0);
        try {
            System.setProperty("alarm.weather.server", "http://127.0.0.1:" + server.getAddress().getPort());
            // A stored position gives the screen coordinates to request weather for.
            prefs.edit().putFloat("latitude", 10f).putFloat("longitude", 20f).commit();
            MainActivity activity = open();
            // 100 is only the default passed to getInt, so a changed value means a temperature
            // arrived from the server. waitFor polls because the fetch does not finish inside
            // open().
            waitFor(() -> prefs.getInt("temperature", 100) != 100);
            int temperature = prefs.getInt("temperature", 100);
            // The range keeps the temperature at two digits, which is what the tens and units
            // checks below split, for example 23 into 2 and 3.
            assertTrue(temperature >= 10 && temperature < 95);
            View block = activity.findViewById(R.id.includeNhietDo);
            assertEquals(digit("ic_number_wt_", temperature / 10), drawn(block.findViewById(R.id.imageViewHangChuc)));
            assertEquals(digit("ic_number_wt_", temperature % 10), drawn(block.findViewById(R.id.imageViewDonVi)));
            assertEquals(R.drawable.icon_do_c, drawn(block.findViewById(R.id.imageIconUnit)));
            View humidity = activity.findViewById(R.id.includeHumidity);
            // Only the humidity's units digit is compared.
            assertEquals(digit("ic_number_wt_", prefs.getInt("id_humidity", 0) % 10), drawn(humidity.findViewById(R.id.imageViewDonVi)));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void bellTogglesAndSchedulesTheAlarm() {
        // Alarm 2 is stored for 06:45 and left switched off, so the row opens with the off bell.
        prefs.edit().putInt("set_hour_2", 6).putInt("set_minute_2", 45).commit();
        MainActivity activity = open();
        View row = activity.findViewById(R.id.includeSetDay2);
        ImageView bell = row.findViewById(R.id.imageViewChuong);
        assertEquals(R.drawable.ic_off_chuong, drawn(bell));
        // The row's hour-units view shows 6, and its minute-tens view shows 4, from 45.
        assertEquals(digit("ic_number_medium_", 6), drawn(row.findViewById(R.id.imageViewGioDonVi)));
        assertEquals(digit("ic_number_medium_", 4), drawn(row.findViewById(R.id.imageViewPhutChuc)));

        // The first click must store the alarm as on, swap the bell drawable and schedule it.
        bell.performClick();
        assertTrue(prefs.getBoolean("set_alarm_2", false));
        assertEquals(R.drawable.bat_chuong, drawn(bell));
        ShadowAlarmManager.ScheduledAlarm next = shadowOf(alarms).getNextScheduledAlarm();
        Calendar ring = Calendar.getInstance();
        // Only the hour and minute of the trigger are compared, because the day depends on whether
        // 06:45 has already passed today.
        ring.setTimeInMillis(next.getTriggerAtMs());
        assertEquals(6, ring.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, ring.get(Calendar.MINUTE));
        // The PendingIntent must target AlarmServiceMot and carry the key "s" followed by the
        // alarm number.
        Intent fired = shadowOf(next.operation).getSavedIntent();
        assertEquals(AlarmServiceMot.class.getName(), fired.getComponent().getClassName());
        assertEquals("s2", fired.getStringExtra("keyExtra"));

        // The second click must reverse all three: the stored flag, the drawable and the scheduled
        // alarm.
        bell.performClick();
        assertFalse(prefs.getBoolean("set_alarm_2", true));
        assertEquals(R.drawable.ic_off_chuong, drawn(bell));
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void alarmButtonOpensTheEditorAndRedrawsItsRow() {
        MainActivity activity = open();
        touch(activity.findViewById(R.id.imageViewAlarm3));
        ShadowActivity.IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SetAlarmActivity.class.getName(), editor.intent.getComponent().getClassName());
        // The editor is told which alarm to edit through the "data" extra; button 3 passes 3.
        assertEquals(3, editor.intent.getIntExtra("data", 0));
        // Stands in for the editor's save: the new hour is written first, then result code 11 with
        // key_set 3 is delivered, which should make the screen redraw row 3 only.
        prefs.edit().putInt("set_hour_3", 21).commit();
        shadowOf(activity).receiveResult(editor.intent, 11, new Intent(activity, MainActivity.class).putExtra("key_set", 3));
        shadowOf(Looper.getMainLooper()).idle();
        View row = activity.findViewById(R.id.includeSetDay3);
        // 21 is drawn as 2 in the tens view and 1 in the units view.
        assertEquals(digit("ic_number_medium_", 2), drawn(row.findViewById(R.id.imageViewGioChuc)));
        assertEquals(digit("ic_number_medium_", 1), drawn(row.findViewById(R.id.imageViewGioDonVi)));
    }

    @Test
    public void quickAlarmButtonOpensItsEditorAndRedrawsTheDelay() {
        MainActivity activity = open();
        touch(activity.findViewById(R.id.imageBTAlarmFast));
        ShadowActivity.IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SetAlarmFastActivity.class.getName(), editor.intent.getComponent().getClassName());
        // The quick alarm is slot 4 in the "data" and key_set extras.
        assertEquals(4, editor.intent.getIntExtra("data", 0));
        // 2 h 15 min stored in milliseconds: 135 × 60000 = 8,100,000.
        prefs.edit().putLong("time_set_fast", (2 * 60 + 15) * 60000L).commit();
        shadowOf(activity).receiveResult(editor.intent, 11, new Intent(activity, MainActivity.class).putExtra("key_set", 4));
        shadowOf(Looper.getMainLooper()).idle();
        // 2:15 is drawn as hour-units 2, minute-tens 1 and minute-units 5.
        assertEquals(digit("ic_number_medium_", 2), drawn(activity.findViewById(R.id.imageViewFastHourDonVi)));
        assertEquals(digit("ic_number_medium_", 1), drawn(activity.findViewById(R.id.imageViewFastMinuteChuc)));
        assertEquals(digit("ic_number_medium_", 5), drawn(activity.findViewById(R.id.imageViewFastMinuteDonVi)));
    }

    @Test
    public void quickAlarmTogglesWithItsCountdownAndMessage() {
        MainActivity activity = open();
        ImageView icon = activity.findViewById(R.id.imageViewIconFast);
        assertEquals(R.drawable.ic_fast_alarm_off, drawn(icon));

        // The delay lands the alarm on minute 05 of an hour, which the message writes as "05".
        prefs.edit().putLong("time_set_fast", (125 - Calendar.getInstance().get(Calendar.MINUTE)) * 60000L).commit();
        // Turning the quick alarm on must store its due time, swap the icon, redraw the countdown,
        // schedule the alarm and post a notification.
        icon.performClick();
        long stored = prefs.getLong("time_set_alarm_fast", 0);
        assertEquals(R.drawable.ic_fast_alarm, drawn(icon));
        // The remaining whole minutes, truncated, are split the way the screen draws them. For
        // example, 125 minutes left gives hour 2, minute-tens 0 and minute-units 5.
        long left = (stored - System.currentTimeMillis()) / 60000L;
        assertEquals(digit("ic_number_medium_", (int) (left / 60)), drawn(activity.findViewById(R.id.imageViewFastHourDonVi)));
        assertEquals(digit("ic_number_medium_", (int) (left % 60 / 10)), drawn(activity.findViewById(R.id.imageViewFastMinuteChuc)));
        assertEquals(digit("ic_number_medium_", (int) (left % 10)), drawn(activity.findViewById(R.id.imageViewFastMinuteDonVi)));
        ShadowAlarmManager.ScheduledAlarm next = shadowOf(alarms).getNextScheduledAlarm();
        // The alarm is scheduled exactly one minute before the stored due time, under key "s4".
        assertEquals(stored - 60000L, next.getTriggerAtMs());
        assertEquals("s4", shadowOf(next.operation).getSavedIntent().getStringExtra("keyExtra"));
        Calendar ring = Calendar.getInstance();
        ring.setTimeInMillis(stored - 60000L);
        assertEquals(5, ring.get(Calendar.MINUTE));
        Notification message = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        String text = message.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        // The hour is compared without padding, but the minute must appear as "05".
        assertTrue(text, text.contains(ring.get(Calendar.HOUR_OF_DAY) + ":05"));

        // The second click clears the stored time to 0 and removes both the scheduled alarm and
        // the notification.
        icon.performClick();
        assertEquals(0L, prefs.getLong("time_set_alarm_fast", -1));
        assertEquals(R.drawable.ic_fast_alarm_off, drawn(icon));
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    @Test
    public void dueQuickAlarmTurnsOffOnTheClock() {
        // A quick alarm due within 30 seconds counts as already due when the screen opens: the
        // icon is off and the stored time is reset to 0.
        prefs.edit().putLong("time_set_alarm_fast", System.currentTimeMillis() + 30000L).commit();
        MainActivity activity = open();
        assertEquals(R.drawable.ic_fast_alarm_off, drawn(activity.findViewById(R.id.imageViewIconFast)));
        assertEquals(0L, prefs.getLong("time_set_alarm_fast", -1));
    }

    @Test
    public void eachPressReleasesThePlayerOfTheLastPressSound() {
        prefs.edit().putBoolean("sound", true).commit();
        // Every media source reports a 500 ms duration, so preparing the press sound succeeds in
        // the shadow.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        MainActivity activity = open();
        touch(activity.findViewById(R.id.imageViewAlarm1));
        // Keeps the player created for the first press; the second press must have released it,
        // leaving it in END.
        MediaPlayer first = activity.mediaPlayer;
        touch(activity.findViewById(R.id.imageViewAlarm2));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
    }

    @Test
    public void settingsButtonOpensSettings() {
        MainActivity activity = open();
        touch(activity.findViewById(R.id.imageViewSetting));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
        // Opening settings also closes this screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void switchButtonOpensTheStopwatchScreenAndIsRemembered() {
        MainActivity activity = open();
        touch(activity.findViewById(R.id.imageViewSwichtAlarm));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BamGioActivity.class.getName(), next.getComponent().getClassName());
        // Leaving for the stopwatch screen stores alarm_stopwhat as false.
        assertFalse(prefs.getBoolean("alarm_stopwhat", true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backReschedulesTheAlarmsAndCloses() {
        prefs.edit().putBoolean("set_alarm_1", true).commit();
        MainActivity activity = open();
        // Back must reschedule the enabled alarm 1 ("s1") before closing the screen.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals("s1", shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getStringExtra("keyExtra"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void openingTheClockEndsAPendingSnooze() {
        // A pending alarm is placed through AlarmScheduler, and the active-alarm count is set to
        // 2. Opening the clock must cancel that alarm and reset the count to 0.
        AlarmScheduler.scheduleAlarm(app, 1, 5);
        prefs.edit().putInt("number_active_alarm", 2).commit();
        open();
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        assertEquals(0, prefs.getInt("number_active_alarm", -1));
    }
}
