/*
 * Robolectric tests that drive the alarm app end to end. They build activities and services, tap
 * views, fire alarms through the shadow AlarmManager, and read back the database, scheduled alarm
 * clocks, notifications, audio and vibration. Static ringing state on AlarmService and
 * HomeActivity is reset before and after every test. setUp drops the MultiTypeHolder2 singleton,
 * grants exact-alarm and notification access, and records the boot time. Helpers insert alarms
 * straight into AlarmDatabase, find alarm clocks by id, ring an alarm by scheduling and firing it,
 * and hand later commands to the running service. Asynchronous outcomes are awaited with waitFor
 * rather than asserted at once.
 */
package com.cytatia.app.alarm;

import static com.cytatia.app.alarm.TestSupport.idle;
import static com.cytatia.app.alarm.TestSupport.tap;
import static com.cytatia.app.alarm.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.cytatia.app.alarm.activity.AlarmActivity;
import com.cytatia.app.alarm.activity.GameActivity;
import com.cytatia.app.alarm.activity.HomeActivity;
import com.cytatia.app.alarm.activity.MathActivity;
import com.cytatia.app.alarm.activity.MathSimpleActivity;
import com.cytatia.app.alarm.activity.SetAlarmActivity;
import com.cytatia.app.alarm.clock.pro.R;
import com.cytatia.app.alarm.service.AlarmService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import unnamed.Alarm;
import unnamed.AlarmDatabase;
import unnamed.AlarmLabelUtils;
import unnamed.MultiTypeHolder;
import unnamed.MultiTypeHolder2;
import unnamed.RingtonePlayer;

