/*
 * Builds a card-style button with an icon and a label inflated from layout_button_action, styled
 * from the actionIcon, actionText and actionRunning XML attributes. The running attribute picks
 * the color scheme once, at construction. Running gives accent-colored icon and text on a
 * background tinted 15% toward the accent; otherwise the content is on-surface colored on the
 * theme's card color. The setters afterwards change icon, text, size and colors directly without
 * reapplying that scheme.
 */
package com.cytatia.app.alarm.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import com.cytatia.app.alarm.clock.pro.R;

import androidx.core.graphics.ColorUtils;
import unnamed.ThemeColors;

public class ButtonAction extends CardView {
    public final int maxProgress = 100;
    public AppCompatImageView iconView;
    public AppCompatTextView textView;
    public View progressView;
    public int accentColor;

    public ButtonAction(Context context) {
        super(context);
    }

    public ButtonAction(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated without attaching and then added, so the layout's root becomes the card's
        // child.
        View root = LayoutInflater.from(context).inflate(R.layout.layout_button_action, this, false);
        addView(root);
        iconView = root.findViewById(R.id.icon_view);
        textView = root.findViewById(R.id.text_view);
        // The TypedArray is recycled even if a read throws.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ATTRS);
        int iconRes = 0;
        String text = null;
        boolean running = false;
        try {
            iconRes = ta.getResourceId(R.styleable.ATTRS_actionIcon, 0);
            text = ta.getString(R.styleable.ATTRS_actionText);
            running = ta.getBoolean(R.styleable.ATTRS_actionRunning, false);
        } finally {
            ta.recycle();
        }
        // The icon and text are made visible only when the attributes supply them; a missing icon
        // reads as resource id 0.
        if (iconRes != 0) {
            iconView.setVisibility(VISIBLE);
            iconView.setImageResource(iconRes);
        }
        if (!TextUtils.isEmpty(text)) {
            textView.setVisibility(VISIBLE);
            textView.setText(text);
        }
        int backgroundColor = ThemeColors.getColorOnSurface(context);
        accentColor = ThemeColors.getAccentColor(context);
        iconView.setColorFilter(running ? accentColor : backgroundColor);
        textView.setTextColor(running ? accentColor : backgroundColor);
        // blendARGB mixes 85% of the on-surface color with 15% of the accent in each channel:
        // components 0 and 200 give 30.
        setCardBackgroundColor(running ? ColorUtils.blendARGB(backgroundColor, accentColor, 0.15f) : ThemeColors.getCardColor(context));
    }

    public void setIcon(int resId) {
        iconView.setVisibility(VISIBLE);
        iconView.setImageResource(resId);
    }

    public void setProgress(int progress) {
        // Converts a 0 to 100 progress value into pixels of the current width: 40 on a 500 px wide
        // card gives 200. Before layout, getWidth() is 0, so the result is 0.
        int currentProgress = (int) ((progress / (float) maxProgress) * getWidth());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(currentProgress, FrameLayout.LayoutParams.MATCH_PARENT);
        progressView.setLayoutParams(params);
    }

    public void setText(String text) {
        textView.setVisibility(VISIBLE);
        textView.setText(text);
    }

    public void setTextSize(float textSize) {
        // The size is in scale-independent pixels.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    public void setIconColor(int iconColor) {
        iconView.setColorFilter(iconColor);
    }

    public void setTextColor(int textColor) {
        textView.setTextColor(textColor);
    }
}
