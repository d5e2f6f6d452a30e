/*
 * Calls View.setPointerIcon, which needs API level 24 or later.
 */
package unnamed;

import android.view.PointerIcon;
import android.view.View;

public abstract class PointerIconHelper {
    public static void setPointerIcon(View view, PointerIcon icon) {
        view.setPointerIcon(icon);
    }
}
