/*
 * Maps the app bar's scroll offset onto the first child's transparency.
 */
package unnamed;

import android.view.View;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Fades the home screen's header (the clock and weather) as the alarm list scrolls it away.
 */
public final class AppBarOffsetListener implements AppBarLayout.OnOffsetChangedListener {
    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int range = appBarLayout.getTotalScrollRange();
        View header = appBarLayout.getChildAt(0);
        if (range > 0 && header != null) {
            // verticalOffset runs from 0 down to -range. With range 300, offset -150 gives alpha
            // 0.5, and fully collapsed gives 0. The range > 0 check avoids dividing by zero when
            // nothing can scroll.
            header.setAlpha(1f - Math.abs(verticalOffset) / (float) range);
        }
    }
}
