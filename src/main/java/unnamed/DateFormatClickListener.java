/*
 * Built with the day, month and year to display. onClick fills the three menu items from these
 * numbers, in item order. onMenuItemClick maps the chosen item id back to a format code, stores it
 * under format_ngay_thang_nam and shows the item's title on the row.
 */
package unnamed;

import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.cytatia.app.alarm.activity.SettingActivity;
import com.cytatia.app.alarm.clock.pro.R;

/**
 * The date format row of the settings screen: popup_menu_day_month_year shows the given date in
 * the three formats ("en" d/m/y, "ko" y/m/d, "usa" m/d/y) and stores the one picked.
 */
public final class DateFormatClickListener implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
    public final SettingActivity activity;
    public final int date;
    public final int month;
    public final int year;

    public DateFormatClickListener(SettingActivity activity, int date, int month, int year) {
        this.activity = activity;
        this.date = date;
        this.month = month;
        this.year = year;
    }

    @Override
    public final void onClick(View view) {
        PopupMenu popup = new PopupMenu(activity, view, Gravity.END);
        popup.inflate(R.menu.popup_menu_day_month_year);
        Menu menu = popup.getMenu();
        // The same left-to-right mark as the row's own text.
        menu.getItem(0).setTitle("\u200e" + date + "/" + month + "/" + year);
        // Day 7, month 4 and year Y give 7/4/Y, Y/4/7 and 4/7/Y. The numbers are not zero-padded.
        menu.getItem(1).setTitle("\u200e" + year + "/" + month + "/" + date);
        menu.getItem(2).setTitle("\u200e" + month + "/" + date + "/" + year);
        popup.setOnMenuItemClickListener(this);
        popup.show();
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        MultiTypeHolder2.getInstance(activity).putString("format_ngay_thang_nam",
                id == R.id.yyyy_mm_dd ? "ko" : id == R.id.mm_dd_yyyy ? "usa" : "en");
        // The row shows the chosen title, left-to-right mark included.
        activity.tvFormatDate.setText(item.getTitle());
        activity.settingChanged = true;
        // Returning true marks the click as handled.
        return true;
    }
}
