/*
 * Builds a number-pad style button on ItemCardView, with a text label and an optional icon from
 * layout_button_number. The icon is tinted with the theme accent when the views are created, and
 * the setters change text, size, icon and colors afterwards.
 */
package com.cytatia.app.alarm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.cytatia.app.alarm.clock.pro.R;

import unnamed.ThemeColors;

public class ButtonNumberView extends ItemCardView {
    public AppCompatTextView textView;
    public AppCompatImageView iconView;

    public ButtonNumberView(Context context) {
        super(context);
        // Both constructors call initViews after super, so the child views exist once construction
        // ends.
        initViews(context);
    }

    public ButtonNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public final void initViews(Context context) {
        // Inflated with attachToRoot true, so the layout's children go straight into this view and
        // root is this view itself.
        View root = LayoutInflater.from(context).inflate(R.layout.layout_button_number, this, true);
        textView = root.findViewById(R.id.text_view);
        iconView = root.findViewById(R.id.icon_view);
        iconView.setColorFilter(ThemeColors.getAccentColor(context));
    }

    public void setIcon(int iconResId) {
        // Setting an icon also makes the icon view visible.
        iconView.setVisibility(VISIBLE);
        iconView.setImageResource(iconResId);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setTextSize(float textSize) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    public AppCompatImageView getIconView() {
        return iconView;
    }

    public void setColorIcon(int colorIcon) {
        this.iconView.setColorFilter(colorIcon);
    }

    public void setColorText(int colorText) {
        this.textView.setTextColor(colorText);
    }
}
