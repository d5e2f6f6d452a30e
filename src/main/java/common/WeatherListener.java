/*
 * Receives stored weather values: icon code, temperature, wind speed and humidity.
 */
package common;

/** A screen that shows the weather AdBannerHelper fetched. */
public interface WeatherListener {
    void onWeatherUpdate(String iconCode, int temperature, float windSpeed, int humidity);
}
