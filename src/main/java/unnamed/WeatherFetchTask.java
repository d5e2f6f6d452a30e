/*
 * Looks up the place for one coordinate pair on a worker thread and posts the resulting text to
 * the main thread as TaskRunnable kind 20. A geocoder failure or no match still posts, with none
 * of the place parts filled in.
 */
package unnamed;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.cytatia.app.alarm.activity.SettingActivity;

import java.util.List;
import java.util.Locale;

/**
 * Finds the place name of a location fix off the main thread ("locality, admin area, country",
 * missing parts left out) and hands it to the settings screen, which stores it as "city".
 */
public final class WeatherFetchTask implements Runnable {
    public final SettingActivity activity;
    public final double latitude;
    public final double longitude;

    public WeatherFetchTask(SettingActivity activity, double latitude, double longitude) {
        this.activity = activity;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public final void run() {
        List<Address> addresses = null;
        try {
            // Asks for at most one result. A thrown error is printed and leaves addresses null.
            addresses = new Geocoder(activity, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Checked after the lookup, which can take a while, so a screen closed in the meantime
        // gets nothing posted.
        if (activity.isDestroyed()) {
            return;
        }
        String city = "";
        if (addresses != null && !addresses.isEmpty()) {
            Address address = addresses.get(0);
            // Each part brings its own ", " before the next one. Locality Paris, admin area
            // Île-de-France and country France give "Paris, Île-de-France, France".
            if (address.getLocality() != null) city = address.getLocality() + ", ";
            if (address.getAdminArea() != null) city += address.getAdminArea() + ", ";
            if (address.getCountryName() != null) city += address.getCountryName();
        }
        new Handler(Looper.getMainLooper()).post(new TaskRunnable(20, activity, city));
    }
}
