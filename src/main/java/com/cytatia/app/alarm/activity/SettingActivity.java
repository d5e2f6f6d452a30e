/*
 * Builds a settings screen from values kept in the SharedPreferences held by MultiTypeHolder2,
 * wiring rows to listener objects that each receive this activity and an integer code. It can also
 * capture the device location. startLocationUpdates checks permission, network and provider state,
 * shows a MessageDialog when one is missing, and otherwise registers this activity for location
 * updates. onLocationChanged stores the coordinates and starts weather fetches through
 * WeatherOverlay and a background WeatherFetchTask. locationManager and locationRequesting are
 * shared state that onLocationChanged and onStop both clear. onResume compares the theme color
 * captured in onCreate with the stored one and recreates the screen when it differs.
 */
package com.cytatia.app.alarm.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.cytatia.app.alarm.clock.pro.R;

import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.ActivityBackCallback;
import unnamed.AlarmLabelUtils;
import unnamed.CheckedChangeListener;
import unnamed.DateFormatClickListener;
import unnamed.DialogButtonListener;
import unnamed.Dismissible;
import unnamed.MessageDialog;
import unnamed.MultiTypeHolder2;
import unnamed.ProLineClickListener;
import unnamed.SettingClickListener;
import unnamed.SettingResultCallback;
import unnamed.ThemeColors;
import unnamed.WeatherFetchTask;
import unnamed.WeatherOverlay;

/**
 * Implements Dismissible so helpers can call dismiss when their work ends, and LocationListener so
 * it can be passed straight to requestLocationUpdates.
 */
