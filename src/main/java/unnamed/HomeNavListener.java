/*
 * Each button gets an instance with its kind, and the alarm list uses onAlarmClick, which ignores
 * kind. Kinds 2 and 3 both open the editor on a freshly built alarm; they differ only in the type
 * passed to AlarmLabelUtils.createAlarm.
 */
package unnamed;

import android.content.Intent;

import com.cytatia.app.alarm.activity.HomeActivity;
import com.cytatia.app.alarm.activity.SettingActivity;

/**
 * The image buttons and the alarm list of the skin home screen, by kind: 0 settings, 1 stopwatch,
 * 2 new alarm, 3 quick alarm, 4 a tapped alarm (opened for editing).
 */
public final class HomeNavListener implements ClickCallback, AlarmClickListener {
    public final int kind;
    public final HomeActivity home;

    public HomeNavListener(HomeActivity home, int kind) {
        this.kind = kind;
        this.home = home;
    }

    @Override
    public final void onClick() {
        switch (kind) {
            case 0:
                // Launched through resultLauncher, like the themes screen, so home handles the
                // result when settings closes.
                home.resultLauncher.launch(new Intent(home, SettingActivity.class));
                return;
            case 1:
                home.openStopwatch(1);
                return;
            case 2:
                home.openSetAlarm(AlarmLabelUtils.createAlarm(home, 0));
                return;
            default:
                // Any kind above 2, including 4, takes this branch if onClick is called.
                home.openSetAlarm(AlarmLabelUtils.createAlarm(home, 1));
        }
    }

    @Override
    public final void onAlarmClick(Alarm alarm) {
        home.openSetAlarm(alarm);
    }
}
