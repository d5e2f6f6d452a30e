/*
 * Stateless click listener; taps on the row it is attached to are ignored.
 */
package unnamed;

import android.view.View;

/**
 * The "buy pro" row of the settings screen. SettingActivity always hides that row, and billing is
 * not part of this app, so a click does nothing.
 */
public final class ProLineClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
    }
}
