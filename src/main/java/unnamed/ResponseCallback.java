/*
 * Volley success listener for WeatherOverlay that parses JSON answers and writes them to
 * MultiTypeHolder2's secondary SharedPreferences. The two codes chain: a location answer saves its
 * coordinates and then starts the weather request for them.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Answer listener of WeatherOverlay's requests. Code 0 is the current weather: it stores
 * "temperature" (rounded °C), "id_humidity" (%), "weather_ic" (icon code), "float_wind" (m/s)
 * and the time of the next update, then refreshes the screen. Code 1 is the location looked up
 * from the IP address: it stores "latitude", "longitude" and "city", then asks for the weather
 * there. An answer without these fields, such as a rate-limit reply, leaves the old values.
 */
public final class ResponseCallback implements Response.Listener<JSONObject> {
    /** Weather is fetched again at most every 30 minutes. */
    public static final long UPDATE_INTERVAL = 30 * 60 * 1000L;

    public final WeatherOverlay overlay;
    public final int code;

    public ResponseCallback(WeatherOverlay overlay, int code) {
        this.overlay = overlay;
        this.code = code;
    }

    @Override
    public void onResponse(JSONObject response) {
        // The preferences come from the overlay's host cast to Context, so the host must be a
        // Context.
        SharedPreferences prefs =
                (SharedPreferences) MultiTypeHolder2.getInstance((Context) overlay.host).secondary;
        try {
            switch (code) {
                case 0: {
                    WeatherOverlay.checkRateLimit(response);
                    // Every field is read before edit is called. A missing or mistyped field
                    // therefore throws into the catch below, nothing is written, and the old
                    // values stay.
                    JSONObject main = response.getJSONObject("main");
                    // Math.round rounds half up: 21.5 becomes 22 and -0.5 becomes 0.
                    int temperature = (int) Math.round(main.getDouble("temp"));
                    int humidity = main.getInt("humidity");
                    // Only the first entry of the weather array supplies the icon code.
                    String icon = response.getJSONArray("weather").getJSONObject(0).getString("icon");
                    float wind = (float) response.getJSONObject("wind").getDouble("speed");
                    // The stored value is now plus 1800000 ms.
                    long nextUpdate = System.currentTimeMillis() + UPDATE_INTERVAL;
                    prefs.edit().putInt("temperature", temperature).putInt("id_humidity", humidity)
                            .putString("weather_ic", icon).putFloat("float_wind", wind)
                            .putLong("time_update_weather", nextUpdate).apply();
                    // lastFetch is set only after a complete answer has been stored.
                    WeatherOverlay.lastFetch = System.currentTimeMillis();
                    ((Dismissible) overlay.view).dismiss();
                    break;
                }
                default: {
                    // lat and lon are required, but city uses optString, so a missing city does
                    // not stop the coordinates being stored.
                    double latitude = response.getDouble("lat");
                    double longitude = response.getDouble("lon");
                    // Coordinates are narrowed to float for storage, which keeps about seven
                    // significant digits.
                    prefs.edit().putFloat("latitude", (float) latitude).putFloat("longitude", (float) longitude)
                            .putString("city", response.optString("city")).apply();
                    // The weather request uses the full double values, not the narrowed ones saved
                    // above.
                    overlay.fetchWeatherAt(latitude, longitude);
                    break;
                }
            }
        } catch (Exception e) {
            // Any failure is recorded and swallowed here; nothing is passed on to the caller.
            CrashLogger.getInstance().recordException(e);
        }
    }
}
