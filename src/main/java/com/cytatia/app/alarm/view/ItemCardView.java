/*
 * A card view whose background is set to the theme's card color in both the code constructor and
 * the XML constructor.
 */
package com.cytatia.app.alarm.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

import unnamed.ThemeColors;

public class ItemCardView extends CardView {
    public ItemCardView(Context context) {
        super(context);

        this.setCardBackgroundColor(ThemeColors.getCardColor(context));
    }

    public ItemCardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.setCardBackgroundColor(ThemeColors.getCardColor(context));
    }
}
