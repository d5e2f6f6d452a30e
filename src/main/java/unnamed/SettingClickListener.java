/*
 * Settings-screen handler that serves as both the row click listener and the popup menu listener,
 * with one object per row kind. Most kinds write a preference through MultiTypeHolder2 and set
 * activity.settingChanged. Kinds 4 and 5 split the work: onClick only shows the popup, and
 * onMenuItemClick on the same object stores the choice under that kind's key.
 */
package unnamed;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.appcompat.widget.SwitchCompat;

import com.cytatia.app.alarm.activity.SettingActivity;
import com.cytatia.app.alarm.activity.ThemesActivity;
import com.cytatia.app.alarm.clock.pro.R;

/**
 * The rows of the settings screen, by kind: 0 back, 1 button sound, 2 24-hour clock, 3 privacy
 * policy, 4 wind unit, 5 first day of the week, 6 delete the location, 7 themes, 8 locate,
 * 9 vibration. Kinds 4 and 5 offer their choices in the popup menus popup_menu_km_wind and
 * popup_menu_start_day, whose items stand in order for the stored values 1, 2, 3 (and 4).
 */
public final class SettingClickListener implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
    public final int kind;
    public final SettingActivity activity;

    public SettingClickListener(SettingActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        MultiTypeHolder2 prefs = MultiTypeHolder2.getInstance(activity);
        switch (kind) {
            case 0:
                activity.getOnBackPressedDispatcher().onBackPressed();
                return;
            case 1:
            case 2:
            case 9: {
                // The row toggles the setting; the switch shows it.
                SwitchCompat toggle = kind == 1 ? activity.soundSwitch
                        : kind == 2 ? activity.format24hSwitch : activity.vibrateSwitch;
                toggle.setChecked(!toggle.isChecked());
                prefs.putBoolean(kind == 1 ? "sound" : kind == 2 ? "24_gio" : "vibrate", toggle.isChecked());
                activity.settingChanged = true;
                return;
            }
            case 3:
                // startActivity throws when no app can open the page; the failure is only printed
                // and the screen stays as it is.
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://app-publisher.example/privacypolicy/alarm_pro.html")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            case 4:
            case 5: {
                // Gravity.END aligns the popup with the end edge of the tapped row.
                PopupMenu popup = new PopupMenu(activity, view, Gravity.END);
                popup.inflate(kind == 4 ? R.menu.popup_menu_km_wind : R.menu.popup_menu_start_day);
                // This same object receives the pick, and its kind tells it which setting the pick
                // is for.
                popup.setOnMenuItemClickListener(this);
                popup.show();
                return;
            }
            case 6:
                ((SharedPreferences) prefs.secondary).edit().remove("latitude").remove("longitude")
                        .remove("city").apply();
                // Both labels are refreshed right after the removal, so the screen matches the
                // stored state.
                activity.updateCityText();
                activity.updateDeleteLocationVisibility();
                activity.settingChanged = true;
                return;
            case 7:
                // Theme, screen colour and skin are chosen there; the home screen is told on return.
                activity.settingChanged = true;
                activity.startActivity(new Intent(activity, ThemesActivity.class));
                return;
            default:
                // Any kind not matched above starts location updates.
                activity.startLocationUpdates();
        }
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        // Menu item ids map to stored values: m_s and Sunday give 2, mph and Friday give 3,
        // Saturday gives 4, and any other id gives 1.
        int value = id == R.id.m_s || id == R.id.popUpMenuSunday ? 2
                : id == R.id.mph || id == R.id.popUpMenuFriday ? 3 : id == R.id.popUpMenuSaturday ? 4 : 1;
        // The value goes under "don_vi_wind" for kind 4 and "ngay_dau_tuan" for kind 5. For kind 4
        // the label is the array entry at value - 1, so picking mph stores 3 and shows "mph".
        MultiTypeHolder2.getInstance(activity).putInt(value, kind == 4 ? "don_vi_wind" : "ngay_dau_tuan");
        (kind == 4 ? activity.textViewWindSetting : activity.textViewStartWeekOn)
                .setText(kind == 4 ? new String[]{"Km/h", "M/s", "mph"}[value - 1] : activity.getWeekDayName(value));
        // settingChanged records that a setting changed, and returning true marks the menu click
        // as handled.
        activity.settingChanged = true;
        return true;
    }
}
