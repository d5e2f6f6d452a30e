/*
 * Each row item gets its own listener, which remembers the item's position in index. kind routes
 * the tap to the owning view or activity, cast from owner.
 */
package unnamed;

import android.view.View;

import com.cytatia.app.alarm.activity.ThemesActivity;
import com.cytatia.app.alarm.view.DayView;
import com.cytatia.app.alarm.view.KeyBoardView;

/**
 * A tap on one item of a row. Kind 0: a DayView weekday (index = day array index), 1: a
 * KeyBoardView digit (index = digit), 2: a ThemesActivity screen colour swatch.
 */
public final class ColorItemClickListener implements View.OnClickListener {
    public final Object owner;
    public final int index;
    public final int kind;

    public ColorItemClickListener(Object owner, int index, int kind) {
        this.owner = owner;
        this.index = index;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0: {
                DayView dayView = (DayView) owner;
                // The array is the alarm's own days array, so the alarm sees the change at once.
                dayView.enabledDays[index] = !dayView.enabledDays[index];
                // The row is redrawn from the flipped array before onDaysChanged, so it already
                // shows the new state when the next-alarm text is recomputed.
                dayView.updateDays(dayView.enabledDays, dayView.dayListener);
                dayView.dayListener.onDaysChanged();
                return;
            }
            case 1: {
                KeyBoardView keyBoard = (KeyBoardView) owner;
                // Without a listener, the keyboard ignores taps.
                if (keyBoard.clickListener != null) {
                    keyBoard.clickListener.onDigitEntered(index);
                }
                return;
            }
            default: {
                ThemesActivity activity = (ThemesActivity) owner;
                // The swatch colour is looked up from its index, so the activity receives both the
                // position and the resolved colour.
                activity.selectScreenColor(index, ThemeColors.getColorForIndex(activity, index));
            }
        }
    }
}
