/*
 * Holds three NumberView fields for date, month and year, arranged in the order of the user's date
 * format preference.
 */
package com.cytatia.app.alarm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.cytatia.app.alarm.clock.pro.R;

import unnamed.MultiTypeHolder2;

public class DateMonthYearView extends FrameLayout {
    public NumberView dateView, monthView, yearView;

    public DateMonthYearView(Context context) {
        super(context);
        initViews(context);
    }

    public DateMonthYearView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public final void initViews(Context context) {
        int layoutId;
        String dateFormat = MultiTypeHolder2.getInstance(context).getDateFormat();
        // "usa" gives month-date-year, "ko" gives year-month-date, and any other value gives
        // date-month-year. A null format would throw here, because switching on a null String
        // raises NullPointerException.
        switch (dateFormat) {
            case "usa": {
                layoutId = R.layout.layout_month_date_year;
            }
            break;
            case "ko": {
                layoutId = R.layout.layout_year_month_date;
            }
            break;
            default: {
                layoutId = R.layout.layout_date_month_year;
            }
            break;
        }
        View root = LayoutInflater.from(context).inflate(layoutId, this, false);
        addView(root);
        // Each of the three layouts must define number_date, number_month and number_year, or
        // these fields stay null.
        dateView = root.findViewById(R.id.number_date);
        monthView = root.findViewById(R.id.number_month);
        yearView = root.findViewById(R.id.number_year);
    }
}
