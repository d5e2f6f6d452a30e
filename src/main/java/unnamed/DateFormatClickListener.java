package unnamed;

import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.cytatia.app.alarm.activity.SettingActivity;

/**
 * The date format row of the settings screen: a popup shows the given date in the three formats
 * ("en" d/m/y, "ko" y/m/d, "usa" m/d/y) and stores the one picked.
 */
public final class DateFormatClickListener implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
    private static final String[] FORMATS = {"en", "ko", "usa"};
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
        Menu menu = popup.getMenu();
        // The same left-to-right mark as the row's own text.
        menu.add(0, 0, 0, "\u200e" + date + "/" + month + "/" + year);
        menu.add(0, 1, 1, "\u200e" + year + "/" + month + "/" + date);
        menu.add(0, 2, 2, "\u200e" + month + "/" + date + "/" + year);
        popup.setOnMenuItemClickListener(this);
        popup.show();
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        MultiTypeHolder2.getInstance(activity).putString("format_ngay_thang_nam", FORMATS[item.getItemId()]);
        activity.tvFormatDate.setText(item.getTitle());
        activity.settingChanged = true;
        return true;
    }
}
