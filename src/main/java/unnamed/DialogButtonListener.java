/*
 * The two constructors set different fields: dialog only in the MessageDialog form, activity only
 * in the settings form. onClick reads dialog and onPositiveAction reads activity, so each method
 * belongs to one form.
 */
package unnamed;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import com.cytatia.app.alarm.activity.SettingActivity;

/**
 * Two roles. Built with a MessageDialog, it is the click listener of its buttons (index 0 left,
 * 1 right) and hands the click to the dialog's listener. Built with the settings screen, it is the
 * listener of its prompts: kind 0 opens the location settings, 1 the network settings.
 */
public final class DialogButtonListener implements View.OnClickListener, DialogActionListener {
    /**
     * The button index in the dialog form, and the prompt type in the settings form.
     */
    public final int kind;
    public MessageDialog dialog;
    public SettingActivity activity;

    public DialogButtonListener(MessageDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    public DialogButtonListener(SettingActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        DialogActionListener listener = dialog.listener;
        // A dialog with no listener closes on either button.
        if (listener == null) {
            dialog.cancel();
        } else if (kind == 0) {
            listener.onNegativeAction(dialog);
        } else {
            listener.onPositiveAction(dialog);
        }
    }

    @Override
    public final void onNegativeAction(Dialog dialog) {
        // Closes the prompt without opening any settings.
        dialog.cancel();
    }

    @Override
    public final void onPositiveAction(Dialog dialog) {
        dialog.cancel();
        Intent intent;
        if (kind == 0) {
            intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android 10 (API 29) a connectivity panel opens over the app; older versions go
            // to the full wireless settings screen.
            intent = new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
        } else {
            intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        }
        // The result callback asks for a location again on return.
        activity.settingsLauncher.launch(intent);
    }
}
