/*
 * Makes an image-based checkbox that swaps between ic_selected and ic_unselected and tints each
 * with a theme color. It starts unchecked, and setOnCheckedListener installs a
 * CheckedClickListener as the click handler.
 */
package com.cytatia.app.alarm.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.cytatia.app.alarm.clock.pro.R;

import unnamed.CheckedClickListener;
import unnamed.OnCheckedListener;
import unnamed.ThemeColors;

public class CheckBoxView extends AppCompatImageView {
    public final int checkedColor;
    public final int uncheckedColor;
    public boolean checked = false;

    public CheckBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The checked state uses the card color and the unchecked state the accent. Both are read
        // before setChecked runs, because setChecked uses them.
        checkedColor = ThemeColors.getCardColor(context);
        uncheckedColor = ThemeColors.getAccentColor(context);
        setChecked(checked);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        if (checked) {
            setColorFilter(checkedColor);
            setImageResource(R.drawable.ic_selected);
        } else {
            setColorFilter(uncheckedColor);
            setImageResource(R.drawable.ic_unselected);
        }
    }

    public void setOnCheckedListener(OnCheckedListener listener) {
        setOnClickListener(new CheckedClickListener(this, listener, 0));
    }
}
