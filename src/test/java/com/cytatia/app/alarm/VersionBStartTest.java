/*
 * Checks, under Robolectric, where each version B entry point sends the user: the launch routers,
 * the quick-alarm shortcut and the package-replaced receiver. Each test writes preference keys
 * through the holder's store before building a screen or sending a broadcast, because the code
 * under test reads them at that moment. It then inspects what was started, what was finished and
 * what the shadow AlarmManager holds. scheduled() reduces the registered alarms to a map from each
 * PendingIntent's "keyExtra" to its trigger time, so the tests can assert exact times per alarm.
 */
package com.cytatia.app.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import unnamed.MultiTypeHolder2;

/** Version B's launch routers, the quick-alarm shortcut and the receiver of an app update. */
@RunWith(RobolectricTestRunner.class)
public class VersionBStartTest {
    private Application app;
    private SharedPreferences prefs;
    private AlarmManager alarms;

    @Before
    public void setUp() {
        // Clearing the static instance makes getInstance build a new holder for this test's
        // application, instead of reusing one cached against an earlier test's context.
        MultiTypeHolder2.instance = null;
        app = RuntimeEnvironment.getApplication();
        // The tests write to this store, the same one the routers read, so a key set here steers
        // the next activity built.
        prefs = (SharedPreferences) MultiTypeHolder2.getInstance(app).secondary;
        alarms = app.getSystemService(AlarmManager.class);
        // Lets code that checks canScheduleExactAlarms go on to register exact alarms with the
        // shadow.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
    }

    /**
     * Runs both before and after each test, so the ringing flag that one test sets cannot reroute
     * StartActivity in another.
     */
    @Before
    @After
    public void noRingingAlarm() {
        AlarmServiceMusic.alarmActive = false;
    }

    /** The keyExtra of every scheduled alarm, by trigger time. */
    private Map<String, Long> scheduled() {
        Map<String, Long> keys = new HashMap<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // Keyed by the extra, so two alarms with the same key would collapse into one entry;
            // the size assertions therefore count distinct keys.
            keys.put(shadowOf(alarm.operation).getSavedIntent().getStringExtra("keyExtra"), alarm.getTriggerAtMs());
        }
        return keys;
    }

    @Test
    public void startOpensTheScreenLastChosen() {
        // With no stored choice, StartActivity opens MainActivity; setup() runs create, start and
        // resume, so the routing has already happened.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());

        // Storing false under "alarm_stopwhat" switches the route to the stopwatch screen.
        prefs.edit().putBoolean("alarm_stopwhat", false).commit();
        start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(BamGioActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startHandsARingingAlarmBackToItsService() {
        // A ringing alarm takes priority over the stored choice: no activity starts, and the
        // service is started with the "startAlarm" key.
        AlarmServiceMusic.alarmActive = true;
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertNull(shadowOf(start).getNextStartedActivity());
        Intent service = shadowOf(start).getNextStartedService();
        assertEquals(AlarmServiceMusic.class.getName(), service.getComponent().getClassName());
        assertEquals("startAlarm", service.getStringExtra("keyExtra"));
        assertTrue(start.isFinishing());
    }

    @Test
    public void splashOpensTheScreenLastChosen() {
        prefs.edit().putBoolean("alarm_stopwhat", false).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash routes after a delay, so the paused main looper is advanced 350 ms of clock
        // time before anything is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
        assertEquals(BamGioActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Here true maps to MainActivity, the opposite of false in the case above.
        prefs.edit().putBoolean("alarm_stopwhat", true).commit();
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void flashTogglesTheQuickAlarmWithoutAScreen() {
        // Twenty minutes, in milliseconds.
        prefs.edit().putLong("time_set_fast", 20 * 60000L).commit();
        FlashActivity flash = Robolectric.buildActivity(FlashActivity.class).setup().get();
        assertTrue(flash.isFinishing());
        long stored = prefs.getLong("time_set_alarm_fast", 0);
        // The stored value is one minute past the alarm time, and the alarm lies about twenty
        // minutes from now; the 61 s tolerance allows for minute rounding and the test's own
        // running time.
        assertTrue(Math.abs(stored - 60000L - System.currentTimeMillis() - 20 * 60000L) < 61000L);
        // Alarm "s4" fires exactly one minute before the stored value, e.g. stored 1_260_000 gives
        // a trigger of 1_200_000.
        assertEquals(stored - 60000L, (long) scheduled().get("s4"));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        // A second launch turns the quick alarm off: the stored time goes back to 0, and both its
        // alarm and its notification are cancelled.
        flash = Robolectric.buildActivity(FlashActivity.class).setup().get();
        assertTrue(flash.isFinishing());
        assertEquals(0L, prefs.getLong("time_set_alarm_fast", -1));
        assertTrue(scheduled().isEmpty());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void updateReschedulesTheAlarmsAndTheQuickAlarm() {
        // Floors the current time to a whole minute and adds ten minutes; e.g. now = 125_000 ms
        // gives (2 + 10) * 60000 = 720_000.
        long quick = (System.currentTimeMillis() / 60000L + 10) * 60000L;
        // Stores the quick time one minute later, in the same form FlashActivity stores it, so the
        // receiver should schedule "s4" at quick.
        prefs.edit().putBoolean("set_alarm_2", true).putLong("time_set_alarm_fast", quick + 60000L).commit();
        // Setting the package delivers the broadcast to this app's own receiver.
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        // Runs the broadcast delivery and whatever the receiver posts to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        Map<String, Long> keys = scheduled();
        assertEquals(quick, (long) keys.get("s4"));
        assertTrue(keys.containsKey("s2"));
        // Exactly two alarms: "s2" for the enabled "set_alarm_2" and "s4" for the quick alarm.
        assertEquals(2, keys.size());
    }
}
