/*
 * Maps a weather icon code string to a drawable, choosing between two drawable sets by a style
 * read once from XML. A style of 2 selects the drawables with the _big suffix, and any other value
 * selects the plain ones. Both switches cover the same codes, so adding a code means adding it to
 * both.
 */
package com.cytatia.app.alarm.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.cytatia.app.alarm.clock.pro.R;


public class IconWeatherView extends AppCompatImageView {

    public final int weatherStyle;

    public IconWeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.IconWeatherView);

        try {
            // Defaults to 2 when the attribute is absent; being final, the chosen set stays fixed
            // for the view's lifetime.
            this.weatherStyle = a.getInt(R.styleable.IconWeatherView_weatherStyle,
                    2);
        } finally {
            a.recycle();
        }
    }

    /**
     * icon must not be null, because a switch on a null String throws NullPointerException; codes
     * are matched exactly, including case.
     */
    public void setImageWeather(final String icon) {
        int resource;
        if (this.weatherStyle == 2) {
            // Codes 09, 04, 11, 13 and 50 share one drawable for the d and n suffixes, while 01,
            // 02 and 10 have a separate drawable for each; a code such as 03d, or any other
            // unlisted code, falls to the default.
            switch (icon) {
                case "09d":
                case "09n":
                    resource = R.drawable.weather_mua_lon_big;
                    break;
                case "01d":
                    resource = R.drawable.weather_troi_nang_big;
                    break;
                case "01n":
                    resource = R.drawable.weather_troi_quang_may_sao_big;
                    break;
                case "02d":
                    resource = R.drawable.weather_may_nang_big;
                    break;
                case "02n":
                    resource = R.drawable.weather_may_toi_big;
                    break;
                case "04d":
                case "04n":
                    resource = R.drawable.weather_nhieu_may_big;
                    break;
                case "10d":
                    resource = R.drawable.weather_mua_nang_big;
                    break;
                case "10n":
                    resource = R.drawable.weather_mua_trang_sao_big;
                    break;
                case "11d":
                case "11n":
                    resource = R.drawable.weather_may_dong_big;
                    break;
                case "13d":
                case "13n":
                    resource = R.drawable.weather_tuyet_big;
                    break;
                case "50d":
                case "50n":
                    resource = R.drawable.weather_suong_mu_big;
                    break;
                // Any unmatched code still gets an image here instead of keeping the previous one.
                default:
                    resource = R.drawable.weather_it_may_big;
                    break;
            }
        } else {
            // Same cases as above but with the drawables lacking the _big suffix; keep both
            // switches in step.
            switch (icon) {
                case "09d":
                case "09n":
                    resource = R.drawable.weather_mua_lon;
                    break;
                case "01d":
                    resource = R.drawable.weather_troi_nang;
                    break;
                case "01n":
                    resource = R.drawable.weather_troi_quang_may_sao;
                    break;
                case "02d":
                    resource = R.drawable.weather_may_nang;
                    break;
                case "02n":
                    resource = R.drawable.weather_may_toi;
                    break;
                case "04d":
                case "04n":
                    resource = R.drawable.weather_nhieu_may;
                    break;
                case "10d":
                    resource = R.drawable.weather_mua_nang;
                    break;
                case "10n":
                    resource = R.drawable.weather_mua_trang_sao;
                    break;
                case "11d":
                case "11n":
                    resource = R.drawable.weather_may_dong;
                    break;
                case "13d":
                case "13n":
                    resource = R.drawable.weather_tuyet;
                    break;
                case "50d":
                case "50n":
                    resource = R.drawable.weather_suong_mu;
                    break;
                default:
                    resource = R.drawable.weather_it_may;
                    break;
            }
        }
        this.setImageResource(resource);
    }
}
