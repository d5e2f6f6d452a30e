/*
 * Tests the weather fetching of the home and settings screens against a local HTTP server. Each
 * test starts that server on a free port and passes its address to the app through the
 * "alarm.weather.server" system property. The tests then wait for the fetched values to appear in
 * the preferences and the views. A fetch happens only once "time_update_weather" has run out, so
 * the tests set that key to 0 to force one or to Long.MAX_VALUE to block one. The place comes from
 * the stored latitude and longitude, from an address lookup when none is stored, or from a
 * simulated location fix answered by PlaceGeocoder.
 */
package com.cytatia.app.alarm;

import static com.cytatia.app.alarm.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.cytatia.app.alarm.activity.HomeActivity;
import com.cytatia.app.alarm.activity.SettingActivity;
import com.cytatia.app.alarm.clock.pro.R;
import com.cytatia.app.alarm.view.NumberView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import server.WeatherStubServer;
import unnamed.MultiTypeHolder2;
import unnamed.ThemeColors;

/**
 * The weather jobs against the stand-in server. Its humidity follows only the place, 55 + 35
 * sin(3 lat + lon): 90 % at (30, 0) and (20, 30), 20 % at (-30, 0) and (-40, 30).
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherJobsTest {
    final Application app = RuntimeEnvironment.getApplication();
    HttpServer server;
    SharedPreferences prefs;

    @Before
    public void standIn() throws Exception {
        // Port 0 lets the system choose a free port; the property below carries the real one.
        server = WeatherStubServer.start(0);
        System.setProperty("alarm.weather.server", "http://127.0.0.1:" + server.getAddress().getPort());
        // Forces a new holder, so the preferences belong to this test's application.
        MultiTypeHolder2.instance = null;
        prefs = (SharedPreferences) MultiTypeHolder2.getInstance(app).secondary;
    }

    @After
    public void stop() {
        // Clears the property, so no later test reaches a server that has been stopped; stop(0)
        // closes it at once.
        System.clearProperty("alarm.weather.server");
        server.stop(0);
    }

    @Test
    public void homeShowsWeatherOfStoredPlaceOncePerPeriodInBothLayouts() throws Exception {
        // Launch 0 uses the layout with plain text views; launch 2 below uses the skin with
        // NumberView digits.
        prefs.edit().putInt("launch", 0).putFloat("latitude", 30).putFloat("longitude", 0).commit();
        HomeActivity simple = home();
        TextView humidity = simple.findViewById(R.id.text_humidity);
        waitFor(() -> "90 %".equals(humidity.getText().toString()));
        // The shown temperature must match what the fetch stored; -1000 makes a missing key fail
        // the check.
        assertEquals(prefs.getInt("temperature", -1000) + " °C",
                ((TextView) simple.findViewById(R.id.text_temperature)).getText().toString());

        // Within the period a new screen shows the stored weather and asks for none.
        prefs.edit().putInt("launch", 2).putFloat("latitude", -30).commit();
        HomeActivity skin = home();
        // The skin's controller.point stays null here.
        assertNull(skin.controller.point);
        assertTrue(shows(skin.humidityNumber, 9, 0));
        // Expiring the period lets the next screen fetch for latitude -30, which gives 20 %.
        prefs.edit().putLong("time_update_weather", 0).commit();
        HomeActivity later = home();
        waitFor(() -> shows(later.humidityNumber, 2, 0));
    }

    @Test
    public void closedScreenStopsItsWeatherQueue() throws Exception {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // controller.paint holds the screen's Volley RequestQueue; its cache and network
        // dispatcher threads are read through reflection so the test can join them.
        RequestQueue queue = (RequestQueue) home.get().controller.paint;
        Thread cache = ReflectionHelpers.getField(queue, "mCacheDispatcher");
        Thread[] network = ReflectionHelpers.getField(queue, "mDispatchers");
        home.destroy();
        // Each thread gets up to ten seconds to end after the screen is destroyed.
        cache.join(10_000);
        assertFalse(cache.isAlive());
        for (Thread worker : network) {
            worker.join(10_000);
            assertFalse(worker.isAlive());
        }
    }

    @Test
    public void noStoredPlaceIsLookedUpByAddressFirst() throws Exception {
        // With no latitude stored, the screen first finds a place by address, stores its
        // coordinates and city, and then fetches that place's weather.
        prefs.edit().putInt("launch", 0).commit();
        HomeActivity home = home();
        waitFor(() -> home.weatherView.getVisibility() == View.VISIBLE);
        assertTrue(prefs.getFloat("latitude", 0) != 0 && prefs.getFloat("longitude", 0) != 0);
        assertFalse(prefs.getString("city", "").isEmpty());
        assertEquals(prefs.getInt("id_humidity", -1) + " %",
                ((TextView) home.findViewById(R.id.text_humidity)).getText().toString());
    }

    @Test
    public void serverErrorLeavesTheShownWeather() throws Exception {
        // Latitude 95 is refused by the server (400).
        prefs.edit().putInt("launch", 0).putInt("temperature", 12).putInt("id_humidity", 40)
                .putString("weather_ic", "04d").putFloat("float_wind", 3.5f).putFloat("latitude", 95)
                .putFloat("longitude", 10).putLong("time_update_weather", Long.MAX_VALUE).commit();
        HomeActivity home = home();
        AtomicBoolean finished = new AtomicBoolean();
        ((RequestQueue) home.controller.paint).addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) finished.set(true);
        });
        // The period is expired and the update is asked for only after the listener is attached,
        // so the finish event cannot be missed.
        prefs.edit().putLong("time_update_weather", 0).commit();
        home.controller.requestWeatherUpdate();
        waitFor(finished::get);
        assertEquals("12 °C", ((TextView) home.findViewById(R.id.text_temperature)).getText().toString());
        assertEquals("40 %", ((TextView) home.findViewById(R.id.text_humidity)).getText().toString());
        // The failed request leaves the shown and the stored weather as they were.
        assertEquals(40, prefs.getInt("id_humidity", -1));
    }

    @Test
    @Config(shadows = PlaceGeocoder.class)
    public void settingsFixesThePlaceFetchesItsWeatherAndDeletesIt() throws Exception {
        // The permission and an enabled network provider let the settings screen request a
        // location fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = app.getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // A second fix soon after the first still fetches the weather of the new place.
        for (int latitude : new int[] {20, -40}) {
            settings.findViewById(R.id.lineNhietDo).performClick();
            Location fix = new Location(LocationManager.NETWORK_PROVIDER);
            fix.setLatitude(latitude);
            fix.setLongitude(30);
            fix.setTime(System.currentTimeMillis());
            // Current wall-clock and elapsed times make the fix look fresh.
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(locations).simulateLocation(fix);
            // Latitude 20 gives 90 % and -40 gives 20 %, so each round waits for its own place's
            // weather.
            int humidity = latitude > 0 ? 90 : 20;
            waitFor(() -> prefs.getInt("id_humidity", -1) == humidity
                    && "Lyon, Rhône, France".equals(settings.locationText.getText().toString()));
        }
        // The settings screen writes "°C" with no space, unlike the home screen.
        assertEquals(prefs.getInt("temperature", -1000) + "°C", settings.textViewNhietDo.getText().toString());
        assertEquals(-40, prefs.getFloat("latitude", 0), 0);
        assertEquals(View.VISIBLE, settings.iconDeleteLocation.getVisibility());

        // Deleting removes the coordinates and the city from the preferences, clears the text and
        // hides the icon.
        settings.iconDeleteLocation.performClick();
        assertFalse(prefs.contains("latitude") || prefs.contains("longitude") || prefs.contains("city"));
        assertEquals("", settings.locationText.getText().toString());
        assertEquals(View.GONE, settings.iconDeleteLocation.getVisibility());
    }

    /** The device's geocoder: every fix lies in one known city. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // The answer ignores the coordinates and max, so every fix resolves to the same
            // address.
            Address address = new Address(Locale.FRANCE);
            address.setLocality("Lyon");
            address.setAdminArea("Rhône");
            address.setCountryName("France");
            return List.of(address);
        }
    }

    HomeActivity home() {
        // Built with an explicit intent; idling the main looper then runs the work that setup
        // posted.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** True when the last two digits of the skin's number show these. */
    static boolean shows(NumberView number, int tens, int ones) {
        // digitViews[1] and [2] are compared with the drawable ThemeColors gives for this number's
        // size and digit.
        return shadowOf(number.digitViews[1].getDrawable()).getCreatedFromResId() == ThemeColors.getDigitResource(number.size, tens)
                && shadowOf(number.digitViews[2].getDrawable()).getCreatedFromResId() == ThemeColors.getDigitResource(number.size, ones);
    }
}
