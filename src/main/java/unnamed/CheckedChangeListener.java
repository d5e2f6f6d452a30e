/*
 * Each unit button has its own instance. Only the button being checked, and only on a real change,
 * writes the preference, refreshes the screen's temperature text and sets settingChanged.
 */
package unnamed;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.cytatia.app.alarm.activity.SettingActivity;

/**
 * The temperature unit radio buttons of the settings screen: kind 0 Celsius, 1 Fahrenheit
 * ("doc_dof" true means Celsius).
 */
public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final SettingActivity activity;

    public CheckedChangeListener(SettingActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        boolean celsius = kind == 0;
        MultiTypeHolder2 prefs = MultiTypeHolder2.getInstance(activity);
        // Restoring the stored unit in onCreate also calls this; it changes nothing then.
        if (!isChecked || ((SharedPreferences) prefs.secondary).getBoolean("doc_dof", true) == celsius) {
            return;
        }
        prefs.putBoolean("doc_dof", celsius);
        activity.updateTemperatureText();
        // Set only after a real change, never on the early-return paths above.
        activity.settingChanged = true;
    }
}
