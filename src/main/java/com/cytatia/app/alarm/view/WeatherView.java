/*
 * Fills a weather panel from values kept in the shared preferences reached through
 * MultiTypeHolder2, and tints its two icons with the theme colour. updateWeather runs once from
 * the constructor and must be called again to show newer values. With no stored temperature the
 * whole view is hidden. The time text views are exposed through getters so that other code can
 * fill them.
 */
package com.cytatia.app.alarm.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.cytatia.app.alarm.clock.pro.R;

import java.util.Locale;

import unnamed.MultiTypeHolder2;
import unnamed.ThemeColors;

public class WeatherView extends ConstraintLayout {
    public final AppCompatTextView textHourMinute, textAmPm;
    public final IconWeatherView weatherIcon;
    public final IconWindView windIcon;
    public final AppCompatTextView windText;
    public final AppCompatTextView temperatureText;
    public final AppCompatTextView humidityText;

    public WeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attaching during inflation makes the layout's views children of this view, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.layout_weather_view, this, true);

        textHourMinute = findViewById(R.id.text_hour_minute);
        textAmPm = findViewById(R.id.text_am);
        weatherIcon = findViewById(R.id.icon_weather);
        windIcon = findViewById(R.id.icon_wind);
        windText = findViewById(R.id.text_wind);
        temperatureText = findViewById(R.id.text_temperature);
        humidityText = findViewById(R.id.text_humidity);

        final int colorOnSurface = ThemeColors.getColorOnSurface(context);

        weatherIcon.setColorFilter(colorOnSurface);
        windIcon.setColorFilter(colorOnSurface);

        updateWeather();
    }

    public AppCompatTextView getTextAMPM() {
        return textAmPm;
    }

    public AppCompatTextView getTextHourMinute() {
        return textHourMinute;
    }

    public final void updateWeather() {
        final MultiTypeHolder2 preferences = MultiTypeHolder2.getInstance(getContext());
        final SharedPreferences sharedPreferences = (SharedPreferences) preferences.secondary;

        // -1000 marks a missing temperature; returning early leaves the other fields as they were.
        if (sharedPreferences.getInt("temperature", -1000) == -1000) {
            setVisibility(GONE);
            return;
        }

        setVisibility(VISIBLE);

        String weatherIc = sharedPreferences.getString("weather_ic", "0");
        weatherIcon.setImageWeather(weatherIc);

        float windSpeed;
        int windUnit = -1;

        windSpeed = sharedPreferences.getFloat("float_wind", -1f);
        windIcon.setWind(windSpeed);

        // The flag defaults to true, so Celsius is shown unless it is stored as false; a
        // temperature of 23 then reads "23 °C".
        String unitTemp = sharedPreferences.getBoolean("doc_dof", true) ? "°C" : "°F";
        int temperature = preferences.getTemperature();
        final String temperatureStr = String.format(Locale.getDefault(), "%01d " + unitTemp, temperature);
        this.temperatureText.setText(temperatureStr);

        // Maps the stored unit setting: 2 shows M/s, 3 shows mph, and any other value shows Km/h.
        switch (preferences.getWindUnit()) {
            case 2:
                windUnit = 2;
                break;
            case 3:
                windUnit = 1;
                break;
        }

        final String windUnitStr;
        switch (windUnit) {
            case 1:
                windUnitStr = "mph";
                break;
            case 2:
                windUnitStr = "M/s";
                break;
            default:
                windUnitStr = "Km/h";
                break;
        }

        // The speed comes from preferences.getWindSpeed, not from the float_wind value that drives
        // the icon.
        String newWindStr = String.format(Locale.getDefault(), "%01d " + windUnitStr, preferences.getWindSpeed());
        windText.setText(newWindStr);

        // A missing humidity shows as "-1 %".
        String hum = String.format(Locale.getDefault(), "%01d", sharedPreferences.getInt("id_humidity", -1)) + " %";
        humidityText.setText(hum);

    }
}
