/*
 * Window-insets listener that keeps a view's content clear of the status and navigation bars by
 * turning the bar insets into padding. By its kind value, the same class also serves as the
 * app-wide object kept in the static instance field.
 */
package unnamed;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Kinds 6 and 23: pads a screen's root view by the system bars, since the screens draw edge to
 * edge (FullScreenActivity's main window, the simple home screen's content). Kind 27 is the
 * app-wide object the home screen makes before it opens another screen; it carried the ads, which
 * this app does not show, so it does nothing.
 */
public final class IndexedAction implements OnApplyWindowInsetsListener {
    public static IndexedAction instance;
    public final int kind;

    public IndexedAction(int kind) {
        this.kind = kind;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        // systemBars covers the status bar, navigation bar and caption bar together, so one
        // padding call handles every side.
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        // The insets are returned unconsumed, so child views still receive them.
        return insets;
    }
}
