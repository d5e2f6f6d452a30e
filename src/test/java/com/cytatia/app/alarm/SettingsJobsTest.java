/*
 * Drives the settings screen from a running home screen and checks both ends of the round trip.
 * One test seeds the preferences and an alarm row and builds HomeActivity. It then opens
 * SettingActivity from the intent Home started for a result and changes toggles and popup choices.
 * Finally it feeds the result back to Home and checks that the stored values, Home's icons, clock,
 * date order and alarm row all follow. A second test covers the about text, the privacy link and
 * the premium flag.
 */
package com.cytatia.app.alarm;

import static com.cytatia.app.alarm.TestSupport.tap;
import static com.cytatia.app.alarm.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cytatia.app.alarm.activity.HomeActivity;
import com.cytatia.app.alarm.activity.SettingActivity;
import com.cytatia.app.alarm.clock.pro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;

import unnamed.Alarm;
import unnamed.AlarmDatabase;
import unnamed.AlarmLabelUtils;
import unnamed.MultiTypeHolder2;
import unnamed.ThemeColors;

/** The settings screen's jobs, as HomeActivity opens it and reads its choices back. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    final Context context = RuntimeEnvironment.getApplication();

    /**
     * Static caches outlive a single test in the same JVM, so they are cleared on both sides of
     * every test. Otherwise a holder or cached color from one test could carry into the next.
     */
    @Before
    @After
    public void reset() {
        MultiTypeHolder2.instance = null;
        ThemeColors.cachedAccent = ThemeColors.cachedBackground = ThemeColors.cachedText = ThemeColors.cachedCard = null;
    }

    /**
     * Chooses a popup item by calling the menu's listener directly, because a Robolectric popup is
     * never drawn to be clicked. It takes the latest popup shown, so the row's click must show a
     * new one; otherwise an earlier row's menu would be used.
     */
    static void pick(View row, int itemId) {
        row.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    /**
     * The holder for position 0 is null until the list has bound and laid out that row, so callers
     * wait for it first.
     */
    static TextView rowText(HomeActivity home, int id) {
        RecyclerView list = home.alarmView;
        return list.findViewHolderForAdapterPosition(0).itemView.findViewById(id);
    }

    @Test
    public void choicesAreStoredAndShownByHome() throws Exception {
        // commit, not apply, writes these synchronously before Home is built, so Home's first read
        // already sees a 12-hour clock and the other starting choices.
        SharedPreferences prefs = (SharedPreferences) MultiTypeHolder2.getInstance(context).secondary;
        prefs.edit().putBoolean("24_gio", false).putInt("ngay_dau_tuan", 1).putString("format_ngay_thang_nam", "en")
                .putInt("don_vi_wind", 1).putInt("temperature", 20).putFloat("float_wind", 10f).commit();
        Alarm alarm = AlarmLabelUtils.createAlarm(context, 0);
        alarm.hour = 13;
        alarm.minute = 5;
        // Positions 1 and 5 of the days array are set. With start of week 1 Home lists them as
        // "Mon, Fri", and once Friday is the start they read "Fri, Mon".
        alarm.jonson = "{\"days\":[false,true,false,false,false,true,false]}";
        AlarmDatabase database = AlarmDatabase.getInstance(context);
        database.insertAlarm(alarm);
        database.close();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Home fills its list off the main thread, so the row appears only after the posted
        // results are run.
        waitFor(() -> home.alarmView.findViewHolderForAdapterPosition(0) != null);
        // With "24_gio" false, 13:05 is shown as 01:05.
        assertEquals("01:05", rowText(home, R.id.text_time).getText().toString());
        assertEquals("Mon, Fri", rowText(home, R.id.text_repeat).getText().toString());

        // The settings button vibrates while "vibrate" is on, and opens the screen for a result.
        Vibrator vibrator = home.getSystemService(Vibrator.class);
        // A tap rather than performClick, because the button reacts to touch events. "vibrate" has
        // not been written yet, so vibration is expected with the setting unset.
        tap(home.button1);
        assertTrue(shadowOf(vibrator).isVibrating());
        Intent open = shadowOf(home).getNextStartedActivityForResult().intent;
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, open).setup().get();
        // Each click flips one stored switch: vibrate, sound, 24-hour clock and "doc_dof".
        settings.findViewById(R.id.item_vibrator).performClick();
        settings.findViewById(R.id.item_button_sound).performClick();
        settings.findViewById(R.id.item_24_hour).performClick();
        settings.findViewById(R.id.radioDoFST).performClick();
        pick(settings.findViewById(R.id.item_unit_wind), R.id.m_s);
        pick(settings.findViewById(R.id.lineStartWeekOn), R.id.popUpMenuFriday);
        pick(settings.findViewById(R.id.lineFormatNgayThangNam), R.id.yyyy_mm_dd);
        // The stored 20 now shows in Fahrenheit: 20 × 9/5 + 32 = 68.
        assertEquals("68\u00B0F", settings.textViewNhietDo.getText().toString());
        assertEquals("M/s", settings.textViewWindSetting.getText().toString());
        assertEquals(settings.getString(R.string.friday), settings.textViewStartWeekOn.getText().toString());
        // Each switch was clicked once, so all three read false even against a default of true.
        assertFalse(prefs.getBoolean("vibrate", true) || prefs.getBoolean("sound", true) || prefs.getBoolean("doc_dof", true));
        assertTrue(prefs.getBoolean("24_gio", false));
        assertEquals(2, prefs.getInt("don_vi_wind", 0));
        assertEquals(3, prefs.getInt("ngay_dau_tuan", 0));
        assertEquals("ko", prefs.getString("format_ngay_thang_nam", null));

        // Going back is what sets RESULT_OK on the settings screen.
        settings.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        // Robolectric does not route results between activities, so SettingActivity's result is
        // handed to Home by hand. The looper then runs for a second so Home's posted refreshes
        // happen.
        shadowOf(home).receiveResult(open, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(R.drawable.icon_do_f, shadowOf(home.temperatureUnitIcon.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.icon_m_s, shadowOf(home.windUnitIcon.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, home.amPmText.getVisibility());
        // With the year-first format, the year's number is laid out to the left of the day's.
        assertTrue(home.dateMonthYear.getChildAt(0).findViewById(R.id.number_year).getX()
                < home.dateMonthYear.getChildAt(0).findViewById(R.id.number_date).getX());
        assertEquals("13:05", rowText(home, R.id.text_time).getText().toString());
        assertEquals("Fri, Mon", rowText(home, R.id.text_repeat).getText().toString());
        // Vibration is now off, so a second tap must leave the vibrator idle.
        tap(home.button1);
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void aboutAndPrivacyEntries() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        String about = settings.textViewAbout.getText().toString();
        // Without the premium flag, the about text is the app name, four spaces and a fixed
        // version, and the purchase line is hidden.
        assertEquals(settings.getString(R.string.app_name) + "    Version 1.0", about);
        assertFalse(about.contains("Premium"));
        assertEquals(View.GONE, settings.mLineMuaPro.getVisibility());
        settings.findViewById(R.id.item_privacy).performClick();
        Intent privacy = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertTrue(privacy.getData().getScheme().startsWith("http"));

        // Only the test's own call sets the premium flag.
        MultiTypeHolder2.getInstance(context).putBoolean("ok_qc", true);
        // A new activity is built because the about text is set up at creation.
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(settings.textViewAbout.getText().toString().startsWith(settings.getString(R.string.app_name) + " Premium"));
    }
}