public class SettingActivity extends MyActivity implements Dismissible, LocationListener {
    public static final int UNSET = 0;
    public AppCompatTextView textViewWindSetting;
    public WeatherOverlay weatherHelper;
    /**
     * Set to true by dismiss and carried across recreation through the key_changed_setting entry
     * written in onSaveInstanceState.
     */
    public boolean settingChanged = false;
    /**
     * Captured at the end of onCreate and compared in onResume to detect a theme change made while
     * this screen was in the background.
     */
    public int savedThemeColor;
    public boolean networkEnabled = false;
    public boolean gpsEnabled = false;
    /**
     * Stops startLocationUpdates from registering a second set of updates while one request is
     * still outstanding; onLocationChanged and onStop reset it.
     */
    public boolean locationRequesting;
    public AppCompatTextView tvFormatDate;
    /**
     * Non-null only while updates may be registered; both places that remove updates also set it
     * back to null.
     */
    public LocationManager locationManager;
    public SwitchCompat vibrateSwitch;
    public SwitchCompat soundSwitch;
    public SwitchCompat format24hSwitch;
    public AppCompatTextView textViewStartWeekOn;
    public AppCompatTextView locationText;
    public View iconDeleteLocation;
    public AppCompatTextView textViewNhietDo;
    public AppCompatTextView textViewAbout;
    public View mLineMuaPro;
    public ImageView imageViewGPS;
    /**
     * Both launchers are field initializers, so they are registered before the activity starts, as
     * the Activity Result API requires; each shares SettingResultCallback but with a different
     * code.
     */
    public final ActivityResultLauncher<Intent> settingsLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new SettingResultCallback(this, 0)
    );
    /**
     * Launched by startLocationUpdates when neither location permission is held; the result goes
     * to SettingResultCallback with code 1.
     */
    public final ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            new SettingResultCallback(this, 1)
    );

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Restores the changed flag after recreation, for example after a rotation or the recreate
        // call in onResume.
        if (savedInstanceState != null) {
            settingChanged = savedInstanceState.getBoolean("key_changed_setting", false);
        }
        iconDeleteLocation = findViewById(R.id.button_delete_location);

        textViewWindSetting = findViewById(R.id.textViewWindSetting);
        tvFormatDate = findViewById(R.id.textViewFormatNgayThangNam);
        textViewStartWeekOn = findViewById(R.id.textViewStartWeekOn);
        mLineMuaPro = findViewById(R.id.lineMuaAlarmPro);
        format24hSwitch = findViewById(R.id.switch24hSetting);
        locationText = findViewById(R.id.textViewLocation);
        AppCompatRadioButton celsiusButton = findViewById(R.id.radioDoCST);
        AppCompatRadioButton fahrenheitButton = findViewById(R.id.radioDoFST);
        imageViewGPS = findViewById(R.id.imageViewGPS);
        textViewNhietDo = findViewById(R.id.textViewNhietDoSetting);
        vibrateSwitch = findViewById(R.id.switchVibate);
        soundSwitch = findViewById(R.id.switchSoundButton);
        textViewAbout = findViewById(R.id.textViewAbout);
        Toolbar toolBar = findViewById(R.id.toolBar);
        setSupportActionBar(toolBar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.setting));
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(AlarmLabelUtils.getNavigationIcon(this));
        }
        // Each row gets its own SettingClickListener that carries this activity and a different
        // integer code.
        toolBar.setNavigationOnClickListener(new SettingClickListener(this, 0));
        iconDeleteLocation.setOnClickListener(
                new SettingClickListener(this, 6));
        findViewById(R.id.item_themes).setOnClickListener(
                new SettingClickListener(this, 7));
        // The Celsius and Fahrenheit buttons share CheckedChangeListener, told apart by codes 0
        // and 1.
        celsiusButton.setOnCheckedChangeListener(new CheckedChangeListener(this, 0));
        fahrenheitButton.setOnCheckedChangeListener(new CheckedChangeListener(this, 1));
        findViewById(R.id.lineNhietDo).setOnClickListener(
                new SettingClickListener(this, 8));
        findViewById(R.id.item_vibrator).setOnClickListener(
                new SettingClickListener(this, 9));

        findViewById(R.id.item_button_sound).setOnClickListener(
                new SettingClickListener(this, 1));
        findViewById(R.id.item_24_hour).setOnClickListener(new SettingClickListener(this, 2));
        mLineMuaPro.setOnClickListener(new ProLineClickListener());
        findViewById(R.id.item_privacy).setOnClickListener(new SettingClickListener(this, 3));
        MultiTypeHolder2 holder2 = MultiTypeHolder2.getInstance(this);
        SharedPreferences preferences = (SharedPreferences) holder2.secondary;
        // Vibrate and sound default to on when the keys were never written.
        vibrateSwitch.setChecked(preferences.getBoolean("vibrate", true));
        soundSwitch.setChecked(preferences.getBoolean("sound", true));
        format24hSwitch.setChecked(holder2.is24HourFormat());
        // doc_dof true, which is also the default, selects Celsius; updateTemperatureText reads
        // the same flag.
        if (preferences.getBoolean("doc_dof", true)) {
            celsiusButton.setChecked(true);
        } else {
            fahrenheitButton.setChecked(true);
        }
        // Code 2 shows M/s, code 3 shows mph, and any other value, including unset, shows Km/h.
        int windUnitCode = holder2.getWindUnit();
        String windUnit = "Km/h";
        if (windUnitCode == 2) {
            windUnit = "M/s";
        } else if (windUnitCode == 3) {
            windUnit = "mph";
        }
        textViewWindSetting.setText(windUnit);
        findViewById(R.id.item_unit_wind).setOnClickListener(
                new SettingClickListener(this, 4));
        textViewStartWeekOn.setText(getWeekDayName(holder2.getFirstDayOfWeek()));
        findViewById(R.id.lineStartWeekOn).setOnClickListener(
                new SettingClickListener(this, 5));
        View itemDeveloper = findViewById(R.id.item_app_developer);
        updateCityText();
        Calendar calendar = Calendar.getInstance();
        int date = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, hence the +1. For day 5 and MONTH 2, month is 3: "ko"
        // gives year/3/5, "usa" gives 3/5/year, and any other value gives 5/3/year, with no zero
        // padding.
        int month = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR);
        String dateFormat = MultiTypeHolder2.getInstance(this).getDateFormat();
        String txt;
        if (dateFormat.equals("ko")) {
            // The leading U+200E left-to-right mark keeps the slash-separated parts in order when
            // the layout is right-to-left.
            txt = "\u200e" + year + "/" + month + "/" + date;
        } else if (dateFormat.equals("usa")) {
            txt = "\u200e" + month + "/" + date + "/" + year;
        } else {
            txt = "\u200e" + date + "/" + month + "/" + year;
        }
        tvFormatDate.setText(txt);
        // The listener receives the same day, month and year used for the preview text above.
        findViewById(R.id.lineFormatNgayThangNam)
                .setOnClickListener(
                        new DateFormatClickListener(this, date, month, year));
        updateDeleteLocationVisibility();
        itemDeveloper.setVisibility(View.GONE);
        boolean okQC = preferences.getBoolean("ok_qc", false);
        // 8 is View.GONE, so the purchase row is hidden here.
        mLineMuaPro.setVisibility(8);
        weatherHelper = new WeatherOverlay(this, this);
        String aboutText = getString(R.string.app_name);
        // An ok_qc flag of true appends " Premium" to the app name.
        if (((SharedPreferences) MultiTypeHolder2.getInstance(this).secondary).getBoolean("ok_qc", false)) {
            aboutText += " Premium";
        }
        String versionName = "";
        // If the package lookup fails, versionName stays empty and the text ends with "Version ".
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        aboutText += "    " + "Version " + versionName;
        textViewAbout.setText(aboutText);
        getOnBackPressedDispatcher().addCallback(this,
                new ActivityBackCallback(this, 5));
        // Read after the UI is built, so onResume compares against the theme that was in effect
        // when this layout was inflated.
        savedThemeColor = holder2.getThemeColor();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Releases the weather helper built in onCreate.
        if (weatherHelper != null)
            weatherHelper.release();
    }

    /**
     * get current location
     */
    public final void startLocationUpdates() {
        // Permission is requested only when both fine and coarse access are denied; holding either
        // one lets the method continue. The request itself asks only for fine access.
        if (AlarmLabelUtils.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && AlarmLabelUtils.checkPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION);
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service or no active network, the method shows the internet dialog
        // (listener code 1) and returns without touching location.
        if (cm == null || (cm.getActiveNetwork()) == null) {
            MessageDialog dialog = new MessageDialog(this);
            dialog.iconResource = R.drawable.ic_bang_internet;
            dialog.bodyText = getString(R.string.internet_connection);
            String cancel = getString(R.string.cancel);
            dialog.leftButtonIcon = R.drawable.ic_cancel_set_alarm;
            dialog.leftButtonText = cancel;
            String setting = getString(R.string.setting);
            dialog.rightButtonIcon = R.drawable.ic_setting_stype;
            dialog.rightButtonText = setting;
            dialog.listener = new DialogButtonListener(this, 1);
            dialog.show();
            return;
        }
        // An outstanding request is left alone rather than registered twice.
        if (locationRequesting) {
            return;
        }
        // The location service is fetched from the application context.
        locationManager = (LocationManager) getApplicationContext()
                .getSystemService(LOCATION_SERVICE);
        if (locationManager != null) {
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
        if (locationManager != null) {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        // With both providers off, the method shows the GPS dialog (listener code 0) and requests
        // nothing.
        if (!gpsEnabled && !networkEnabled) {
            MessageDialog dialog = new MessageDialog(this);
            dialog.iconResource = R.drawable.ic_bang_gps;
            dialog.bodyText = getString(R.string.turn_on_gps);
            String cancel = getString(R.string.cancel);
            dialog.leftButtonIcon = R.drawable.ic_cancel_set_alarm;
            dialog.leftButtonText = cancel;
            String setting = getString(R.string.setting);
            dialog.rightButtonIcon = R.drawable.ic_setting_stype;
            dialog.rightButtonText = setting;
            dialog.listener = new DialogButtonListener(this, 0);
            dialog.show();
            return;
        }
        // "..." stays in the temperature text until updateTemperatureText rewrites it, via dismiss
        // or onStart.
        textViewNhietDo.setText("...");
        if (networkEnabled && null != locationManager) {
            // Both providers can be registered at once, with a 5000 ms minimum interval and 0 m
            // minimum distance. The first fix from either one ends all updates, because
            // onLocationChanged calls removeUpdates(this).
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                    500 * 10, 0f, this);
            locationRequesting = true;
        }
        if (gpsEnabled && null != locationManager) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500 * 10,
                    0f, this);
            locationRequesting = true;
        }
        // The spinning GPS icon runs until dismiss or onStop clears it.
        Animation animation = AnimationUtils.loadAnimation(SettingActivity.this,
                R.anim.animation_gps);
        imageViewGPS.startAnimation(animation);
    }

    /**
     * get week day name
     */
    public final String getWeekDayName(int firstDayOfWeek) {
        // Codes 1 to 4 map to Monday, Sunday, Friday and Saturday; any other value yields an empty
        // string.
        String dayName = "";
        switch (firstDayOfWeek) {
            case 1:
                dayName = getString(R.string.monday);
                break;
            case 2:
                dayName = getString(R.string.sunday);
                break;
            case 3:
                dayName = getString(R.string.friday);
                break;
            case 4:
                dayName = getString(R.string.saturday);
                break;
            default:
                break;
        }
        return dayName;
    }

    /**
     * update delete location button
     */
    public final void updateDeleteLocationVisibility() {
        MultiTypeHolder2 holder = MultiTypeHolder2.getInstance(this);
        float latitude = ((SharedPreferences) holder.secondary).getFloat("latitude",
                0);
        float longitude = ((SharedPreferences) holder.secondary).getFloat("longitude",
                0);
        // The icon shows only when both stored coordinates are non-zero. Unset keys read as 0, and
        // a stored latitude or longitude of exactly 0 also hides it.
        if (latitude != 0 && longitude != 0) {
            iconDeleteLocation.setVisibility(View.VISIBLE);
        } else {
            iconDeleteLocation.setVisibility(View.GONE);
        }
    }

    /**
     * Update temperature
     */
    public final void updateTemperatureText() {
        MultiTypeHolder2 holder = MultiTypeHolder2.getInstance(this);
        int nhietdo = holder.getTemperature();
        String reading;
        // Values at or below -1000 print as "--". For example, -1000 shows "--°C", and 23 with
        // doc_dof false shows "23°F".
        if (nhietdo <= -1000) {
            reading = "--";
        } else {
            reading = nhietdo + "";
        }
        boolean isCelsius = ((SharedPreferences) holder.secondary).getBoolean("doc_dof",
                true);
        // Only the unit label follows the flag; the stored number is shown as is, with no
        // conversion here.
        String tempUnit = isCelsius ? "\u00B0" + "C" : "\u00B0" + "F";
        textViewNhietDo.setText(reading + tempUnit);
    }

    /**
     * update city text
     */
    public final void updateCityText() {
        String cityName =
                ((SharedPreferences) MultiTypeHolder2.getInstance(this).secondary).getString("city",
                        "");
        // An unset city shows as empty. setSelected(true) is what lets a marquee-ellipsized
        // TextView scroll.
        locationText.setText(cityName);
        locationText.setSelected(true);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Refreshes the temperature on every start, so values written while the screen was hidden
        // appear.
        updateTemperatureText();
    }

    @Override
    public final void dismiss() {
        // Called when a helper finishes: it marks settings as changed, refreshes the temperature
        // in place of the "..." placeholder, and stops the GPS animation.
        settingChanged = true;
        updateTemperatureText();
        imageViewGPS.clearAnimation();
    }

    @Override
    public final void onSaveInstanceState(@NonNull Bundle outState) {
        // Written before super so the bundle already holds the flag when the framework saves it.
        outState.putBoolean("key_changed_setting", settingChanged);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onLocationChanged(Location location) {
        if (locationManager != null) {
            // Updates are removed first so only one fix is handled, and clearing
            // locationRequesting allows a later request.
            locationManager.removeUpdates(this);
            locationManager = null;
        }
        locationRequesting = false;
        double lat = location.getLatitude();
        double lng = location.getLongitude();
        SharedPreferences.Editor editor =
                ((SharedPreferences) MultiTypeHolder2.getInstance(this).secondary).edit();
        // Coordinates are stored as floats, so the doubles lose precision.
        editor.putFloat("latitude", (float) lat);
        editor.putFloat("longitude", (float) lng);
        editor.apply();
        if (weatherHelper != null) {
            // The overlay fetches only if the static lastFetch time is already past; otherwise its
            // view is dismissed directly, which still ends the waiting state.
            if (WeatherOverlay.lastFetch < System.currentTimeMillis()) {
                weatherHelper.fetchWeatherAt(lat, lng);
            } else {
                ((Dismissible) weatherHelper.view).dismiss();
            }
        }
        // The WeatherFetchTask runs on a fresh pool; shutdown accepts no new tasks but lets this
        // one finish.
        ExecutorService executor = Executors.newCachedThreadPool();
        executor.execute(new WeatherFetchTask(this, lat, lng));
        executor.shutdown();
    }

    /**
     * Status and provider-change callbacks are left empty; only a fix ends a request.
     */
    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public final void onProviderEnabled(@NonNull String provider) {

    }

    @Override
    public final void onProviderDisabled(@NonNull String provider) {

    }

    @Override
    public final void onStop() {
        super.onStop();
        // Pending updates are cancelled when the screen stops, so no fix arrives while it is
        // hidden; a new request must be started again after return.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager = null;
        }
        locationRequesting = false;
        imageViewGPS.clearAnimation();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The four ThemeColors caches are cleared before recreate so the rebuilt screen resolves
        // the new theme's colors instead of the cached ones.
        if (savedThemeColor != MultiTypeHolder2.getInstance(this).getThemeColor()) {
            ThemeColors.cachedCard = null;
            ThemeColors.cachedAccent = null;
            ThemeColors.cachedBackground = null;
            ThemeColors.cachedText = null;
            recreate();
        }
    }
}
