/*
 * Connects a WeatherOverlay to the hosting screen, and the overlay is given this object as its
 * Dismissible. load and refresh start fetches, and destroy releases the overlay. dismiss reads the
 * stored weather values and pushes them to the activity. The activity must implement
 * WeatherListener, otherwise the cast in dismiss throws a ClassCastException.
 */
package common;

import android.app.Activity;

import app.shared.data.prefs.PreferenceStore;
import unnamed.Dismissible;
import unnamed.WeatherOverlay;

/**
 * The weather fetcher of the com.cytatia.app.alarm screens. WeatherOverlay does the requests and
 * stores the result; this hands the stored values to the screen, a WeatherListener.
 */
public class AdBannerHelper implements Dismissible {
    private final Activity activity;
    private final WeatherOverlay weather;

    public AdBannerHelper(Activity activity) {
        this.activity = activity;
        weather = new WeatherOverlay(activity, this);
    }

    /** Fetches once the time_update_weather wait is over. */
    public void load() {
        weather.requestWeatherUpdate();
    }

    /** Fetches now, for the stored location. */
    public void refresh() {
        PreferenceStore.init(activity);
        // Both coordinates fall back to 0 when no location has been stored.
        weather.fetchWeatherAt(PreferenceStore.getFloat("latitude", 0f), PreferenceStore.getFloat("longitude", 0f));
    }

    public void destroy() {
        weather.release();
    }

    @Override
    public void dismiss() {
        // Each missing value has its own fallback: icon "03d", temperature 100, wind 0 and
        // humidity 0.
        PreferenceStore.init(activity);
        ((WeatherListener) activity).onWeatherUpdate(PreferenceStore.getString("weather_ic", "03d"),
                PreferenceStore.getInt("temperature", 100), PreferenceStore.getFloat("float_wind", 0f),
                PreferenceStore.getInt("id_humidity", 0));
    }
}
