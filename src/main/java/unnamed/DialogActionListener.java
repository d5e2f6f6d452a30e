/*
 * Both callbacks receive the dialog, so an implementation can close it itself.
 */
package unnamed;

import android.app.Dialog;

/**
 * What MessageDialog's left (negative) and right (positive) buttons do.
 */
public interface DialogActionListener {
    void onNegativeAction(Dialog dialog);

    void onPositiveAction(Dialog dialog);
}
