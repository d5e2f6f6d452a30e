/*
 * Serves several home-screen buttons from one listener class, with kind choosing the action when
 * clicked. Kinds 0 and 1 open the alarm editor with a new alarm, kind 2 opens settings, and the
 * rest open the stopwatch screen with different modes.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.cytatia.app.alarm.activity.HomeActivity;
import com.cytatia.app.alarm.activity.SettingActivity;

public final class HomeClickListener implements View.OnClickListener {
    public final int kind;
    public final HomeActivity activity;

    public HomeClickListener(HomeActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                {
                    // Kind 0 passes 1 to createAlarm and kind 1 passes 0.
                    activity.openSetAlarm(AlarmLabelUtils.createAlarm(activity, 1));
                    return;
                }
            case 1:
                {
                    activity.openSetAlarm(AlarmLabelUtils.createAlarm(activity, 0));
                    return;
                }
            case 2:
                {
                    Intent intent = new Intent(activity, SettingActivity.class);
                    // Launching through the activity's resultLauncher sends the settings result
                    // back to HomeActivity.
                    activity.resultLauncher.launch(intent);
                    return;
                }
            case 3:
                {
                    // Kind 3 passes mode 2. Any kind other than 0 to 3 reaches the default and
                    // passes 1.
                    activity.openStopwatch(2);
                    return;
                }
            default:
                {
                    activity.openStopwatch(1);
                    return;
                }
        }
    }
}
