/*
 * Fetches current weather through one Volley request queue, first finding coordinates from stored
 * preferences or from an IP geolocation lookup. The constructor builds and starts the queue and
 * keeps it in paint. requestWeatherUpdate acts only once the stored update time has passed. It
 * either calls fetchWeatherAt with the saved coordinates or sends the location request held in
 * icon, whose response goes to a mode-1 ResponseCallback. fetchWeatherAt keeps its request in
 * point and answers through mode 0. Request methods must not be called after release, because
 * paint is then null.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.cytatia.app.alarm.clock.pro.R;

import org.json.JSONObject;

import java.io.File;

public final class WeatherOverlay {
    /**
     * Always set to 5 by the constructor.
     */
    public final int type;
    /**
     * The Context given to the constructor, cast back to reach preferences, resources and
     * ContextChecks.
     */
    public final Object host;
    public final Object view;
    /**
     * The started RequestQueue; release sets it to null.
     */
    public Object paint;
    /**
     * Pending weather request, kept so that a new fetch or release can cancel it.
     */
    public Object point;
    /**
     * Pending IP-location request, replaced and cancelled in the same way as point.
     */
    public Object icon;
    public static long lastFetch;

    public WeatherOverlay(Context context, Dismissible controller) {
        this.type = 5;
        this.host = context;
        this.view = controller;
        // The one place the request queue is built: Volley's disk cache under cacheDir/volley,
        // the HttpURLConnection network and started dispatchers. Every request of this role goes
        // through it; requestWeatherUpdate, fetchWeatherAt and release cast paint back.
        // The setting alarm.weather.server (e.g. http://127.0.0.1:8089, stubs/server/WeatherStubServer)
        // sends both services' requests to that server; without it the URLs stay as built.
        String server = System.getProperty("alarm.weather.server");
        RequestQueue queue = new RequestQueue(
                new DiskBasedCache(new File(context.getCacheDir(), "volley")),
                new BasicNetwork(server == null ? new HurlStack()
                        : new HurlStack(url -> url.replaceFirst("^https://[^/]*", server))));
        queue.start();
        this.paint = queue;

    }

    public void requestWeatherUpdate() {
        Context context = (Context) host;
        MultiTypeHolder2 prefs = MultiTypeHolder2.getInstance(context);
        // Missing coordinates default to 0.0f, so a never-stored location reads as the pair (0,
        // 0).
        float latitude = ((SharedPreferences) prefs.secondary).getFloat(
                "latitude", 0.0f);
        float longitude = ((SharedPreferences) prefs.secondary).getFloat("longitude", 0.0f);
        long nextUpdate = ((SharedPreferences) prefs.secondary).getLong(
                "time_update_weather", 0L);
        // time_update_weather holds the time after which a refresh is due; a missing key reads as
        // 0, so the first call always refreshes.
        if (nextUpdate < System.currentTimeMillis()) {
            // Only the exact pair (0, 0) counts as unknown, so a point lying on one zero axis
            // still goes straight to the weather fetch.
            if (latitude != 0.0f || longitude != 0.0f) {
                fetchWeatherAt(latitude, longitude);
                return;
            }

            // Cancelling the previous lookup first keeps at most one location request in flight.
            Request locationRequest = (Request) icon;
            if (locationRequest != null) {
                locationRequest.cancel();

                icon = null;
            }

            StringBuilder urlBuilder = new StringBuilder("https://");
            if (ContextChecks.isValid(context)) {
                urlBuilder.append("pro.ip-api.com");
            }
            String url = urlBuilder.append(
                    "/json/?fields=lat," +
                            "lon,city&key=").toString();
            StringBuilder keyBuilder = (new StringBuilder()).append(
                            "ExWTqtkcysEbONUbU");
            if (ContextChecks.isValid(context)) {
                // The digits appended here come from the integer resource times 5 minus 398, so
                // changing that resource changes the key text.
                keyBuilder.append(Integer.parseInt(context.getString(R.string.max_time_count_timer)) * 5 - 398);
            }

            // TextCodec.decode turns the assembled builder into the text placed after key=.
            url = url.concat(TextCodec.decode(keyBuilder.append("Y")));

            // Success goes to ResponseCallback mode 1 and failure to ErrorCallback 8; storing the
            // request in icon lets the next call or release cancel it.
            locationRequest = new JsonObjectRequest(
                    url,
                    new ResponseCallback(this, 1), new ErrorCallback(8));
            icon = locationRequest;
            ((RequestQueue) paint).add(locationRequest);
        }
    }

    /**
     * Builds the current-weather URL for the given coordinates in metric units and sends it,
     * replacing any weather request still pending.
     */
    public void fetchWeatherAt(double latitude, double longitude) {
        Context context = (Context) host;
        StringBuilder keyBuilder = new StringBuilder();
        keyBuilder.append("=UGOiVTYhZGMzITO0EWYxEWM4MGZ0cTM");
        if (ContextChecks.isValid(context)) {
            // Integer arithmetic: the resource value times 10 is divided by 120 and the fraction
            // is dropped before the digits are appended.
            keyBuilder.append(Integer.parseInt(context.getString(R.string.min_time_count_timer)) * 10 / 120);
        }

        String key = TextCodec.decode(keyBuilder.append(
                "kTNiZjZxATM"));
        StringBuilder urlBuilder = new StringBuilder();
        StringBuilder baseBuilder = new StringBuilder("https://");
        if (ContextChecks.isValid(context)) {
            baseBuilder.append("api.openweathermap.org");
        }
        // append(double) writes the coordinates in Java's default decimal form, for example 52.5
        // and 13.4.
        String url = urlBuilder.append(
                baseBuilder.append("/data/2.5/weather?lat=").toString()).append(
                latitude).append("&lon=").append(longitude).append("&cnt=10&units=metric" +
                "&appid=").append(key).toString();

        // Only one weather request is kept: the previous one is cancelled before the new one
        // replaces it.
        Request weatherRequest = (Request) point;
        if (weatherRequest != null) {
            weatherRequest.cancel();
            point = null;
        }

        // Success goes to ResponseCallback mode 0 and failure to ErrorCallback 7.
        weatherRequest = new JsonObjectRequest(
                url, new ResponseCallback(this, 0), new ErrorCallback(7));
        point = weatherRequest;
        ((RequestQueue) paint).add(weatherRequest);
    }

    /**
     * Stops the queue's threads, drops the queue reference and cancels both pending requests with
     * their listeners cleared, so no response callback reaches this object afterwards.
     */
    public void release() {
        RequestQueue queue = (RequestQueue) this.paint;
        if (queue != null) {
            // cancelAll(this) cancels only requests tagged with this object; the two held requests
            // are also cancelled by reference below.
            queue.cancelAll(this);
            queue.stop();

            this.paint = null;
        }

        Request weatherRequest = (Request) this.point;
        if (weatherRequest != null) {
            weatherRequest.cancel();

            this.point = null;
        }

        Request locationRequest = (Request) this.icon;
        if (locationRequest != null) {
            locationRequest.cancel();

            this.icon = null;
        }
    }

    /**
     * Reports a response whose cod field is "429" to the crash logger together with its message.
     * The exception is thrown and caught here, so it is recorded and does not reach the caller. A
     * null response or a missing message field is recorded through the same catch.
     */
    public static void checkRateLimit(JSONObject response) {
        try {
            if (response.has("cod") && "429"
                    .equals(response.getString("cod"))) {

                final String errorMsg = response.getString("message");

                throw new RuntimeException("429 : " + errorMsg);
            }
        } catch (Exception exception) {
            CrashLogger.getInstance().recordException(exception);
        }
    }

}
