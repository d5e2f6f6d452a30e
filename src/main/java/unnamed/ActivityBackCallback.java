/*
 * Handles back presses for several screens with one class. The constructor stores the screen
 * object and a kind, and handleOnBackPressed casts owner to the type that kind expects. Some kinds
 * ignore back entirely, some set a result before finishing, one delegates to the screen, and any
 * kind not listed just finishes the owner.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.OnBackPressedCallback;

import com.cytatia.app.alarm.activity.RingtoneActivity;
import com.cytatia.app.alarm.activity.SetAlarmActivity;
import com.cytatia.app.alarm.activity.SettingActivity;

/**
 * The back-press handler of the screens, registered with getOnBackPressedDispatcher().addCallback.
 * kind chooses the screen: 0 a ringing alarm, 2 ringtones, 3 songs, 4 alarm editing, 5 settings,
 * 6 splash, 8 themes.
 */
public final class ActivityBackCallback extends OnBackPressedCallback {
    public final int kind;
    public final Object owner;

    public ActivityBackCallback(Object owner, int kind) {
        // Passing true enables the callback at once, so it intercepts back for as long as it is
        // registered.
        super(true);
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void handleOnBackPressed() {
        switch (kind) {
            case 0:
                // A ringing alarm is dismissed only by its own buttons.
                return;
            case 2: {
                RingtoneActivity activity = (RingtoneActivity) owner;
                // The alarm, possibly edited on this screen, goes back to the caller under
                // key_alarm_data.
                activity.setResult(Activity.RESULT_OK, new Intent().putExtra("key_alarm_data", activity.alarmData));
                activity.finish();
                return;
            }
            case 3:
                // Runs ClickListenerIndex kind 8 with no view, so back takes the same path as that
                // listener.
                new ClickListenerIndex(8, owner).onClick(null);
                return;
            case 4:
                ((SetAlarmActivity) owner).checkUnsavedChanges();
                return;
            case 5: {
                // The caller's result callback refreshes its screen when a setting changed.
                SettingActivity activity = (SettingActivity) owner;
                Intent data = new Intent();
                data.putExtra("key_changed_setting", activity.settingChanged);
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
                return;
            }
            case 6:
                // The splash leaves by itself once its start task ends; back is ignored meanwhile.
                return;
            case 8:
                // Home, when it opened the themes screen for a result, re-applies the choices.
                ((Activity) owner).setResult(Activity.RESULT_OK, new Intent().putExtra("key_changed_setting", true));
                ((Activity) owner).finish();
                return;
            // Kinds 1, 7 and any other number not listed just close the owner, which must then be
            // an Activity.
            default:
                ((Activity) owner).finish();
        }
    }
}
