/*
 * An image view tinted with the theme's on-surface color through a color filter, applied the same
 * way whether built in code or inflated from XML.
 */
package com.cytatia.app.alarm.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import unnamed.ThemeColors;

public class IconDefaultView extends AppCompatImageView {
    public IconDefaultView(Context context) {
        super(context);

        this.setColorFilter(ThemeColors.getColorOnSurface(context));
    }

    public IconDefaultView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.setColorFilter(ThemeColors.getColorOnSurface(context));
    }
}
