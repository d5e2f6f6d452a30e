/*
 * Base alarm screen that shows a ticking clock, the date, the weekday and weather readings kept in
 * shared preferences. A subclass either binds its full layout through initViews or, in simple
 * mode, binds a few views itself. onResume posts updateTask on clockHandler after 50 ms, and
 * updateClock posts it again every 1000 ms until paused is set or the activity is finishing or
 * destroyed. onPause sets paused and removes the pending post. dismiss redraws the weather numbers
 * at each start and from refreshTheme, and the alarm receiver turns broadcast codes into the
 * onAlarmRing and onAlarmEnd hooks.
 */
package com.cytatia.app.alarm.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.cytatia.app.alarm.clock.pro.R;
import com.cytatia.app.alarm.view.AlarmView;
import com.cytatia.app.alarm.view.ButtonAlarm;
import com.cytatia.app.alarm.view.DateMonthYearView;
import com.cytatia.app.alarm.view.IconWeatherView;
import com.cytatia.app.alarm.view.IconWindView;
import com.cytatia.app.alarm.view.NumberView;
import com.cytatia.app.alarm.view.WeatherView;

import java.util.Calendar;
import java.util.Locale;

import unnamed.AlarmListAdapter;
import unnamed.AlarmItemListener;
import unnamed.Dismissible;
import unnamed.DispatchRunnable;
import unnamed.MultiTypeHolder;
import unnamed.MultiTypeHolder2;
import unnamed.ThemeColors;
import unnamed.WeatherOverlay;

public class DefaultActivity extends FullScreenActivity implements Dismissible {
   /**
    * Fields are public so subclasses can bind them. findViewById returns null for an id the
    * current layout lacks, so any view here may stay null, and updateClock checks each one before
    * use.
    */
   public AppCompatTextView hourMinuteText;
   public AppCompatTextView dayText;
   public AppCompatTextView amPmText;
   public AlarmView alarmView;
   public AppCompatTextView reminderText;
   public BroadcastReceiver alarmReceiver;
   public View backgroundView;
   public NumberView hourNumber;
   public NumberView minuteNumber;
   public NumberView secondNumber;
   public IconWeatherView weatherIcon;
   public IconWindView windIcon;
   public AppCompatImageView windUnitIcon;
   public AppCompatImageView temperatureUnitIcon;
   public NumberView windNumber;
   public NumberView humidityNumber;
   public NumberView temperatureNumber;
   public ButtonAlarm button1;
   public ButtonAlarm button2;
   public ButtonAlarm button3;
   public ButtonAlarm button4;
   public View contentLayout;
   /**
    * Created in onCreate and released in onDestroy, so it exists only between those two callbacks.
    */
   public WeatherOverlay controller;
   /**
    * Set by onPause and cleared by onResume. updateClock checks it so that a tick which still runs
    * after a pause does not schedule the next one.
    */
   public boolean paused = false;
   public DateMonthYearView dateMonthYear;
   public WeatherView weatherView;

