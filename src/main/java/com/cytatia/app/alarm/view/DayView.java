/*
 * Shows a row of seven weekday labels that act as a repeat-day picker. The constructor reads the
 * tint, inflates the labels, then calls setFirstDay with the first day of week read from
 * MultiTypeHolder2, so the labels carry day names in that order. updateDays later maps a boolean
 * array onto the labels, giving enabled days the tinted check background and, when a listener is
 * given, a click listener per label.
 */
package com.cytatia.app.alarm.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.cytatia.app.alarm.clock.pro.R;

import unnamed.ColorItemClickListener;
import unnamed.MultiTypeHolder2;
import unnamed.ThemeColors;
import unnamed.DialogHolder;

public class DayView extends ConstraintLayout {

    public final int tintColor;
    /**
     * Filled in on-screen order by the constructor; slot 0 shows the day for firstDay, not a fixed
     * weekday.
     */
    public final AppCompatTextView[] dayLabels = new AppCompatTextView[7];
    public final Drawable checkDrawable;
    public boolean[] enabledDays;
    public int firstDay;
    public DialogHolder dayListener;

    public DayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int color;
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.DayView);

        try {
            // A result of 0 (attribute unset, or set to fully transparent) falls back to the theme
            // tint below.
            color = a.getColor(R.styleable.DayView_dayTint, 0);
        } finally {
            a.recycle();
        }
        if (color == 0) color = ThemeColors.getColorOnSurface(context);
        this.tintColor = color;

        // This single tinted drawable instance becomes the background of every enabled label.
        this.checkDrawable = context.getDrawable(R.drawable.circle_check_day);
        if (this.checkDrawable != null) {
            this.checkDrawable.setTint(this.tintColor);
        }

        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_day_view, this, true);

        // All seven labels must be found before setFirstDay runs below, since it dereferences
        // every slot.
        this.dayLabels[0] = this.findViewById(R.id.item_0);
        this.dayLabels[1] = this.findViewById(R.id.item_1);
        this.dayLabels[2] = this.findViewById(R.id.item_2);
        this.dayLabels[3] = this.findViewById(R.id.item_3);
        this.dayLabels[4] = this.findViewById(R.id.item_4);
        this.dayLabels[5] = this.findViewById(R.id.item_5);
        this.dayLabels[6] = this.findViewById(R.id.item_6);

        MultiTypeHolder2 holder = MultiTypeHolder2.getInstance(context);
        final int firstDay = holder.getFirstDayOfWeek();
        this.setFirstDay(firstDay);
    }

    public final void updateDays(boolean[] dayEnable, DialogHolder listener) {
        this.enabledDays = dayEnable;
        this.dayListener = listener;
        // day starts at the value for firstDay and wraps from 7 back to 1, so with a start of 2,
        // label 0 reads enabledDays[1], label 5 reads enabledDays[6] and label 6 reads
        // enabledDays[0]; the start must lie in 1..7 and dayEnable needs seven entries.
        int day = ThemeColors.getWeekdayIndex(this.firstDay);
        for (int i = 0; i < 7; i++) {
            final AppCompatTextView dayLabel = this.dayLabels[i];
            if (this.enabledDays[day - 1]) {
                dayLabel.setBackground(this.checkDrawable);
            } else {
                dayLabel.setBackground(null);
            }
            // A null listener leaves in place any click listeners set by an earlier call.
            if (this.dayListener != null) {
                dayLabel.setOnClickListener(new ColorItemClickListener(this, day - 1, 0));
            }
            if (++day > 7) day = 1;
        }
    }

    /**
     * Changes only text and color; backgrounds keep the order used by the last updateDays call, so
     * call updateDays again after changing the first day.
     */
    public void setFirstDay(int firstDay) {
        this.firstDay = firstDay;
        int day = ThemeColors.getWeekdayIndex(this.firstDay);
        final Context context = getContext();
        for (int i = 0; i < 7; i++) {
            final TextView dayLabel = this.dayLabels[i];
            dayLabel.setText(ThemeColors.getDayName(context, day));
            dayLabel.setTextColor(this.tintColor);
            if (++day > 7) day = 1;
        }
    }
}
