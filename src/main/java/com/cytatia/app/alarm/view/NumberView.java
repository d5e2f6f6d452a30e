/*
 * Shows a number as a row of image views, one per digit, each set to the drawable that
 * ThemeColors.getDigitResource picks for the style in size and a digit value. The constructor
 * fixes the number of slots from the digits attribute. Each setter formats its value to a string
 * and maps its characters left to right onto the slots. Callers must pick a setter that fits the
 * slot count, because the fixed-width setters index slots directly.
 */
package com.cytatia.app.alarm.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.cytatia.app.alarm.clock.pro.R;

import java.util.Locale;

import unnamed.ThemeColors;

public class NumberView extends LinearLayout {
    public final AppCompatImageView[] digitViews;
    /**
     * The digit style passed to getDigitResource; setSize changes it only for later setter calls
     * and does not redraw.
     */
    public int size;

    public NumberView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        int count = 2;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NUMBER_VIEW);
        try {
            size = typedArray.getInt(R.styleable.NUMBER_VIEW_digitStyle, 0);
            count = typedArray.getInt(R.styleable.NUMBER_VIEW_digits, 2);
        } finally {
            typedArray.recycle();
        }

        setOrientation(HORIZONTAL);

        setGravity(Gravity.START);
        // A weight sum equal to the slot count, with width 0 and weight 1 on each slot, gives
        // every slot the same width.
        setWeightSum(count);

        digitViews = new AppCompatImageView[count];
        for (int i = 0; i < count; i++) {
            digitViews[i] = new AppCompatImageView(context);

            LayoutParams param = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            param.weight = 1.0f;

            digitViews[i].setLayoutParams(param);
            addView(digitViews[i]);
        }
    }

    public final void setDashes() {
        for (ImageView imageView : digitViews) {
            imageView.setImageResource(R.drawable.dau_am);
        }
    }

    public final void setNumberPadded(int maxVal, int value) {
        // Pads to the width of maxVal, at least 2: maxVal 100 and value 7 give "007". Slots past
        // the text are cleared, and characters past the last slot are dropped.
        int length = Math.max(2, (String.valueOf(maxVal).length()));


        final String format = "%0" + length + "d";
        final String text = String.format(Locale.ENGLISH, format, value);

        int size = text.length();
        for (int i = 0; i < digitViews.length; i++) {
            if (i < size) {
                final int digit = Character.getNumericValue(text.charAt(i));
                final int digiRes = ThemeColors.getDigitResource(this.size, digit);
                digitViews[i].setImageResource(digiRes);
                continue;
            }
            digitViews[i].setImageDrawable(null);
        }
    }

    public void setYear(int year) {
        // Needs four slots; the year 987 shows as 0987.
        final String text = String.format(Locale.ENGLISH, "%04d", year);

        for (int i = 0; i < text.length(); i++) {
            final int digit = Character.getNumericValue(text.charAt(i));
            final int digiRes = ThemeColors.getDigitResource(size, digit);
            digitViews[i].setImageResource(digiRes);
        }
    }

    public void setNumber(int value) {
        final String text = String.format(Locale.ENGLISH, "%02d", value);
        // Writes only as many slots as both the text and the array allow, leaving later slots
        // unchanged; 123 in two slots shows 12.
        final int size = Math.min(text.length(), digitViews.length);
        for (int i = 0; i < size; i++) {
            final int digit = Character.getNumericValue(text.charAt(i));
            final int digiRes = ThemeColors.getDigitResource(this.size, digit);
            digitViews[i].setImageResource(digiRes);
        }
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setSignedThreeDigits(int val) {
        // The sign is stripped before padding so that slot 0 can carry it: -45 gives 045, shown as
        // the setDashes image, 4, 5.
        final String text = String.format(Locale.ENGLISH, "%03d", Math.abs(val));
        final int hundreds = Character.getNumericValue(text.charAt(0));
        final int tens = Character.getNumericValue(text.charAt(1));
        final int units = Character.getNumericValue(text.charAt(2));

        if (val < 0) {
            digitViews[0].setImageResource(R.drawable.dau_am);
        } else if (hundreds == 0) {
            digitViews[0].setImageDrawable(null);
        } else {
            digitViews[0].setImageResource(ThemeColors.getDigitResource(size, hundreds));
        }

        digitViews[1].setImageResource(ThemeColors.getDigitResource(size, tens));
        digitViews[2].setImageResource(ThemeColors.getDigitResource(size, units));
    }

    public void setThreeDigits(int val) {
        // Unlike the signed version, leading zeros stay visible: 5 shows 0, 0, 5.
        final String text = String.format(Locale.ENGLISH, "%03d", val);
        final int hundreds = Character.getNumericValue(text.charAt(0));
        final int tens = Character.getNumericValue(text.charAt(1));
        final int units = Character.getNumericValue(text.charAt(2));

        digitViews[0].setImageResource(ThemeColors.getDigitResource(size, hundreds));
        digitViews[1].setImageResource(ThemeColors.getDigitResource(size, tens));
        digitViews[2].setImageResource(ThemeColors.getDigitResource(size, units));
    }
}
