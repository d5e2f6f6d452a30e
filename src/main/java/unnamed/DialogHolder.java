package unnamed;

import com.cytatia.app.alarm.activity.SetAlarmActivity;
import com.cytatia.app.alarm.pickercolor.ColorPickerDialog;
import com.cytatia.app.alarm.view.FoodView;
import com.cytatia.app.alarm.view.MiniGameView;

/**
 * The hue strip's listener: it carries the ColorPickerDialog whose colour area the strip updates.
 * The kind form serves other owners: 10 a MiniGameView's foods, 15 SetAlarmActivity's DayView.
 */
public final class DialogHolder implements ColorChangedListener, FoodListener {
    public final ColorPickerDialog holder;
    public final int kind;
    public final Object owner;

    public DialogHolder(ColorPickerDialog holder) {
        this.holder = holder;
        this.kind = -1;
        this.owner = holder;
    }

    public DialogHolder(int kind, Object owner) {
        this.holder = null;
        this.kind = kind;
        this.owner = owner;
    }

    /** Kind 10: an untapped food that reaches the bottom counts as a wrong answer. */
    @Override
    public void onFoodLanded(FoodView food) {
        ((MiniGameView) owner).onFoodTapped(-1);
    }

    /** Kind 15: a weekday was toggled in the alarm's days. */
    public void onDaysChanged() {
        ((SetAlarmActivity) owner).updateNextAlarmText();
    }
}
