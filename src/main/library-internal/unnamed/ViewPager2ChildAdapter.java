package unnamed;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

/**
 * Page adapter tied to a ViewPager2 that delegates view creation to PageViewAdapter.
 */
public final class ViewPager2ChildAdapter extends PageViewAdapter {

    public final ViewPager2 pager;

    public ViewPager2ChildAdapter(ViewPager2 pager) {
        super();
        this.pager = pager;
    }

    @Override
    public final View createView(ItemLayoutManager inflater) {
        // Reads the pager's field before delegating to the base implementation
        Object accView = pager.t.h;
        // The view comes entirely from the base class. A null pager or pager.t throws before that
        // call is reached.
        return super.createView(inflater);
    }

}
