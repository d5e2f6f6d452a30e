/*
 * Scroll-change listener placed on a RecyclerView that keeps its FastScroller's visibility,
 * enabled flag and bubble position in step with the list.
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cytatia.app.alarm.FastScroller;

/**
 * Follows the list of a FastScroller: the scroller shows and takes drags only while the list is
 * longer than the screen, and its bubble tracks the scroll position unless it is being dragged.
 */
public final class ScrollListener implements View.OnScrollChangeListener {
    public final FastScroller scroller;

    public ScrollListener(FastScroller scroller) {
        this.scroller = scroller;
    }

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        RecyclerView list = (RecyclerView) v;
        // The scrollable distance is the total content height minus the visible part; it is zero
        // or less when everything fits.
        int scrollable = list.computeVerticalScrollRange() - list.computeVerticalScrollExtent();
        scroller.isScrollEnabled = scrollable > 0;
        scroller.setVisibility(scroller.isScrollEnabled ? View.VISIBLE : View.INVISIBLE);
        if (scroller.isScrollEnabled && !scroller.isDragging) {
            // Maps the list's offset onto the bubble's travel. Example: a range of 3000 and an
            // extent of 1000 give 2000 scrollable. Then an offset of 500, a viewHeight of 800 and
            // a bubble 100 high give 700 * 500 / 2000 = 175.
            float track = scroller.viewHeight - scroller.bubble.getHeight();
            FastScroller.updatePosition(scroller, track * list.computeVerticalScrollOffset() / scrollable);
        }
    }
}
