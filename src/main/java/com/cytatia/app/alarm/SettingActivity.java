/*
 * Settings screen for the alarm app that loads saved preferences into switches, radio buttons and
 * labels, and writes each change back to PreferenceStore under the same key it was read from.
 * onCreate needs initView before initData and the label-drawing methods, because those use the
 * found views and the loaded fields. Tapping the temperature row starts a location flow:
 * permission check, network check, provider check, then location updates. The first fix stops
 * listening, stores the coordinates, resolves a city name on a background thread and either asks
 * the weather helper to refresh or redraws the cached temperature. Weather results come back
 * through onWeatherUpdate, which sets the shared temperature field and stamps the fetch time used
 * by the five-minute check.
 */
package com.cytatia.app.alarm;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.cytatia.app.alarm.clock.pro.R;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import common.AdBannerHelper;
import com.alarmclock.app.common.RingtoneUtils;
import app.shared.data.prefs.PreferenceStore;
import z5.ProChecker;
import common.WeatherListener;

/**
 * The activity is its own LocationListener for both providers, so the single removeUpdates(this)
 * in stopUsingGPS cancels every request it made.
 */
public class SettingActivity extends AppCompatActivity implements LocationListener, WeatherListener {
    public RelativeLayout mLineWindSetting, mLineSoundSetting, mLineVibrateSetting, mLineStartWeekOn, mLine24hSetting, mLineFormatNgayThangNam;
    public SwitchCompat mSwitchVibrate, mSwitchSoundButton, mSwitch24h;
    public RadioButton mRadioDoC, mRadioDoF;
    public LocationManager locationManager;
    public boolean isGPSEnabled = false;
    public boolean isNetworkEnabled = false;

