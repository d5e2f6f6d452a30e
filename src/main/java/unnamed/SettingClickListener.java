package unnamed;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.Gravity;
import android.view.Menu;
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
 * 9 vibration. Kinds 4 and 5 offer their choices in a popup menu whose item ids are the stored
 * values.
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
        SettingActivity activity = this.activity;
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
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://app-publisher.example/privacypolicy/alarm_pro.html")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            case 4:
            case 5: {
                PopupMenu popup = new PopupMenu(activity, view, Gravity.END);
                Menu menu = popup.getMenu();
                if (kind == 4) {
                    menu.add(0, 1, 0, "Km/h");
                    menu.add(0, 2, 1, "M/s");
                    menu.add(0, 3, 2, "mph");
                } else {
                    for (int day = 1; day <= 4; day++) {
                        menu.add(0, day, day, activity.getWeekDayName(day));
                    }
                }
                popup.setOnMenuItemClickListener(this);
                popup.show();
                return;
            }
            case 6:
                ((SharedPreferences) prefs.secondary).edit().remove("latitude").remove("longitude")
                        .remove("city").apply();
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
                activity.startLocationUpdates();
        }
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        MultiTypeHolder2.getInstance(activity).putInt(item.getItemId(), kind == 4 ? "don_vi_wind" : "ngay_dau_tuan");
        (kind == 4 ? activity.textViewWindSetting : activity.textViewStartWeekOn).setText(item.getTitle());
        activity.settingChanged = true;
        return true;
    }
}
