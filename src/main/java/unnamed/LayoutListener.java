/*
 * Layout callback that sizes a MiniGameView's food items from the view's measured width.
 */
package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

import com.cytatia.app.alarm.view.MiniGameView;

/**
 * Global layout listener. Kind 4, the only one: once a MiniGameView has a width, its foods are
 * made one sixth of that width.
 */
public final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final int kind;
    public final View view;

    public LayoutListener(int kind, View view) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        // A global layout can be reported before the view is measured. A zero width would give
        // zero-sized foods, so that pass is skipped.
        if (view.getWidth() > 0) {
            // This is integer division: widths of 1080 and 1085 both give 180.
            MiniGameView.initFoods((MiniGameView) view, view.getWidth() / 6);
        }
    }
}
