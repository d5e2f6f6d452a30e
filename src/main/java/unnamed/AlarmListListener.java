/*
 * Routes the two buttons of a home-screen prompt. The negative button only closes the prompt. The
 * positive button closes it and then opens the system page for this package's exact-alarm
 * permission.
 */
package unnamed;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.cytatia.app.alarm.activity.HomeActivity;

/**
 * The home screen's listener: set on its AlarmListView (whose loader shows the "no alarm" icon
 * through home) and on the exact-alarm prompt, whose positive button opens the system page that
 * grants "Alarms and reminders".
 */
public final class AlarmListListener implements DialogActionListener {
    public final HomeActivity home;

    public AlarmListListener(HomeActivity home) {
        this.home = home;
    }

    @Override
    public final void onNegativeAction(Dialog dialog) {
        dialog.cancel();
    }

    @Override
    public final void onPositiveAction(Dialog dialog) {
        // The prompt is cancelled before the launch, so it closes even when the settings page
        // cannot open.
        dialog.cancel();
        try {
            home.startActivity(new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                    Uri.parse("package:" + home.getPackageName())));
        } catch (Exception e) {
            // If no activity handles the intent, startActivity throws; the exception is logged and
            // home stays open.
            CrashLogger.getInstance().recordException(e);
        }
    }
}
