/*
 * Stacks a ColorView and a ColorSelectedView at the same size. The ring view is added last, so it
 * draws on top and receives touches first. At construction the ring view is linked to the color
 * view so it can sample its bitmap. The color and listener accessors pass straight through to the
 * ring view.
 */
package com.cytatia.app.alarm.pickercolor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import unnamed.ColorSelectListener;

public class PickerColor extends ViewGroup {
    public final ColorView colorView;
    public final ColorSelectedView selectedView;

    public PickerColor(Context ctx) {
        super(ctx);

        colorView = new ColorView(ctx);
        addView(colorView);

        selectedView = new ColorSelectedView(ctx);
        selectedView.setColorView(colorView);
        addView(selectedView);
    }

    public PickerColor(Context ctx, AttributeSet as) {
        super(ctx, as);
      
        colorView = new ColorView(ctx);
        addView(colorView);

        selectedView = new ColorSelectedView(ctx);
        selectedView.setColorView(colorView);
        addView(selectedView);
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
      
        for (int i = 0; i < getChildCount(); ++i) {
            View v = getChildAt(i);
            // Each child fills the whole group from its own origin, so positions in the ring view
            // map one to one onto pixels of the color bitmap.
            v.layout(0, 0, width, height);
        }
    }

    public int getColorSelected() {
        return selectedView.getColorSelected();
    }

    public void setColorSelected(int color) {
        selectedView.setColorSelected(color);
    }

    public void setOnChangedColor(ColorSelectListener listener) {
        selectedView.setOnChangedColor(listener);
    }
}