    /**
     * Values of 90 or more make initTemp show dashes instead of a number, so the default of 100
     * means no reading is known yet.
     */
    public int temperature = 100;
    public String city;
    public TextView mTextViewThanhPho, mTextViewNhietDoSetting,  mTextViewFormatNgayThangNam, mTextViewWindSetting;
    public ImageView mImageViewGPS;
    public boolean isCelsius;  // doC neu true
    public boolean is24hFormat, soundEnabled, vibrateEnabled;
    /**
     * 0 follows the km_wind string resource, 1 is Km/h, 2 is M/s and 3 is mph; the value is stored
     * under "don_vi_wind".
     */
    public int windUnitIndex = 0;
    public AdBannerHelper weatherHelper;
    /**
     * True while location updates are registered, so repeated taps on the temperature row do not
     * register again; stopUsingGPS clears it.
     */
    public boolean isTicking;
    /**
     * Used for the location and internet settings screens; on return the whole location flow runs
     * again from its first check, so any change the user made there is picked up.
     */
    public final ActivityResultLauncher<Intent> openSettingResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), activityResult -> {
        getLastKnownLocation();
    });

    /**
     * The callback checks hasLocationPermission itself instead of using isGranted, so a grant of
     * either fine or coarse location lets the flow continue.
     */
    public final ActivityResultLauncher<String> requestLocationPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
        if (hasLocationPermission())
            getLastKnownLocation();
        else showPermissionDialog();
    });
    public LinearLayout mLineMuaAlarmPro, mLineInterface, mLineAboutUs;
    public TextView mTextViewStartWeekOn, mTextViewAbout;
    /**
     * 0 follows the ngay_dau_tuan string resource, 1 is Monday, 2 Sunday, 3 Friday and 4 Saturday,
     * matching the values written by the popup menu.
     */
    public int startWeek = 0;
    /**
     * Date order code: "ko" is year/month/day, "usa" is month/day/year, and any other value is
     * day/month/year.
     */
    public String timeFormat ="en";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_b);

        // initView must come first because every later step writes into the views it finds, and
        // initData must come before the setChecked calls that read its fields.
        initView();
        initData();
        initToolBar();

        mSwitchVibrate.setChecked(vibrateEnabled);
        mSwitchSoundButton.setChecked(soundEnabled);
        mSwitch24h.setChecked(is24hFormat);

        // The radio buttons are checked before initListener attaches their listeners, so setting
        // the stored state does not write the preference again.
        if (isCelsius)
            mRadioDoC.setChecked(true);
        else mRadioDoF.setChecked(true);

        initTemp();

        showCity();

        initStartWeekOn();

        showTimeFormat();

        initWindSetting();

        if (!ProChecker.isProUser(this))
            mLineMuaAlarmPro.setVisibility(View.GONE);

        // Created after the views exist; onDestroy releases it, and onLocationChanged asks it to
        // refresh when the stored weather is stale.
        weatherHelper = new AdBannerHelper(this);
        initListener();
        showVersion();
        // Back goes through goToMainActivity instead of the default finish, so the main screen is
        // brought forward the same way as from the toolbar arrow.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                goToMainActivity();
            }
        });
    }

    public final void initWindSetting() {
        updateWindUnit();
        mLineWindSetting.setOnClickListener(view -> showPopupMenuWindUnit(view));
    }

    /**
     * With index 0, a km_wind resource of "km" gives "Km/h" and "ms" gives "M/s"; any other
     * resource value keeps the initial "mph". An index outside 0 to 3 shows an empty label.
     */
    public final void updateWindUnit() {
        String windUnit ="mph";
        switch (windUnitIndex){
            case 0:
                if (getString(R.string.km_wind).equals("km"))
                    windUnit ="Km/h";
                else if(getString(R.string.km_wind).equals("ms"))
                    windUnit ="M/s";
                break;
            case 1: windUnit ="Km/h";
                break;
            case 2: windUnit="M/s";
                break;
            case 3: windUnit="mph";
                break;
            default: windUnit="";
                break;
        }
        mTextViewWindSetting.setText(windUnit);
    }

    private void showPopupMenuWindUnit(View view) {
        PopupMenu popupMenuWindUnit = new PopupMenu(SettingActivity.this, mLineWindSetting, Gravity.END);
        popupMenuWindUnit.getMenuInflater().inflate(R.menu.popup_menu_km_wind, popupMenuWindUnit.getMenu());
        // An item other than the three known ids leaves the index as it was, but the label is
        // still redrawn and the value saved again.
        popupMenuWindUnit.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.km_h) {
                windUnitIndex = 1;
            } else if (item.getItemId() == R.id.m_s) {
                windUnitIndex = 2;
            } else if (item.getItemId() == R.id.mph) {
                windUnitIndex = 3;
            }
            updateWindUnit();
            // Saved on every pick so initData restores it the next time the screen opens.
            PreferenceStore.getInstance(SettingActivity.this).putInt("don_vi_wind", windUnitIndex);
            return true;
        });
        popupMenuWindUnit.show();
    }

    public final void initStartWeekOn() {
        updateTxtStartDay();
        mLineStartWeekOn.setOnClickListener(view -> showPopupMenuStartWeek(view));
    }

    /**
     * With 0 the sunday/monday choice follows the ngay_dau_tuan resource, so the locale decides
     * the default; a value outside 0 to 4 leaves the label unchanged.
     */
    public final void updateTxtStartDay() {
        switch (startWeek) {
            case 0:
                if (getResources().getString(R.string.ngay_dau_tuan).equals("true"))
                    mTextViewStartWeekOn.setText(getResources().getString(R.string.sunday));
                else
                    mTextViewStartWeekOn.setText(getResources().getString(R.string.monday));
                break;
            case 1:
                mTextViewStartWeekOn.setText(getResources().getString(R.string.monday));
                break;
            case 2:
                mTextViewStartWeekOn.setText(getResources().getString(R.string.sunday));
                break;
            case 3: mTextViewStartWeekOn.setText(getResources().getString(R.string.friday));
            break;
            case 4: mTextViewStartWeekOn.setText(getResources().getString(R.string.saturday));
            break;
        }
    }

    private void showPopupMenuStartWeek(View view) {
        PopupMenu popupMenuStartWeekOn = new PopupMenu(SettingActivity.this, mLineStartWeekOn, Gravity.END);
        popupMenuStartWeekOn.getMenuInflater().inflate(R.menu.popup_menu_start_day, popupMenuStartWeekOn.getMenu());
        // Each branch sets the field, redraws the label and saves the same number, so the three
        // stay in step; an unknown item changes nothing.
        popupMenuStartWeekOn.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.popUpMenuMonday) {
                startWeek = 1;
                updateTxtStartDay();
                PreferenceStore.getInstance(SettingActivity.this).putInt("ngay_dau_tuan", 1);
            } else if (item.getItemId() == R.id.popUpMenuSunday) {
                startWeek = 2;
                updateTxtStartDay();
                PreferenceStore.getInstance(SettingActivity.this).putInt("ngay_dau_tuan", 2);
            }
            else if (item.getItemId() == R.id.popUpMenuFriday) {
                startWeek = 3;
                updateTxtStartDay();
                PreferenceStore.getInstance(SettingActivity.this).putInt("ngay_dau_tuan", 3);
            }
            else if (item.getItemId() == R.id.popUpMenuSaturday) {
                startWeek = 4;
                updateTxtStartDay();
                PreferenceStore.getInstance(SettingActivity.this).putInt("ngay_dau_tuan", 4);
            }
            return true;
        });
        popupMenuStartWeekOn.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before onCreate reached the line that
        // creates the helper.
        if (weatherHelper !=null)
            weatherHelper.destroy();
    }

    public final void showVersion() {
        // If the package lookup fails, the label ends with "Version " and no number.
        String version = this.getString(R.string.app_name) + "    Version ";
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            version += info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mTextViewAbout.setText(version);
    }

    public final void goToMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // SINGLE_TOP with CLEAR_TOP reuses a MainActivity already in the task and removes what is
        // above it instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Example: 20 in Celsius shows "20°C"; in Fahrenheit 20 × 1.8 + 32 = 68 shows "68°F". The int
     * cast truncates, so 21 gives 69.8 and shows "69°F".
     */
    public final void initTemp() {
        if (temperature < 90) {
            if (isCelsius)
                mTextViewNhietDoSetting.setText(temperature + "°C");
            else
                mTextViewNhietDoSetting.setText((int) (temperature * 1.8 + 32) + "°F");
        }else if (isCelsius)
            mTextViewNhietDoSetting.setText("--°C");
        else mTextViewNhietDoSetting.setText("--°F");

    }

    private void initToolBar() {
        Toolbar toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        // The title is cleared so the toolbar shows only the back arrow; getSupportActionBar is
        // non-null here because setSupportActionBar was just called.
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(v -> goToMainActivity());
    }

    public final void initData() {
        vibrateEnabled = PreferenceStore.getInstance(this).getBoolean("vibrate", true);
        soundEnabled = PreferenceStore.getInstance(this).getBoolean("sound", true);
        // Until the user toggles it, the default follows the device's own 24-hour setting.
        is24hFormat = PreferenceStore.getInstance(this).getBoolean("24_gio", DateFormat.is24HourFormat(this));

        isCelsius = PreferenceStore.getInstance(this).getBoolean("doc_dof", true);
        windUnitIndex = PreferenceStore.getInstance(this).getInt("don_vi_wind", 0);

        startWeek = PreferenceStore.getInstance(this).getInt("ngay_dau_tuan", 0);
        // The default of 100 lands in the dashes branch of initTemp.
        temperature = PreferenceStore.getInstance(this).getInt("temperature", 100);
        city = PreferenceStore.getInstance(this).getString("city", "");
        // When no format has been saved, the code comes from the get_ngay_thang resource, so the
        // locale picks the starting order.
        timeFormat = PreferenceStore.getInstance(SettingActivity.this).
                getString("format_ngay_thang_nam", getResources().getString(R.string.get_ngay_thang));
    }

    public final void initView() {
        mLineWindSetting = findViewById(R.id.lineWindSetting);
        mTextViewWindSetting = findViewById(R.id.textViewWindSetting);

        mLineInterface = findViewById(R.id.lineInterface);
        mLineSoundSetting = findViewById(R.id.linearLayoutSoundButtonSetting);
        mLineVibrateSetting = findViewById(R.id.lineVibrateSetting);
        mLine24hSetting = findViewById(R.id.line24hSetting);
        mImageViewGPS = findViewById(R.id.imageViewGPS);

        mTextViewFormatNgayThangNam = findViewById(R.id.textViewFormatNgayThangNam);
        mLineFormatNgayThangNam = findViewById(R.id.lineFormatNgayThangNam);

        mTextViewStartWeekOn = findViewById(R.id.textViewStartWeekOn);
        mLineStartWeekOn = findViewById(R.id.lineStartWeekOn);
        mLineMuaAlarmPro = findViewById(R.id.lineMuaAlarmPro);

        mTextViewNhietDoSetting = findViewById(R.id.textViewNhietDoSetting);
        mSwitch24h = findViewById(R.id.switch24hSetting);
        mTextViewThanhPho = findViewById(R.id.textViewThanhPho);
        mLineAboutUs = findViewById(R.id.linePrivacy);
        mRadioDoC = findViewById(R.id.radioDoCST);
        mRadioDoF = findViewById(R.id.radioDoFST);
        mSwitchVibrate = findViewById(R.id.switchVibate);
        mSwitchSoundButton = findViewById(R.id.switchSoundButton);
        mTextViewAbout = findViewById(R.id.textViewAbout);
    }

    public final void showCity() {
        mTextViewThanhPho.setText(city);
        // A TextView set to marquee ellipsizing only scrolls while it is selected, so long city
        // names can scroll.
        mTextViewThanhPho.setSelected(true);
    }

    public final void showTimeFormat() {
        // Day, month and year are read once; Calendar.MONTH counts from 0, so month index 8
        // becomes thang 9. With day 7 the "usa" code shows 9/7 followed by the year.
        Calendar calendar = Calendar.getInstance();
        int ngay = calendar.get(Calendar.DATE);
        int thang = calendar.get(Calendar.MONTH) + 1;
        int nam = calendar.get(Calendar.YEAR);
        String format;
        if (timeFormat.equals("ko")){
            // Each string starts with the Unicode left-to-right mark so the slash-separated
            // numbers keep their order in right-to-left locales.
            format = "\u200e" + nam + "/" + thang + "/" + ngay;
        }else if (timeFormat.equals("usa")){
            format = "\u200e" + thang + "/" + ngay + "/" + nam;
        }else{
            format = "\u200e" + ngay + "/" + thang + "/" + nam;
        }

        mTextViewFormatNgayThangNam.setText(format);
        // The click listener captures the numbers read above, so the menu shows the date from when
        // the screen was built.
        mLineFormatNgayThangNam.setOnClickListener(view -> showPopupMenuDayMonthYear(ngay, thang, nam, view));
    }

    private void showPopupMenuDayMonthYear(int ngay, int thang, int nam, View view) {
        PopupMenu popupMenuTimeFormat = new PopupMenu(SettingActivity.this, mLineFormatNgayThangNam, Gravity.END);
        popupMenuTimeFormat.getMenuInflater().inflate(R.menu.popup_menu_day_month_year, popupMenuTimeFormat.getMenu());
        Menu menuTimeFormat = popupMenuTimeFormat.getMenu();
        // Titles are overwritten by position, so the menu resource's first three items must be in
        // day-first, year-first, month-first order to match the ids handled below.
        menuTimeFormat.getItem(0).setTitle("\u200e" + ngay + "/" + thang + "/" + nam);
        menuTimeFormat.getItem(1).setTitle("\u200e" + nam + "/" + thang + "/" + ngay);
        menuTimeFormat.getItem(2).setTitle("\u200e" + thang + "/" + ngay + "/" + nam);
        popupMenuTimeFormat.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.dd_mm_yyyy) {
               // The stored codes are the same ones showTimeFormat tests. Only the preference and
               // the label change here, not the timeFormat field; the locals named timeFormat in
               // the other branches shadow it.
               PreferenceStore.getInstance(SettingActivity.this).putString("format_ngay_thang_nam", "en");
                mTextViewFormatNgayThangNam.setText("\u200e" + ngay + "/" + thang + "/" + nam);
            } else if (item.getItemId() == R.id.yyyy_mm_dd) {
               PreferenceStore.getInstance(SettingActivity.this).putString("format_ngay_thang_nam", "ko");
                String timeFormat = "\u200e" + nam + "/" + thang + "/" + ngay;
                mTextViewFormatNgayThangNam.setText(timeFormat);
            }
            else if (item.getItemId() == R.id.mm_dd_yyyy) {
                String timeFormat = "\u200e" + thang + "/" + ngay + "/" + nam;
               PreferenceStore.getInstance(SettingActivity.this).putString("format_ngay_thang_nam", "usa");
                mTextViewFormatNgayThangNam.setText(timeFormat);
            }
            return true;
        });
        popupMenuTimeFormat.show();
    }


    public final void initListener() {
        mLineInterface.setOnClickListener(v -> startSettingActivity());
        // Only the checked transition is handled, so the unchecking of the other button in the
        // pair does nothing. Both handlers save the unit and redraw the label with the same
        // formula as initTemp.
        mRadioDoC.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                PreferenceStore.getInstance(this).putBoolean("doc_dof", true);
                isCelsius = true;
                if (temperature < 99)
                    mTextViewNhietDoSetting.setText(temperature + "°C");
                else mTextViewNhietDoSetting.setText("--°C");
            }
        });
        mRadioDoF.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                PreferenceStore.getInstance(this).putBoolean("doc_dof", false);
                isCelsius = false;
                if (temperature < 99)
                    mTextViewNhietDoSetting.setText((int) (temperature * 1.8 + 32.0) + "°F");
                else mTextViewNhietDoSetting.setText("--°F");
            }
        });
        // Tapping the temperature row starts the location and weather refresh.
        findViewById(R.id.lineNhietDo).setOnClickListener(view -> getLastKnownLocation());

        mLineVibrateSetting.setOnClickListener(this::onVibrateButtonClicked);

        mLineSoundSetting.setOnClickListener(this::onSoundButtonClicked);

        mLine24hSetting.setOnClickListener(this::onTimeFormatClicked);

        mLineMuaAlarmPro.setVisibility(View.GONE);

        mLineAboutUs.setOnClickListener(view -> goToPrivacyPolicy());
    }

    public final void goToPrivacyPolicy() {
        String privacyPolicyURl = "http://app-publisher.example/privacypolicy/alarm_pro.html";
        // The catch stops a crash when no app can open the link.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyPolicyURl));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The toggle reads the field, not the switch, and sets the field, the switch and the
     * preference together. Only turning vibration on gives a 300 ms sample buzz.
     */
    private void onVibrateButtonClicked(View v) {
        if (vibrateEnabled) {
            vibrateEnabled = false;
            mSwitchVibrate.setChecked(false);
            PreferenceStore.getInstance(this).putBoolean("vibrate", false);
        } else   {
            vibrateEnabled = true;
            mSwitchVibrate.setChecked(true);
            PreferenceStore.getInstance(this).putBoolean("vibrate", true);
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            if (vibrator != null) {
                // From API 26 the VibrationEffect overload is used; older versions fall back to
                // the duration-only call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE));
                } else
                    vibrator.vibrate(300);
            }
        }
    }

    /**
     * Turning sound on plays a sample; the completion listener releases the player once it has
     * finished.
     */
    private void onSoundButtonClicked(View v) {
        if (soundEnabled) {
            soundEnabled = false;
            mSwitchSoundButton.setChecked(false);
            PreferenceStore.getInstance(this).putBoolean("sound", false);
        } else  {
            soundEnabled = true;
            mSwitchSoundButton.setChecked(true);
            PreferenceStore.getInstance(this).putBoolean("sound", true);
            MediaPlayer mp = MediaPlayer.create(this, R.raw.am_button_alarm);
            mp.setOnCompletionListener(mediaPlayer -> mediaPlayer.release());
            mp.start();
        }
    }

    /**
     * Same toggle pattern as vibration, with no preview.
     */
    private void onTimeFormatClicked(View v) {
        if (is24hFormat) {
            is24hFormat = false;
            mSwitch24h.setChecked(false);
            PreferenceStore.getInstance(this).putBoolean("24_gio", false);
        } else  {
            is24hFormat = true;
            mSwitch24h.setChecked(true);
            PreferenceStore.getInstance(this).putBoolean("24_gio", true);
        }
    }

    public final void startSettingActivity() {
        Intent intent = new Intent(this, MainInterfaceActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }


    /**
     * The checks run in order, and each failing one shows a prompt and returns. The retries come
     * back through the permission and settings launchers, so the checks that already passed are
     * run again.
     */
    public final void getLastKnownLocation() {
        if (!hasLocationPermission()) {
            requestLocationPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION);
            return;
        }
        if (!RingtoneUtils.isNetworkConnected(this)) {
            showDialogEnableInternet();
            return;
        }
        // This check runs after the permission and network checks, so those prompts can still
        // appear while updates are already registered.
        if (isTicking)
            return;

        locationManager = (LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE);
        if (locationManager != null)
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (locationManager != null)
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // Both providers may be registered, each at most every 5000 ms and with no minimum
        // distance. Whichever fix arrives first reaches onLocationChanged, which removes both.
        if (isGPSEnabled || isNetworkEnabled) {
            // Clear the city and show "..." for the temperature while waiting for a fix.
            mTextViewThanhPho.setText("");
            mTextViewNhietDoSetting.setText("...");
            if (isNetworkEnabled) {
                if (locationManager != null) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 0, this);
                    isTicking = true;
                }
            }
            if (isGPSEnabled) {
                if (locationManager != null) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 0, this);
                    isTicking = true;
                }
            }
            Animation anim;
            anim = AnimationUtils.loadAnimation(this, R.anim.animation_gps);
            mImageViewGPS.startAnimation(anim);
        }else showDialogEnableGPS();
    }


    /**
     * Called on the first fix and from onStop. Nulling locationManager makes a second call skip
     * removeUpdates, while isTicking is reset in every case.
     */
    public final void stopUsingGPS() {
        if (locationManager != null) {
            locationManager.removeUpdates(SettingActivity.this);
            mImageViewGPS.clearAnimation();
            locationManager = null;
        }
        isTicking = false;
    }



    public final void requestCityName(double latitude, double longitude) {
        startDetectCity(new double[]{latitude, longitude});
    }


    /**
     * Runs on the UI thread via runOnUiThread; the isDestroyed check covers geocoding that
     * finishes after the screen is gone. An empty name from a failed lookup is still saved.
     */
    private void setTextCityWhenFinish(String cityName){
        if (isDestroyed())
            return;
        if (mTextViewThanhPho != null) {
            mTextViewThanhPho.setText(cityName);
            mTextViewThanhPho.setSelected(true);
        }
        PreferenceStore.getInstance(this).putString("city", cityName);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Stopping first keeps a later fix from the second provider from repeating this work. The
        // coordinates are then saved as floats, which have less precision than the doubles.
        stopUsingGPS();
        double longitude = location.getLongitude();
        double latitude = location.getLatitude();
        PreferenceStore.getInstance(this).putFloat("longitude", (float) longitude);
        PreferenceStore.getInstance(this).putFloat("latitude", (float) latitude);
        mImageViewGPS.clearAnimation();
        requestCityName(latitude, longitude);
        long nowMillis = System.currentTimeMillis();
        long lastAccess = PreferenceStore.getInstance(this).getLong("time_weather_setting_s", 0);
        // Both differences are tested, so a clock moved back by more than five minutes also counts
        // as stale. A fetch 10 minutes ago gives 600000 > 300000 and a refresh; 2 minutes ago
        // redraws the cached value. A missing stamp reads as 0 and always refreshes.
        if (nowMillis - lastAccess > 1000 * 60 * 5 || lastAccess - nowMillis > 1000 * 60 * 5){
            if (weatherHelper !=null)
                weatherHelper.refresh();
        }else{
            initTemp();
        }
    }

    /**
     * Provider status changes are not acted on.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onStop() {
        // Leaving the screen removes the location updates; a later tap on the temperature row
        // registers them again.
        super.onStop();
        stopUsingGPS();
    }

    private void buttonOKGPSOnClick(BottomSheetDialog bottomSheetDialog, View v){
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Opened through openSettingResultLauncher so returning from location settings runs
        // getLastKnownLocation again.
        openSettingResultLauncher.launch(intent);
        bottomSheetDialog.cancel();
    }

    private void buttonOKInternet(BottomSheetDialog bottomSheetDialog, View v){
        Intent intent;
        // From Android Q the connectivity panel opens over the app; older versions open the
        // wireless settings screen.
        if  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            intent = new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
        }else  {
            intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        }
        openSettingResultLauncher.launch(intent);
        bottomSheetDialog.cancel();
    }

    public final void showDialogEnableInternet(){
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this, R.style.ThemeBottomSheetDialogFragment);
        bottomSheetDialog.setContentView(R.layout.dialog_internet);
        // Not cancelable, so the sheet closes only through one of its two buttons.
        bottomSheetDialog.setCancelable(false);
        final Button buttonNoInternet = bottomSheetDialog.findViewById(R.id.buttonNOInternet);
        final Button buttonOkInternet = bottomSheetDialog.findViewById(R.id.buttonOKInternet);
        buttonNoInternet.setOnClickListener(view -> bottomSheetDialog.cancel());
        buttonOkInternet.setOnClickListener(view -> buttonOKInternet(bottomSheetDialog, view));
        bottomSheetDialog.show();
    }

    public final void showDialogEnableGPS(){
        final BottomSheetDialog dialogOpenGPS = new BottomSheetDialog(this, R.style.ThemeBottomSheetDialogFragment);
        dialogOpenGPS.setContentView(R.layout.dialog_gps);
        dialogOpenGPS.setCancelable(false);

        final Button noButtonOpenGPS = dialogOpenGPS.findViewById(R.id.buttonNOgps);
        final Button yesButtonOpenGPS = dialogOpenGPS.findViewById(R.id.buttonOKgps);
        noButtonOpenGPS.setOnClickListener(view -> dialogOpenGPS.cancel());
        yesButtonOpenGPS.setOnClickListener(view -> buttonOKGPSOnClick(dialogOpenGPS, view));
        dialogOpenGPS.show();
    }

    /**
     * Shown when a permission request returns with neither location permission granted; the
     * positive button hands off to requestLocationPermission.
     */
    public final void showPermissionDialog() {
        AlertDialog alertDialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Permission");
        builder.setMessage(getString(R.string.cap_quyen_gps));
        builder.setPositiveButton(getString(R.string.setting), (dialog, which) -> {
            requestLocationPermission();
        });
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
        });

        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * A true rationale means the system prompt can still be shown, so fine is tried first, then
     * coarse. When both are false after a denial, the prompt may not appear again, so the app's
     * details page in system settings is opened.
     */
    public final void requestLocationPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION))
            requestLocationPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION);
        else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION))
            requestLocationPermissionLauncher.launch(Manifest.permission.ACCESS_COARSE_LOCATION);
        else {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Either permission is enough for the location flow.
     */
    public final boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The Geocoder lookup runs on a new thread and asks for one result. Example: locality X, admin
     * area Y and country Z give "X, Y, Z". A missing country leaves a trailing ", ", and an
     * exception or no result gives an empty string. isDestroyed is checked again before posting to
     * the UI thread.
     */
    public final void startDetectCity(double[] latLng) {
        new Thread(() -> {
            Geocoder geocoder = new Geocoder(SettingActivity.this, Locale.getDefault());
            List<Address> listAddress = null;
            try {
                listAddress = geocoder.getFromLocation(latLng[0], latLng[1], 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (isDestroyed())
                return;
            String strAddress = "";
            if (listAddress != null && listAddress.size() != 0) {
                if (listAddress.get(0).getLocality() != null)
                    strAddress = listAddress.get(0).getLocality() + ", ";
                if (listAddress.get(0).getAdminArea() != null)
                    strAddress += listAddress.get(0).getAdminArea() + ", ";
                if (listAddress.get(0).getCountryName() != null)
                    strAddress += listAddress.get(0).getCountryName();
            }
            if (isDestroyed())
                return;
            String finalStrAddress = strAddress;
            runOnUiThread(() -> setTextCityWhenFinish(finalStrAddress));
        }).start();
    }

    /**
     * The temperature parameter shadows the field, hence this. Two timestamps are saved;
     * "time_weather_setting_s" is the one onLocationChanged compares against five minutes. The
     * other parameters are not used here.
     */
    @Override
    public void onWeatherUpdate(String conditionText, int temperature, float windSpeed, int conditionCode) {
        this.temperature = temperature;
        initTemp();
        PreferenceStore.getInstance(this).putLong("time_weather_setting_s", System.currentTimeMillis());
        PreferenceStore.getInstance(this).putLong("time_weather", System.currentTimeMillis() );
    }
}
