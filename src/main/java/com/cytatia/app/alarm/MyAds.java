/*
 * A FrameLayout that, from either constructor, fills a list with three AdPlaceholder objects, each
 * built with 27. It then adds the inflated layout_my_ads view as its child.
 */
package com.cytatia.app.alarm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.cytatia.app.alarm.clock.pro.R;

import java.util.ArrayList;

import unnamed.AdPlaceholder;

public class MyAds extends FrameLayout {
    /**
     * A raw list, replaced on every initAds call.
     */
    public ArrayList placeholders;

    public MyAds(Context context) {
        super(context);
        initAds(context);
    }

    public MyAds(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initAds(context);
    }

    public final void initAds(Context context) {
        this.placeholders = new ArrayList();
        this.placeholders.add(new AdPlaceholder(27));
        this.placeholders.add(new AdPlaceholder(27));
        this.placeholders.add(new AdPlaceholder(27));
        // Inflating with attachToRoot false gives the view this frame's layout params, and the
        // explicit addView then adds it once.
        addView(LayoutInflater.from(context).inflate(R.layout.layout_my_ads, this, false));
    }
}