   // Refreshes the weather readings from the stored preferences.
   @Override
   public void dismiss() {
      // In simple mode the weather views are never bound, because subclasses skip initViews there.
      // They are left alone.
      if (!isSimpleMode) {
         // Both values come from the same preferences holder. The wind speed and temperature go
         // through its getters, while the other readings are read straight from the
         // SharedPreferences.
         MultiTypeHolder2 preferences = MultiTypeHolder2.getInstance(this);
         SharedPreferences sharedPreferences = (SharedPreferences) preferences.secondary;
         // When no weather code is stored, the code "0" is passed on.
         this.weatherIcon.setImageWeather(sharedPreferences.getString("weather_ic", "0"));
         // When no direction is stored, -1 is passed on unchanged, and the view decides how to
         // draw it.
         this.windIcon.setWind(sharedPreferences.getFloat("float_wind", -1.0F));
         int wind = preferences.getWindSpeed();
         // A negative speed means no reading, so dashes are shown. A speed of 12 is drawn with
         // setSignedThreeDigits.
         if (wind < 0) {
            this.windNumber.setDashes();
         } else {
            this.windNumber.setSignedThreeDigits(wind);
         }

         // The -1 default marks a missing value, so a missing humidity shows dashes. A stored 65
         // is drawn as a number.
         int humidity = sharedPreferences.getInt("id_humidity", -1);
         if (humidity < 0) {
            this.humidityNumber.setDashes();
         } else {
            this.humidityNumber.setSignedThreeDigits(humidity);
         }

         int temperature = preferences.getTemperature();
         // The temperature uses a much lower sentinel than wind and humidity because real readings
         // can be negative. A reading of -5 is drawn, while -1000 or below shows dashes.
         if (temperature <= -1000) {
            this.temperatureNumber.setDashes();
         } else {
            this.temperatureNumber.setSignedThreeDigits(temperature);
         }

      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // this is passed for both constructor arguments, and the object is kept for
      // requestWeatherUpdate calls from subclasses.
      this.controller = new WeatherOverlay(this, this);
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      this.controller.release();
   }

   @Override
   public void onPause() {
      super.onPause();
      this.paused = true;
      // Removes the pending tick so that the clock stops updating while the screen is not in the
      // foreground.
      this.clockHandler.removeCallbacks(this.updateTask);
   }

   @Override
   public void onResume() {
      super.onResume();
      this.paused = false;
      // The old post is removed first, so a resume never leaves two ticks queued, which would
      // update the clock twice per second. The first tick then comes after 50 ms.
      this.clockHandler.removeCallbacks(this.updateTask);
      this.clockHandler.postDelayed(this.updateTask, 50L);
   }

   @Override
   public final void onStart() {
      super.onStart();
      // Rereads the weather at every start, so that values stored while the activity was stopped
      // are shown.
      this.dismiss();
   }

   public final void registerAlarmReceiver() {
      this.alarmReceiver = new BroadcastReceiver() {
         private final DefaultActivity activity;

         {
            this.activity = DefaultActivity.this;
         }

         @Override
         public final void onReceive(Context context, Intent intent) {
            DefaultActivity activity = this.activity;
            // Broadcasts that arrive while the activity is finishing or destroyed are dropped, so
            // no hook touches the views of a dead screen.
            if (!activity.isFinishing() && !activity.isDestroyed()) {
               if (intent != null) {
                  if ("com.cytatia.app.alarm.ACTIVITY_ALARM".equals(intent.getAction())) {
                     // A missing extra gives 0. Code 1 calls onAlarmRing, code 4 calls onAlarmEnd,
                     // and any other code is ignored.
                     int action = intent.getIntExtra("key_action", 0);
                     if (action != 1) {
                        if (action == 4) {
                           activity.onAlarmEnd();
                        }

                     } else {
                        activity.onAlarmRing();
                     }
                  }
               }
            }
         }
      };
      IntentFilter filter = new IntentFilter("com.cytatia.app.alarm.ACTIVITY_ALARM");
      // Not exported, so only this app's broadcasts arrive. ContextCompat picks the registration by
      // API level; delivery is on the main thread.
      ContextCompat.registerReceiver(this, this.alarmReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

   }

   /**
    * Empty hooks. Subclasses override onAlarmEnd, onSettingsChanged and onAlarmRing to react.
    */
   public void onAlarmEnd() {
   }

   /**
    * Reapplies the display settings outside simple mode: unit icons, weather readings, the alarm
    * list's time format, the date view and the background colour.
    */
   public void refreshTheme() {
      if (!this.isSimpleMode) {
         MultiTypeHolder2 preferences = MultiTypeHolder2.getInstance(this);
         this.windUnitIcon.setImageResource(ThemeColors.getWindUnitIcon(this));
         // When "doc_dof" is true, or not yet stored, this picks icon_do_c. When it is false, it
         // picks icon_do_f.
         this.temperatureUnitIcon.setImageResource(((SharedPreferences) MultiTypeHolder2.getInstance(this).secondary).getBoolean("doc_dof", true) ? R.drawable.icon_do_c : R.drawable.icon_do_f);
         this.dismiss();
         if (this.alarmView != null) {
            AlarmListAdapter adapter = alarmView.adapter;
            if (adapter != null) {
               Context context = alarmView.getContext();
               MultiTypeHolder2 listPreferences = MultiTypeHolder2.getInstance(context);
               // The adapter receives the current 24-hour and first-day settings before refresh,
               // so the rows are redrawn with them.
               adapter.use24Hour = listPreferences.is24HourFormat();
               adapter.firstDayOfWeek = listPreferences.getFirstDayOfWeek();
               adapter.refresh();
            }
         }

         // Old children are removed first, otherwise initViews would add a second set.
         this.dateMonthYear.removeAllViews();
         this.dateMonthYear.initViews(this.dateMonthYear.getContext());
         // This uses the same key and default colour as initViews, so a refresh matches a fresh
         // start.
         this.backgroundView.setBackgroundColor(((SharedPreferences) preferences.secondary).getInt("color_screen", -8082298));
         (new AlarmItemListener(14, this)).apply(this.contentLayout);
      }
   }

   public void onSettingsChanged() {
   }

   public void onAlarmRing() {
   }

   /**
    * Reads the time once into a single Calendar, so hour, minute, second and date all come from
    * the same instant.
    */
   public void updateClock() {
      if (!this.paused && !this.isFinishing() && !this.isDestroyed()) {
         boolean is24Hour = MultiTypeHolder2.getInstance(this).is24HourFormat();
         Calendar calendar = Calendar.getInstance();
         int hour;
         if (is24Hour) {
            // HOUR_OF_DAY runs from 0 to 23. In 24-hour mode the AM/PM label is hidden.
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            if (this.amPmText != null) {
               this.amPmText.setVisibility(View.GONE);
            }
         } else {
            if (this.amPmText != null) {
               this.amPmText.setVisibility(View.VISIBLE);
            }

            // HOUR runs from 0 to 11, so 0 becomes 12. For example, 00:30 shows 12 with the AM
            // label, and 12:30 also gives HOUR 0 and shows 12 with the PM label.
            hour = calendar.get(Calendar.HOUR);
            if (hour == 0) {
               hour = 12;
            }

            String amPm = this.getString(calendar.get(Calendar.AM_PM) == Calendar.AM ? R.string.a_m : R.string.p_m);
            if (this.amPmText != null) {
               this.amPmText.setText(amPm);
            }
         }

         int minute = calendar.get(Calendar.MINUTE);
         int second = calendar.get(Calendar.SECOND);
         if (this.hourMinuteText != null) {
            // Both fields are zero-padded, so 7:05 becomes "07:05". The default locale decides
            // which digits are used.
            String timeStr = String.format(Locale.getDefault(), "%02d:%02d", hour, minute);
            this.hourMinuteText.setText(timeStr);
         }

         // Each view is optional because layouts differ. The simple layout never binds these
         // number views.
         if (this.hourNumber != null) {
            this.hourNumber.setNumber(hour);
         }

         if (this.minuteNumber != null) {
            this.minuteNumber.setNumber(minute);
         }

         if (this.secondNumber != null) {
            this.secondNumber.setNumber(second);
         }

         if (this.dateMonthYear != null) {
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            // MONTH counts from 0, so January (0) is shown as 1 and December (11) as 12.
            int month = calendar.get(Calendar.MONTH) + 1;
            int year = calendar.get(Calendar.YEAR);
            this.dateMonthYear.dateView.setNumber(day);
            this.dateMonthYear.monthView.setNumber(month);
            this.dateMonthYear.yearView.setYear(year);
         }

         if (this.dayText != null) {
            String dayName;
            // Calendar numbers the weekdays from 1 for Sunday to 7 for Saturday. The default
            // branch leaves the text empty.
            switch (calendar.get(Calendar.DAY_OF_WEEK)) {
               case 1:
                  dayName = this.getString(R.string.sunday);
                  break;
               case 2:
                  dayName = this.getString(R.string.monday);
                  break;
               case 3:
                  dayName = this.getString(R.string.tuesday);
                  break;
               case 4:
                  dayName = this.getString(R.string.wednesday);
                  break;
               case 5:
                  dayName = this.getString(R.string.thursday);
                  break;
               case 6:
                  dayName = this.getString(R.string.friday);
                  break;
               case 7:
                  dayName = this.getString(R.string.saturday);
                  break;
               default:
                  dayName = "";
            }

            this.dayText.setText(dayName);
         }

         // The next tick is posted 1000 ms from now, not at the next second boundary, so the
         // display can lag the real second by part of a tick.
         this.clockHandler.postDelayed(this.updateTask, 1000L);
      }
   }

   /**
    * A Handler built without a Looper uses the looper of the thread that constructs it. That is
    * the main thread when the system creates the activity, so the ticks run where views can be
    * touched.
    */
   public final Handler clockHandler = new Handler();
   public final DispatchRunnable updateTask = new DispatchRunnable(9, this);
   /**
    * Registered in the constructor because a launcher must be registered before the activity
    * reaches the created state.
    */
   public final ActivityResultLauncher<Intent> resultLauncher;

   /**
    * Sets the layout and binds the shared views. background_color, icon_unit_wind and
    * icon_unit_temperature are used at once, so every layout passed here must contain them.
    * button4 is not bound here.
    */
   public final void initViews(int layoutResId) {
      this.setContentView(layoutResId);
      this.backgroundView = this.findViewById(R.id.background_color);
      this.contentLayout = this.findViewById(R.id.content_layout);
      (new AlarmItemListener(14, this)).apply(this.contentLayout);
      this.hourNumber = (NumberView) this.findViewById(R.id.number_hour);
      this.minuteNumber = (NumberView) this.findViewById(R.id.number_minute);
      this.secondNumber = (NumberView) this.findViewById(R.id.number_second);
      this.weatherIcon = (IconWeatherView) this.findViewById(R.id.icon_weather);
      this.windIcon = (IconWindView) this.findViewById(R.id.icon_wind);
      this.windNumber = (NumberView) this.findViewById(R.id.number_view_wind);
      this.humidityNumber = (NumberView) this.findViewById(R.id.number_view_humidity);
      this.temperatureNumber = (NumberView) this.findViewById(R.id.number_view_temperature);
      this.dayText = (AppCompatTextView) this.findViewById(R.id.text_day);
      this.windUnitIcon = (AppCompatImageView) this.findViewById(R.id.icon_unit_wind);
      this.temperatureUnitIcon = (AppCompatImageView) this.findViewById(R.id.icon_unit_temperature);
      this.dateMonthYear = (DateMonthYearView) this.findViewById(R.id.number_date_month_year);
      this.amPmText = (AppCompatTextView) this.findViewById(R.id.text_am);
      this.button1 = (ButtonAlarm) this.findViewById(R.id.button_1);
      this.button2 = (ButtonAlarm) this.findViewById(R.id.button_2);
      this.button3 = (ButtonAlarm) this.findViewById(R.id.button_3);
      this.backgroundView.setBackgroundColor(((SharedPreferences) MultiTypeHolder2.getInstance(this).secondary).getInt("color_screen", -8082298));
      this.reminderText = (AppCompatTextView) this.findViewById(R.id.text_reminder);
      this.windUnitIcon.setImageResource(ThemeColors.getWindUnitIcon(this));
      this.temperatureUnitIcon.setImageResource(((SharedPreferences) MultiTypeHolder2.getInstance(this).secondary).getBoolean("doc_dof", true) ? R.drawable.icon_do_c : R.drawable.icon_do_f);
      // Paints main_window from the stored colour index and attaches its window-insets listener.
      this.setPadding(findViewById(R.id.main_window));
   }

   public DefaultActivity() {
      ActivityResultContracts.StartActivityForResult contract = new ActivityResultContracts.StartActivityForResult();
      this.resultLauncher = this.registerForActivityResult(contract, new MultiTypeHolder(0, this));
   }
}