/**
 * The alarm jobs of version A, each through the app's own classes as the program joins them:
 * set, schedule, ring, snooze, dismiss and the end of an alarm.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmJobsTest {
    /**
     * JUnit creates a new instance for every test, so these fields always belong to the
     * application Robolectric set up for that test.
     */
    final Application app = RuntimeEnvironment.getApplication();
    final AlarmManager alarmManager = app.getSystemService(AlarmManager.class);

    @Before
    @After
    public void noRingingAlarm() {
        AlarmService.isRunning = false;
        AlarmService.currentAlarm = null;
        AlarmService.stopTime = 0;
        HomeActivity.needsRefresh = false;
    }

    @Before
    public void setUp() {
        // Clearing the singleton makes getInstance build a new one against this test's application
        // instead of reusing one from an earlier test.
        MultiTypeHolder2.instance = null;
        // What the manifest's USE_EXACT_ALARM and a granted notification permission give a phone.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The app has been opened since the phone started, so home reschedules nothing by itself.
        MultiTypeHolder2.getInstance(app).putLong("last_phone_boot_time", System.currentTimeMillis() - SystemClock.elapsedRealtime());
    }

    /** A value picked by the user: NumberPicker's own change path, which tells its listener. */
    static void pick(NumberPicker picker, int value) {
        // setValueInternal is private, so it is reached by reflection; the true argument makes it
        // notify the value-change listener, which NumberPicker.setValue does not.
        ReflectionHelpers.callInstanceMethod(picker, "setValueInternal",
                ClassParameter.from(int.class, value), ClassParameter.from(boolean.class, true));
    }

    List<ShadowAlarmManager.ScheduledAlarm> clocksFor(long id) {
        List<ShadowAlarmManager.ScheduledAlarm> found = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarmManager).getScheduledAlarms()) {
            Intent intent = shadowOf(a.operation).getSavedIntent();
            // Only alarms set with AlarmClockInfo count, and only when their saved intent targets
            // AlarmBroadcastReceiver with this id; the default of -2 means an intent without the
            // extra matches no id except -2.
            if (a.getAlarmClockInfo() != null && intent.getLongExtra("key_id_alarm", -2) == id
                    && AlarmBroadcastReceiver.class.getName().equals(intent.getComponent().getClassName())) {
                found.add(a);
            }
        }
        return found;
    }

    Alarm stored(long id) {
        // The database is opened and closed around each read, so no handle stays open between test
        // steps.
        AlarmDatabase db = AlarmDatabase.getInstance(app);
        Alarm alarm = db.getAlarm(id);
        db.close();
        return alarm;
    }

    ArrayList<Alarm> storedAll() {
        AlarmDatabase db = AlarmDatabase.getInstance(app);
        ArrayList<Alarm> all = db.getAllAlarms();
        db.close();
        return all;
    }

    /** Job 1: a new alarm set on SetAlarmActivity (12 h) is stored, scheduled and listed at home. */
    @Test
    public void addAlarmIsStoredScheduledAndListed() throws Exception {
        ((SharedPreferences) MultiTypeHolder2.getInstance(app).secondary).edit().putBoolean("24_gio", false).commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        tap(home.findViewById(R.id.button_3));
        Intent open = shadowOf(home).getNextStartedActivityForResult().intent;
        SetAlarmActivity set = Robolectric.buildActivity(SetAlarmActivity.class, open).setup().get();
        // With 24_gio false the picker shows 12-hour values; hour 7 plus the PM label must be
        // stored as 19, as checked below.
        pick(set.hourPicker, 7);
        pick(set.minutePicker, 45);
        set.findViewById(R.id.text_pm).performClick();
        // Day labels 0 and 3 are switched on; later the test only counts two chosen days.
        set.dayView.dayLabels[0].performClick();
        set.dayView.dayLabels[3].performClick();
        set.findViewById(R.id.item_style_alarm).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // vibrate and increasing are switched from their starting state, and the saved alarm must
        // have both false.
        set.findViewById(R.id.item_vibrate).performClick();
        set.findViewById(R.id.item_increasing).performClick();
        ((android.widget.SeekBar) set.findViewById(R.id.seek_bar)).setProgress(40);
        // The seek bar is read as a percentage, so progress 40 must be stored as volume 0.4.
        set.editTextReminder.setText("Gym");
        set.buttonSave.performClick();
        // The save finishes the activity asynchronously, so the test waits rather than asserting
        // at once.
        waitFor(set::isFinishing);

        ArrayList<Alarm> all = storedAll();
        Alarm saved = all.get(0);
        assertEquals(19, saved.hour);
        assertEquals(45, saved.minute);
        assertEquals(1, saved.style);
        assertFalse(saved.vibrate);
        assertFalse(saved.increasing);
        assertEquals(0.4f, saved.volume, 0.001f);
        assertEquals("Gym", saved.reminder);
        assertTrue(saved.enabled);
        int picked = 0;
        for (int i = 0; i < 7; i++) if (saved.days[i]) picked++;
        assertEquals(2, picked);
        // One alarm clock is expected per chosen day, so two chosen days give two clocks.
        waitFor(() -> clocksFor(saved.id).size() == 2);
        for (ShadowAlarmManager.ScheduledAlarm clock : clocksFor(saved.id)) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(clock.triggerAtTime);
            assertEquals(19, at.get(Calendar.HOUR_OF_DAY));
            assertEquals(45, at.get(Calendar.MINUTE));
            // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 indexes days with Sunday
            // first; for example Wednesday, 4, reads days[3].
            assertTrue(saved.days[at.get(Calendar.DAY_OF_WEEK) - 1]);
            // The nearest two of the chosen days: within the coming week.
            assertTrue(clock.triggerAtTime > System.currentTimeMillis());
            assertTrue(clock.triggerAtTime <= System.currentTimeMillis() + 7 * 86400000L);
        }

        // The finished activity's result is passed to home by hand, as the test's route for
        // delivering it.
        shadowOf(home).receiveResult(open, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
        // The home list only has to contain the saved id; its position is not checked.
        waitFor(() -> {
            for (Object o : home.alarmView.adapter.items) if (((Alarm) o).id == saved.id) return true;
            return false;
        });
    }

    /** A stored alarm, as an earlier save leaves it. */
    Alarm insert(int type, int style, int hour, int minute, boolean enabled, String jonson, boolean... days) {
        // createAlarm fills in the defaults for the type, and the fields set after it replace
        // them.
        Alarm alarm = AlarmLabelUtils.createAlarm(app, type);
        alarm.style = style;
        alarm.hour = hour;
        alarm.minute = minute;
        alarm.enabled = enabled;
        // Days are taken only when all seven flags are given; otherwise the defaults from
        // createAlarm stay.
        if (days.length == 7) alarm.days = days;
        try {
            JSONObject options = new JSONObject(jonson);
            JSONArray list = new JSONArray();
            for (boolean day : alarm.days) list.put(day);
            // The days are also written into the JSON options, so jonson and the days field agree.
            // Example: a call with "{}" and true, true, false, false, false, false, false stores
            // {"days":[true,true,false,false,false,false,false]}.
            alarm.jonson = options.put("days", list).toString();
        } catch (JSONException e) {
            // Only malformed JSON passed by a test ends up here, and it fails that test.
            throw new AssertionError(e);
        }
        AlarmDatabase db = AlarmDatabase.getInstance(app);
        // The id from insertAlarm is kept on the object so the tests can find the row and its
        // alarm clocks.
        alarm.id = db.insertAlarm(alarm);
        db.close();
        return alarm;
    }

    HomeActivity homeShowing(long id) throws InterruptedException {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Waits until the row is both in the adapter and bound to a view holder, so callers can
        // click it at once.
        waitFor(() -> position(home, id) >= 0 && home.alarmView.findViewHolderForAdapterPosition(position(home, id)) != null);
        return home;
    }

    static int position(HomeActivity home, long id) {
        ArrayList items = home.alarmView.adapter.items;
        // Returns -1 for an absent id, which tests use to check that a deleted row has left the
        // list.
        for (int i = 0; i < items.size(); i++) if (((Alarm) items.get(i)).id == id) return i;
        return -1;
    }

    /** The intent as another activity receives it: through a Parcel, as the system hands it over. */
    static Intent parceled(Intent intent) {
        // The round trip through a Parcel gives the activity its own copy of the Alarm extra
        // rather than the test's object.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The class loader is set so the Alarm extra can be unparceled when the activity reads it.
        copy.setExtrasClassLoader(Alarm.class.getClassLoader());
        return copy;
    }

    /** Job 1: an alarm tapped in the home list is edited (24 h); leaving with changes asks, and Save reschedules it. */
    @Test
    public void editAlarmAsksBeforeLeavingAndSaveReschedules() throws Exception {
        // With 24-hour display there is no PM label, and hour 18 is picked directly.
        MultiTypeHolder2.getInstance(app).putBoolean("24_gio", true);
        Alarm alarm = insert(0, 0, 6, 0, true, "{}");
        HomeActivity home = homeShowing(alarm.id);
        home.alarmView.findViewHolderForAdapterPosition(position(home, alarm.id)).itemView.performClick();
        Intent open = shadowOf(home).getNextStartedActivityForResult().intent;
        SetAlarmActivity set = Robolectric.buildActivity(SetAlarmActivity.class, parceled(open)).setup().get();
        // Back with nothing changed finishes the activity straight away.
        set.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(set.isFinishing());

        set = Robolectric.buildActivity(SetAlarmActivity.class, parceled(open)).setup().get();
        pick(set.minutePicker, 30);
        // After a change, back opens the confirm dialog instead of finishing.
        set.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(set.isFinishing());
        // The left button leaves without saving, so the stored minute is still 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_left).performClick();
        assertTrue(set.isFinishing());
        assertEquals(0, stored(alarm.id).minute);

        // A rotation keeps the change unsaved.
        ActivityController<SetAlarmActivity> turned = Robolectric.buildActivity(SetAlarmActivity.class, parceled(open)).setup();
        pick(turned.get().minutePicker, 30);
        // recreate rebuilds the activity as a rotation would; back still asks, which shows that
        // the unsaved change survived.
        set = turned.recreate().get();
        set.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(set.isFinishing());

        set = Robolectric.buildActivity(SetAlarmActivity.class, parceled(open)).setup().get();
        assertEquals(View.GONE, set.textPm.getVisibility());
        pick(set.hourPicker, 18);
        pick(set.minutePicker, 30);
        set.getOnBackPressedDispatcher().onBackPressed();
        // The right button of the same dialog saves, and then finishes the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_right).performClick();
        SetAlarmActivity saving = set;
        waitFor(saving::isFinishing);
        assertEquals(18, stored(alarm.id).hour);
        assertEquals(30, stored(alarm.id).minute);
        // With no day chosen this is a one-time alarm, so exactly one alarm clock is set.
        waitFor(() -> clocksFor(alarm.id).size() == 1);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(clocksFor(alarm.id).get(0).triggerAtTime);
        assertEquals(18, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        // A one-time alarm: its next 18:30, today or tomorrow.
        assertTrue(at.getTimeInMillis() > System.currentTimeMillis());
        assertTrue(at.getTimeInMillis() <= System.currentTimeMillis() + 86400000L);
    }

    /** Job 1: the first start takes the alarms of the old settings into the store, each level under its own key. */
    @Test
    public void oldSettingsAlarmsMoveIntoTheStore() {
        ((SharedPreferences) MultiTypeHolder2.getInstance(app).secondary).edit()
                .putInt("lever_math_2", 2).putInt("lever_game_2", 3).commit();
        // The row at index 1 must carry lever_math_2 as lever_math and lever_game_2 as lever_game.
        MultiTypeHolder options = new MultiTypeHolder(storedAll().get(1).jonson);
        assertEquals(2, options.getJsonInt(0, "lever_math"));
        assertEquals(3, options.getJsonInt(1, "lever_game"));
    }

    /** Job 1: a new alarm left as it opened closes on back without asking to save. */
    @Test
    public void untouchedNewAlarmClosesOnBack() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        tap(home.button3);
        SetAlarmActivity set = Robolectric.buildActivity(SetAlarmActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        // Nothing was changed, so back finishes without the confirm dialog.
        set.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(set.isFinishing());
    }

    /** Job 1: the switch of a row turns the alarm off in the store and takes back its alarm clocks and snooze. */
    @Test
    public void switchOffInListCancelsAlarm() throws Exception {
        // Days 0 and 1 (Sunday and Monday) are on, so scheduleAlarm sets two alarm clocks.
        Alarm alarm = insert(0, 0, 6, 0, true, "{}", true, true, false, false, false, false, false);
        new MultiTypeHolder2(app, 16).scheduleAlarm(alarm, true);
        assertEquals(2, clocksFor(alarm.id).size());
        // As a snooze of it leaves things: its clock under request code 2, and its id remembered.
        new MultiTypeHolder2(app, 16).scheduleAlarmClock(alarm, 2, System.currentTimeMillis() + 300000L, 1, true);
        MultiTypeHolder2.getInstance(app).putLong("id_alarm_repeat", alarm.id);
        HomeActivity home = homeShowing(alarm.id);
        SwitchCompat onOff = home.alarmView.findViewHolderForAdapterPosition(position(home, alarm.id))
                .itemView.findViewById(R.id.switch_on_off);
        assertTrue(onOff.isChecked());
        // clocksFor matches every request code for the id, so an empty result shows that both day
        // clocks and the snooze clock under code 2 were removed.
        onOff.performClick();
        waitFor(() -> clocksFor(alarm.id).isEmpty());
        // The store update is asynchronous as well, so it is awaited.
        waitFor(() -> !stored(alarm.id).enabled);
    }

    /** Job 2: a quick alarm set with a +minutes key starts as a one-time alarm that many minutes on. */
    @Test
    public void quickAlarmKeyStartsOneTimeAlarm() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // This key opens SetAlarmActivity for a quick alarm, which must arrive as type 1.
        tap(home.findViewById(R.id.button_4));
        Intent open = shadowOf(home).getNextStartedActivityForResult().intent;
        SetAlarmActivity set = Robolectric.buildActivity(SetAlarmActivity.class, open).setup().get();
        assertEquals(1, set.alarmData.type);
        set.findViewById(R.id.button_30_minute).performClick();
        set.buttonSave.performClick();
        waitFor(set::isFinishing);
        Alarm quick = storedAll().get(0);
        assertEquals(1, quick.type);
        waitFor(() -> clocksFor(quick.id).size() == 1);
        ShadowAlarmManager.ScheduledAlarm clock = clocksFor(quick.id).get(0);
        assertTrue(shadowOf(clock.operation).getSavedIntent().getBooleanExtra("key_one_time_alarm", false));
        // Integer division of the remaining milliseconds: a 30-minute alarm read a few
        // milliseconds after saving gives 29, so both 29 and 30 are accepted.
        long minutes = (clock.triggerAtTime - System.currentTimeMillis()) / 60000;
        assertTrue("rings in " + minutes, minutes >= 29 && minutes <= 30);
    }

    /** Job 2: a saved countdown set again with a key keeps its one row (StopWatchJobsTest sets it from its screen). */
    @Test
    public void countdownLengthIsKeptInOneRow() throws Exception {
        Alarm countdown = AlarmLabelUtils.createAlarm(app, -1);
        // For type -1 the hour field carries a length in milliseconds, as the 300000 for five
        // minutes checked below shows.
        countdown.hour = 3723000;
        AlarmDatabase db = AlarmDatabase.getInstance(app);
        countdown.id = db.insertAlarm(countdown);
        db.close();
        ActivityController<SetAlarmActivity> screen = Robolectric.buildActivity(SetAlarmActivity.class,
                new Intent(app, SetAlarmActivity.class).putExtra("key_alarm_data", countdown)).setup();
        screen.get().findViewById(R.id.button_5_minute).performClick();
        // A rotation keeps the picked length.
        SetAlarmActivity set = screen.recreate().get();
        assertEquals(5, set.minutePicker.getValue());
        set.buttonSave.performClick();
        waitFor(set::isFinishing);
        db = AlarmDatabase.getInstance(app);
        assertEquals(300000, db.getTemporaryAlarm().hour);
        // Counting type -1 rows shows the save updated the existing countdown row rather than
        // adding one.
        assertEquals(1, android.database.DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "ALARM_DATA", "type = -1"));
        db.close();
        // The same length is also kept in the time_count_down_timer preference.
        assertEquals(300000L, ((SharedPreferences) MultiTypeHolder2.getInstance(app).secondary).getLong("time_count_down_timer", 0));
    }

    /** Fires the alarm clock as AlarmManager does and hands the service start to a running AlarmService. */
    ServiceController<AlarmService> fire(ShadowAlarmManager.ScheduledAlarm clock) {
        shadowOf(alarmManager).fireAlarm(clock);
        // idle runs the receiver's work on the main looper, so the service start it makes is
        // recorded before it is read.
        idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(AlarmService.class.getName(), start.getComponent().getClassName());
        // The service is built with exactly the intent the receiver sent, and startCommand(0, 1)
        // delivers it with start id 1.
        return Robolectric.buildService(AlarmService.class, start).create().startCommand(0, 1);
    }

    ServiceController<AlarmService> ring(Alarm alarm) throws InterruptedException {
        new MultiTypeHolder2(app, 16).scheduleAlarm(alarm, true);
        ServiceController<AlarmService> service = fire(clocksFor(alarm.id).get(0));
        // The alarm field is set after startCommand returns, so callers wait for it before using
        // the service.
        waitFor(() -> service.get().alarm != null);
        return service;
    }

    /** Tells the service what the ringing screen sends it, as the system would. */
    static void deliver(ServiceController<AlarmService> service, Intent command) {
        assertEquals(AlarmService.class.getName(), command.getComponent().getClassName());
        // Start id 2 follows the 1 used by fire, as a second delivery to a running service would.
        service.withIntent(command).startCommand(0, 2);
    }

    static int alarmVolume() {
        return RuntimeEnvironment.getApplication().getSystemService(AudioManager.class).getStreamVolume(AudioManager.STREAM_ALARM);
    }

    /** Job 3: the fired alarm rings in the foreground with its tone, rising volume and vibration. */
    @Test
    public void firedAlarmRingsWithToneVolumeAndVibration() throws Exception {
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        // The shadow player prepares only sources it has media info for: 3000 ms of audio with no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, tone), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Only index 2 (Tuesday) is on, so this is a repeating alarm, with its length set in the
        // options.
        Alarm alarm = insert(0, 0, 7, 0, true, "{\"length_alarm\":5}", false, false, true, false, false, false, false);
        alarm.ringtoneUri = tone.toString();
        alarm.volume = 0.5f;
        AlarmDatabase db = AlarmDatabase.getInstance(app);
        // Tone and volume are written after insert, because insert sets neither.
        db.updateAlarm(alarm, "id_alarm =?", new String[]{"" + alarm.id});
        db.close();

        ServiceController<AlarmService> service = ring(alarm);
        Notification ringing = shadowOf(service.get()).getLastForegroundNotification();
        Intent screen = shadowOf(ringing.fullScreenIntent).getSavedIntent();
        assertEquals(AlarmActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals(alarm.id, screen.getLongExtra("key_id_alarm", -1));
        MediaPlayer player = service.get().ringtoneVolumeController.mediaPlayer;
        assertEquals(tone, shadowOf(player).getSourceUri());
        idle();
        assertTrue(player.isPlaying());
        // Right after start the stream volume is 0. After 30 seconds of main-looper time it must
        // reach the alarm's share of the maximum; for example a maximum of 7 with volume 0.5 gives
        // round(3.5) = 4.
        assertEquals(0, alarmVolume());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        int max = app.getSystemService(AudioManager.class).getStreamMaxVolume(AudioManager.STREAM_ALARM);
        assertEquals(Math.round(max * 0.5f), alarmVolume());
        assertTrue(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
        // A repeating alarm arms its next day at once.
        waitFor(() -> clocksFor(alarm.id).size() == 1);
        assertTrue(AlarmService.isRunning);
        assertEquals(alarm.id, AlarmService.currentAlarm.id);
    }

    static void launch(int skin) {
        // Stores skin in the launch preference; the tests pass 0 before opening the ringing
        // screens.
        MultiTypeHolder2.getInstance(RuntimeEnvironment.getApplication()).putInt(skin, "launch");
    }

    /** The ringing screen that the service's full-screen notification opens. */
    @SuppressWarnings("unchecked")
    <T extends Activity> T screen(ServiceController<AlarmService> service) throws ClassNotFoundException {
        Intent intent = shadowOf(shadowOf(service.get()).getLastForegroundNotification().fullScreenIntent).getSavedIntent();
        // Opens the class named by the full-screen intent, with that intent, so the test gets the
        // screen the notification would open.
        return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    Intent nextService() {
        // idle lets the work posted by a click run, so its service start is recorded before it is
        // read.
        idle();
        return shadowOf(app).getNextStartedService();
    }

    ShadowAlarmManager.ScheduledAlarm snoozeClock() {
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarmManager).getScheduledAlarms()) {
            // Snooze clocks use request code 2; null means no snooze is set.
            if (shadowOf(a.operation).getRequestCode() == 2) return a;
        }
        return null;
    }

    NotificationManager notifications() {
        return app.getSystemService(NotificationManager.class);
    }

    /** Job 3: a ringing screen rebuilt after its end time, before the service has set its stop time, shows its bar full. */
    @Test
    public void ringingScreenRebuiltAfterItsEndTime() {
        launch(0);
        // No service runs here, so the running flag is set by hand for the screen.
        AlarmService.isRunning = true;
        Bundle saved = new Bundle();
        saved.putParcelable("key_alarm_data", AlarmLabelUtils.createAlarm(app, 0));
        // The saved end time is one second in the past, so nothing is left to count and the bar's
        // animation has duration 0.
        saved.putLong("key_duration_stop", System.currentTimeMillis() - 1000);
        AlarmActivity screen = Robolectric.buildActivity(AlarmActivity.class).setup(saved).get();
        assertEquals(0, screen.cancelButton.progressView.getAnimation().getDuration());
    }

    /** Job 3: the full-screen notification and the home screen's jump open the screen of the dismiss style. */
    @Test
    public void ringingScreenFollowsDismissStyle() throws Exception {
        Class<?>[] screens = {AlarmActivity.class, MathActivity.class, GameActivity.class};
        // screens is indexed by style; only styles 1 (math) and 2 (game) are looped here.
        for (int style = 1; style <= 2; style++) {
            ServiceController<AlarmService> service = ring(insert(0, style, 7, 0, true, "{}"));
            Activity opened = screen(service);
            assertEquals(screens[style], opened.getClass());
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            // Home, opened while the alarm rings, must start the same ringing screen.
            assertEquals(screens[style].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
            // The service is destroyed so the next style rings in a new service.
            service.destroy();
        }
    }

    /** Job 3: a random ringtone plays the alarm's own list shuffled; a tone that cannot play gives way to the bundled one. */
    @Test
    public void ringtoneListShuffledOrBundledToneInstead() throws Exception {
        Uri a = Uri.parse("content://media/external/audio/media/11");
        Uri b = Uri.parse("content://media/external/audio/media/12");
        Uri bundled = AlarmLabelUtils.getDefaultAlarmUri(app);
        for (Uri uri : new Uri[]{a, b, bundled}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(3000, 0));
        }
        // The options list a and b as the alarm's ringtones, and ringtone_random tells the service
        // to play from that list.
        Alarm random = insert(0, 0, 7, 0, true, "{\"uri_ringtones\":[\"" + a + "\",\"" + b + "\"]}");
        random.ringtoneUri = "ringtone_random";
        AlarmDatabase db = AlarmDatabase.getInstance(app);
        db.updateAlarm(random, "id_alarm =?", new String[]{"" + random.id});
        db.close();
        ServiceController<AlarmService> service = ring(random);
        RingtonePlayer player = service.get().ringtoneVolumeController;
        assertEquals(2, player.playlist.size());
        assertTrue(player.playlist.contains(a) && player.playlist.contains(b));
        // The order of the playlist is not fixed, but its first entry must be the one loaded.
        assertEquals(player.playlist.get(0), shadowOf(player.mediaPlayer).getSourceUri());
        service.destroy();

        Alarm broken = insert(0, 0, 7, 0, true, "{}");
        // No media info is registered for this uri, so it cannot play and the player must switch
        // to the bundled uri registered above.
        broken.ringtoneUri = "content://media/external/audio/media/404";
        db = AlarmDatabase.getInstance(app);
        db.updateAlarm(broken, "id_alarm =?", new String[]{"" + broken.id});
        db.close();
        service = ring(broken);
        idle();
        MediaPlayer playing = service.get().ringtoneVolumeController.mediaPlayer;
        assertEquals(bundled, shadowOf(playing).getSourceUri());
        assertTrue(playing.isPlaying());
    }

    /** Job 4: snooze 10 sets a new alarm clock and the "next alarm" notification, whose Cancel takes both back. */
    @Test
    public void snoozeSetsNextAlarmAndCancelTakesItBack() throws Exception {
        Alarm alarm = insert(0, 0, 7, 0, true, "{}");
        ServiceController<AlarmService> service = ring(alarm);
        AlarmActivity screen = screen(service);
        // The key finishes the screen and starts the service with its command, which deliver then
        // hands to the running service.
        tap(screen.findViewById(R.id.button_2));
        assertTrue(screen.isFinishing());
        deliver(service, nextService());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        ShadowAlarmManager.ScheduledAlarm snooze = snoozeClock();
        // Minutes are rounded because the clock is read a few milliseconds after it was set.
        long minutes = Math.round((snooze.triggerAtTime - System.currentTimeMillis()) / 60000.0);
        assertEquals(10, minutes);
        assertEquals(alarm.id, shadowOf(snooze.operation).getSavedIntent().getLongExtra("key_id_alarm", -1));
        // Snoozing keeps the alarm enabled.
        assertTrue(stored(alarm.id).enabled);

        Notification next = shadowOf(notifications()).getNotification(13);
        // The first action of notification 13 is Cancel; it must remove the snooze clock, the
        // notification and the alarm's enabled state.
        next.actions[0].actionIntent.send();
        waitFor(() -> snoozeClock() == null && shadowOf(notifications()).getNotification(13) == null);
        waitFor(() -> !stored(alarm.id).enabled);
    }

    /**
     * Job 4: the simple screen's keys, and the notification's Cancel and Sleep, ask the service for
     * 5, 10 and 15 minutes or the stop; each mode snoozes its time.
     */
    @Test
    public void snoozeKeysAskTheirMinutes() throws Exception {
        launch(0);
        int[] keys = {R.id.button_speed_5_minute, R.id.button_speed_10_minute, R.id.button_speed_15_minute, R.id.button_cancel};
        // actions[k] is the key_action that keys[k] must send, in the same order.
        int[] actions = {3, 4, 5, 1};
        ServiceController<AlarmService> service = ring(insert(0, 0, 7, 0, true, "{}"));
        for (int k = 0; k < keys.length; k++) {
            // A new screen is built for each key, because a key click may finish the screen.
            AlarmActivity screen = screen(service);
            screen.findViewById(keys[k]).performClick();
            assertEquals(actions[k], nextService().getIntExtra("key_action", 0));
        }
        // The ringing notification's own Cancel and Sleep.
        Notification.Action[] buttons = shadowOf(service.get()).getLastForegroundNotification().actions;
        // The notification's first action sends 1, like the cancel key, and the second sends 2.
        buttons[0].actionIntent.send();
        assertEquals(1, nextService().getIntExtra("key_action", 0));
        buttons[1].actionIntent.send();
        assertEquals(2, nextService().getIntExtra("key_action", 0));
        // minutes[mode - 2] is the expected snooze for each action: 2 and 3 give 5, 4 gives 10, 5
        // gives 15.
        int[] minutes = {5, 5, 10, 15};
        for (int mode = 2; mode <= 5; mode++) {
            // Each mode uses its own alarm and service, so one snooze clock never hides another.
            service = ring(insert(0, 0, 7, 0, true, "{}"));
            deliver(service, new Intent(app, AlarmService.class).putExtra("key_action", mode));
            service.destroy();
            assertEquals(minutes[mode - 2], Math.round((snoozeClock().triggerAtTime - System.currentTimeMillis()) / 60000.0));
        }
    }

    /** Jobs 4, 5: dismissing stops the ringing; a one-time alarm is switched off, a quick one deleted, and home reloads. */
    @Test
    public void dismissEndsOneTimeAlarmAndHomeReloads() throws Exception {
        Alarm once = insert(0, 0, 7, 0, true, "{}");
        Alarm quick = insert(1, 0, 7, 0, true, "{}");
        // Home is opened before the ring, so it is already showing when the service changes the
        // alarms.
        HomeActivity home = homeShowing(quick.id);
        // Media info for the default uri lets the player prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, AlarmLabelUtils.getDefaultAlarmUri(app)), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ServiceController<AlarmService> service = ring(once);
        idle();
        MediaPlayer player = service.get().ringtoneVolumeController.mediaPlayer;
        assertTrue(player.isPlaying());
        AlarmActivity screen = screen(service);
        // This key dismisses; the service must stop itself, silence the player and end the
        // vibration.
        tap(screen.findViewById(R.id.button_4));
        deliver(service, nextService());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertFalse(player.isPlaying());
        assertFalse(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
        // The home row has to change without home being reopened.
        waitFor(() -> !((Alarm) home.alarmView.adapter.items.get(position(home, once.id))).enabled);
        assertFalse(stored(once.id).enabled);

        service = ring(quick);
        // Action 1 stops the quick alarm (type 1), which deletes its row: stored returns null and
        // the row leaves the list.
        deliver(service, new Intent(app, AlarmService.class).putExtra("key_action", 1));
        service.destroy();
        waitFor(() -> position(home, quick.id) < 0);
        assertEquals(null, stored(quick.id));
    }

    /** Job 4: the mute key silences the ringing and the vibration for one minute, then the tone returns. */
    @Test
    public void muteSilencesOneMinute() throws Exception {
        Alarm alarm = insert(0, 1, 7, 0, true, "{}");
        ServiceController<AlarmService> service = ring(alarm);
        // Forty seconds let the rising volume climb above zero before the mute.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        int ringing = alarmVolume();
        assertTrue(ringing > 0);
        MathActivity screen = screen(service);
        // The mute key must send action 7.
        tap(screen.findViewById(R.id.button_1));
        Intent mute = nextService();
        assertEquals(7, mute.getIntExtra("key_action", 0));
        deliver(service, mute);
        assertEquals(0, alarmVolume());
        assertFalse(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
        assertTrue(AlarmService.isRunning);
        // After 61 seconds the minute of silence has passed, and the volume must be back to its
        // level before the mute.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(ringing, alarmVolume());
    }

    static void type(Activity activity, int number) {
        for (char digit : String.valueOf(number).toCharArray()) {
            // Each decimal digit selects its key by digit - '0'; for example 42 clicks
            // button_number_4, button_number_2 and then button_ok.
            activity.findViewById(new int[]{R.id.button_number_0, R.id.button_number_1, R.id.button_number_2,
                    R.id.button_number_3, R.id.button_number_4, R.id.button_number_5, R.id.button_number_6,
                    R.id.button_number_7, R.id.button_number_8, R.id.button_number_9}[digit - '0']).performClick();
        }
        activity.findViewById(R.id.button_ok).performClick();
    }

    /** Job 4: the sum answered on MathSimpleActivity's keypad, then OK, stops the alarm. */
    @Test
    public void mathAnsweredOnKeypadStopsAlarm() throws Exception {
        ServiceController<AlarmService> service = ring(insert(0, 1, 7, 0, true, "{}"));
        MathActivity math = screen(service);
        // This key opens the keypad screen for a result.
        tap(math.findViewById(R.id.button_2));
        Intent open = shadowOf(math).getNextStartedActivityForResult().intent;
        MathSimpleActivity keypad = Robolectric.buildActivity(MathSimpleActivity.class, open).setup().get();
        assertEquals(math.questionText, ((TextView) keypad.findViewById(R.id.text_show_math)).getText().toString());
        type(keypad, math.answer);
        assertTrue(keypad.isFinishing());
        // The keypad's result is passed to MathActivity by hand, then button_3 submits the answer
        // and AlarmService must be stopped.
        shadowOf(math).receiveResult(open, shadowOf(keypad).getResultCode(), shadowOf(keypad).getResultIntent());
        tap(math.findViewById(R.id.button_3));
        assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(math.isFinishing());
    }

    /** Job 4: on the simple math screen a wrong sum shows the message, the right one stops the alarm. */
    @Test
    public void mathWrongSumShowsMessageRightOneStops() throws Exception {
        launch(0);
        // Skin 0 and lever_math 2 give the math screen with its own keypad, which type uses
        // directly.
        ServiceController<AlarmService> service = ring(insert(0, 1, 7, 0, true, "{\"lever_math\":2}"));
        MathActivity math = screen(service);
        type(math, math.answer + 1);
        assertEquals(math.getString(R.string.i_think_math_wrong), math.wrongAnswerText.getText().toString());
        assertFalse(math.isFinishing());
        // Remove is pressed three times to clear the wrong entry before the right answer is typed.
        math.findViewById(R.id.button_remove).performClick();
        math.findViewById(R.id.button_remove).performClick();
        math.findViewById(R.id.button_remove).performClick();
        type(math, math.answer);
        assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(math.isFinishing());
    }

    /** Job 4: feeding each falling food to its animal wins the mini-game, which stops the alarm. */
    @Test
    public void miniGameWonStopsAlarm() throws Exception {
        ServiceController<AlarmService> service = ring(insert(0, 2, 7, 0, true, "{}"));
        GameActivity game = screen(service);
        // Foods appear only after the view starts, so the test waits for the first one.
        waitFor(() -> !game.miniGameView.foods.isEmpty());
        int[] animals = {R.id.button_1, R.id.button_2, R.id.button_3};
        int[] pictures = {R.drawable.ic_game_rabbit, R.drawable.ic_game_bee, R.drawable.ic_game_squirrel, R.drawable.bt_mute_game};
        for (int i = 0; i < 4; i++) {
            ImageView button = game.findViewById(i < 3 ? animals[i] : R.id.button_4);
            // getCreatedFromResId checks that each button shows its expected picture.
            assertEquals(pictures[i], shadowOf(button.getDrawable()).getCreatedFromResId());
        }
        // (food + 1) % 3 picks an animal other than the food's own, for example food 2 gives
        // animal 0; the wrong feed leaves level at 0.
        tap(game.findViewById(animals[(game.miniGameView.foods.get(0).getFood() + 1) % 3]));
        assertEquals(0, game.level);
        // Two correct feeds win; the game must still be open before each.
        for (int i = 0; i < 2; i++) {
            assertFalse(game.isFinishing());
            tap(game.findViewById(animals[game.miniGameView.foods.get(0).getFood()]));
        }
        assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(game.isFinishing());
    }

    /**
     * Job 4: unanswered, the alarm snoozes itself after its length until repeat_count rings, then
     * stops; a repeating alarm stays on for its next day.
     */
    @Test
    public void autoSnoozeUpToRepeatCountThenStop() throws Exception {
        // length_alarm 1 ends an unanswered ring within the 61 seconds idled below, repeat_count 2
        // allows two rings, and time_repeat_alarm 5 sets a 5-minute snooze. Only index 4
        // (Thursday) is on.
        Alarm alarm = insert(0, 0, 7, 0, true, "{\"length_alarm\":1,\"repeat_count\":2,\"time_repeat_alarm\":5}",
                false, false, false, false, true, false, false);
        ServiceController<AlarmService> service = ring(alarm);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        ShadowAlarmManager.ScheduledAlarm snooze = snoozeClock();
        assertEquals(5, Math.round((snooze.triggerAtTime - System.currentTimeMillis()) / 60000.0));
        assertTrue(stored(alarm.id).enabled);

        // Firing the snooze clock itself gives the second ring.
        service = fire(snooze);
        ServiceController<AlarmService> second = service;
        waitFor(() -> second.get().alarm != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        // After the second unanswered ring no further snooze is set.
        assertEquals(null, snoozeClock());
        // The pause gives background store work time to finish; the repeating alarm stays enabled
        // with one clock for its next day.
        Thread.sleep(200);
        assertTrue(stored(alarm.id).enabled);
        assertEquals(1, clocksFor(alarm.id).size());
    }

    /** Job 5: an alarm delivered more than 20 minutes late rings not; it posts the missed-alarm notification and ends. */
    @Test
    public void lateAlarmPostsMissedNotification() throws Exception {
        Alarm alarm = insert(0, 0, 7, 0, true, "{}");
        // The clock is set 21 minutes in the past, just beyond the 20-minute limit.
        new MultiTypeHolder2(app, 16).scheduleAlarmClock(alarm, 170, System.currentTimeMillis() - 21 * 60000L, 0, true);
        shadowOf(alarmManager).fireAlarm(clocksFor(alarm.id).get(0));
        idle();
        // No service is started; notification 14 must be the missed-alarm notice.
        assertEquals(null, shadowOf(app).getNextStartedService());
        Notification missed = shadowOf(notifications()).getNotification(14);
        assertEquals(app.getString(R.string.you_missed_alarm), shadowOf(missed).getContentTitle().toString());
        waitFor(() -> !stored(alarm.id).enabled);
    }

    /** Job 6: after a reboot or a clock change, opening home schedules every enabled alarm again. */
    @Test
    public void homeReschedulesEnabledAlarmsAfterReboot() throws Exception {
        Alarm on = insert(0, 0, 7, 0, true, "{}", false, true, false, true, false, true, false);
        Alarm off = insert(0, 0, 8, 0, false, "{}");
        // The boot time saved in setUp matches this boot, so home schedules nothing, and the pause
        // gives it time to show that.
        Robolectric.buildActivity(HomeActivity.class).setup();
        Thread.sleep(200);
        assertTrue(clocksFor(on.id).isEmpty());

        // A boot time one hour earlier no longer matches, so home must schedule the enabled alarm
        // again and leave the disabled one alone.
        MultiTypeHolder2.getInstance(app).putLong("last_phone_boot_time", System.currentTimeMillis() - SystemClock.elapsedRealtime() - 3600000L);
        Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor(() -> clocksFor(on.id).size() == 2);
        assertTrue(clocksFor(off.id).isEmpty());
    }

    /** Job 7: without notification access, SetAlarmActivity explains it; Cancel closes, Allow access asks for it. */
    @Test
    public void notificationPermissionIsExplainedThenRequested() throws Exception {
        // Denying overrides the grant made in setUp.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Intent open = new Intent(app, SetAlarmActivity.class).putExtra("key_alarm_data", AlarmLabelUtils.createAlarm(app, 0));
        SetAlarmActivity set = Robolectric.buildActivity(SetAlarmActivity.class, open).setup().get();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.the_app_needs_notification),
                ((TextView) ask.findViewById(R.id.text_body)).getText().toString());
        // The left button closes the dialog without requesting any permission.
        ask.findViewById(R.id.button_left).performClick();
        assertFalse(ask.isShowing());
        assertEquals(null, shadowOf(set).getLastRequestedPermission());

        set = Robolectric.buildActivity(SetAlarmActivity.class, parceled(open)).setup().get();
        ask = ShadowDialog.getLatestDialog();
        // The right button closes the dialog and requests POST_NOTIFICATIONS.
        ask.findViewById(R.id.button_right).performClick();
        assertFalse(ask.isShowing());
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(set).getLastRequestedPermission().requestedPermissions[0]);
    }

    /**
     * Job 7, as far as SDK 35 reaches: the exact-alarm prompt belongs to API 31-32 alone, so here home
     * asks nothing even without access (and nothing can be scheduled then).
     */
    @Test
    public void noExactAlarmPromptOnApi35() {
        // Exact alarms are refused, and home must still show no dialog of any kind.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
