/*
 * Robolectric tests for the settings screen, its location-driven weather lookup, and the theme
 * screen with its colour picker. Each test drives the views directly or through popup menus with
 * pick(). It then reads the stored values back through PreferenceStore's static getters. The
 * holder is cleared before and after every test, so stored settings do not carry from one test to
 * the next.
 */
package com.cytatia.app.alarm;

import static com.cytatia.app.alarm.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import app.shared.data.prefs.PreferenceStore;

import com.cytatia.app.alarm.clock.pro.R;
import com.cytatia.app.alarm.pickercolor.ColorPickerDialog;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import server.WeatherStubServer;
import unnamed.MultiTypeHolder2;

/**
 * Version B's settings screen (SettingActivity, opened by MainActivity) with its location and
 * weather, which go through common.AdBannerHelper and WeatherOverlay to the weather stand-in, and
 * the theme screen it opens (MainInterfaceActivity) with the colour picker.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionBSettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void forgetTheSettingsStore() {
        // Runs both before and after each test.
        MultiTypeHolder2.instance = null;
    }

    @Test
    public void settingActivityStoresEachSettingAndKeepsTheProRowHidden() {
        // The pro purchase row must stay hidden, and the about text ends with "    Version 1.0".
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.GONE, screen.mLineMuaAlarmPro.getVisibility());
        assertEquals(app.getString(R.string.app_name) + "    Version 1.0", screen.mTextViewAbout.getText().toString());
        // Each click flips or opens one setting. Popup-based settings are answered with pick()
        // right after the click that opened the menu.
        screen.mLineVibrateSetting.performClick();
        screen.mLineSoundSetting.performClick();
        screen.mLine24hSetting.performClick();
        screen.mRadioDoF.performClick();
        screen.mLineWindSetting.performClick();
        pick(R.id.m_s);
        screen.mLineStartWeekOn.performClick();
        pick(R.id.popUpMenuSaturday);
        screen.mLineFormatNgayThangNam.performClick();
        pick(R.id.yyyy_mm_dd);

        assertFalse(PreferenceStore.getBoolean("vibrate", true));
        assertFalse(PreferenceStore.getBoolean("sound", true));
        // The switch started from the clock's own format, 12-hour here.
        assertTrue(PreferenceStore.getBoolean("24_gio", false));
        assertFalse(PreferenceStore.getBoolean("doc_dof", true));
        // With Fahrenheit chosen and no temperature known yet, the row shows "--°F".
        assertEquals("--°F", screen.mTextViewNhietDoSetting.getText().toString());
        // m/s is stored as 2.
        assertEquals(2, PreferenceStore.getInt("don_vi_wind", 0));
        assertEquals("M/s", screen.mTextViewWindSetting.getText().toString());
        // Saturday is stored as 4.
        assertEquals(4, PreferenceStore.getInt("ngay_dau_tuan", 0));
        assertEquals(app.getString(R.string.saturday), screen.mTextViewStartWeekOn.getText().toString());
        // The chosen date-format item is stored as this string.
        assertEquals("ko", PreferenceStore.getString("format_ngay_thang_nam", null));

        screen.mLineInterface.performClick();
        assertEquals(MainInterfaceActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Back returns to MainActivity and closes settings.
        screen.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void settingActivityLocatesThePhoneAndFetchesItsWeather() throws Exception {
        HttpServer server = WeatherStubServer.start(0);
        // The property is set before the screen exists; both the property and the server are
        // undone in finally, even if an assertion fails.
        System.setProperty("alarm.weather.server", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            // The permission, the enabled GPS provider and, later, a simulated fix give the screen
            // a location to report.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            LocationManager locations = app.getSystemService(LocationManager.class);
            shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();

            screen.findViewById(R.id.lineNhietDo).performClick();
            // "..." is shown while the screen waits for a location and the weather.
            assertEquals("...", screen.mTextViewNhietDoSetting.getText().toString());
            Location here = new Location(LocationManager.GPS_PROVIDER);
            here.setLatitude(21.03);
            here.setLongitude(105.85);
            shadowOf(locations).simulateLocation(here);
            // Polls until the text changes, since the weather request completes off the test
            // thread.
            waitFor(() -> !screen.mTextViewNhietDoSetting.getText().toString().equals("..."));
            assertEquals(21.03f, PreferenceStore.getFloat("latitude", 0), 0.001f);
            int temperature = PreferenceStore.getInt("temperature", 100);
            assertTrue(temperature < 90);
            assertEquals(temperature + "°C", screen.mTextViewNhietDoSetting.getText().toString());
            // A nonzero time_weather_setting_s shows that the fetch time was stored.
            assertNotEquals(0, PreferenceStore.getLong("time_weather_setting_s", 0));
        } finally {
            System.clearProperty("alarm.weather.server");
            server.stop(0);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void mainInterfaceSetsTheScreenColourAndTheBackgroundThatBamGioShows() {
        MainInterfaceActivity screen = Robolectric.buildActivity(MainInterfaceActivity.class).setup().get();
        ImageView colour3 = screen.findViewById(R.id.item_color_3);
        // The swatches must be tinted differently.
        assertNotEquals(screen.findViewById(R.id.item_color_1).getBackground().getColorFilter(),
                screen.findViewById(R.id.item_color_2).getBackground().getColorFilter());
        // Picking swatch 3 stores its colour. Only the picked swatch then carries the selection
        // drawable.
        colour3.performClick();
        assertEquals(ContextCompat.getColor(app, R.color.color_screen_3), PreferenceStore.getInt("color_screen", 0));
        assertNull(((ImageView) screen.findViewById(R.id.item_color_1)).getDrawable());
        assertEquals(R.drawable.item_selected_color_screen, shadowOf(colour3.getDrawable()).getCreatedFromResId());
        screen.launcher5.performClick();
        // Launcher 5 is stored as 6, and only its check mark is shown.
        assertEquals(6, PreferenceStore.getInt("launch", 0));
        assertEquals(R.drawable.ic_check_launcher, shadowOf(screen.checkLauncher5.getDrawable()).getCreatedFromResId());
        assertNull(screen.checkLauncher2.getDrawable());

        screen.findViewById(R.id.item_color_0).performClick();
        // Swatch 0 opens the colour picker. Idling lets the dialog lay out, so the picking area
        // has a real width and height.
        ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        View area = picker.pickerColor.selectedView;
        // The ring follows the finger within one pixel of the square, where the colour stays the same.
        int pixel = area.getWidth() / 2;
        // The down and move events fall inside the same pixel column, 0.2 and 0.7 past its left
        // edge. The invalidation flag is cleared between them, so the check shows that a sub-pixel
        // move still redraws.
        area.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, pixel + 0.2f, area.getHeight(), 0));
        shadowOf(area).clearWasInvalidated();
        area.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, pixel + 0.7f, area.getHeight(), 0));
        assertTrue(shadowOf(area).wasInvalidated());
        // A point at 80% of the width and 20% of the height gives a colour that is not 0.
        area.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                area.getWidth() * 0.8f, area.getHeight() * 0.2f, 0));
        int picked = picker.pickerColor.getColorSelected();
        assertNotEquals(0, picked);
        // OK stores the colour as both the eyedropper and the screen colour, and selects index 0.
        picker.findViewById(R.id.buttonOkColor).performClick();
        assertEquals(picked, PreferenceStore.getInt("color_eyedropper", 0));
        assertEquals(picked, PreferenceStore.getInt("color_screen", 0));
        assertEquals(0, PreferenceStore.getInt("index_selected_color_screen", 1));

        BamGioActivity clock = Robolectric.buildActivity(BamGioActivity.class).setup().get();
        // The stopwatch screen reads the stored colour into its ColorDrawable background.
        assertEquals(picked, ((ColorDrawable) clock.findViewById(R.id.screen_color).getBackground()).getColor());
        assertEquals(R.drawable.bg_go_den, shadowOf(clock.findViewById(R.id.background).getBackground()).getCreatedFromResId());
    }

    static void pick(int itemId) {
        // Performs the menu item's action on the most recent popup, as if the user had chosen it.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(itemId, 0);
    }
}
