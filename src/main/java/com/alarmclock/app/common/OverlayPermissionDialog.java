/*
 * Shows a message with a Settings button and a Cancel button. Settings opens the system
 * overlay-permission page for this package; Cancel only dismisses the dialog.
 */
package com.alarmclock.app.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.fragment.app.DialogFragment;

import com.cytatia.app.alarm.clock.pro.R;

/**
 * Asks for the "display over other apps" permission that lets a ringing alarm open its screen,
 * and leads to the system page that grants it.
 */
public class OverlayPermissionDialog extends DialogFragment {

    /**
     * The system recreates fragments through a public no-argument constructor.
     */
    public OverlayPermissionDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The package: Uri makes the settings page open on this app rather than on the full app
        // list.
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.overlay_permission_message)
                .setPositiveButton(R.string.setting, (dialog, which) -> startActivity(
                        new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + requireContext().getPackageName()))))
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
