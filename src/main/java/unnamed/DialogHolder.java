/*
 * One class stands in for three unrelated callback types, and which method may run depends on how
 * it was built. The dialog constructor sets holder and kind -1. The kind constructor leaves holder
 * null, and only the cast in each method shows which owner type it needs.
 */
package unnamed;

import com.cytatia.app.alarm.activity.SetAlarmActivity;
import com.cytatia.app.alarm.pickercolor.ColorPickerDialog;
import com.cytatia.app.alarm.view.FoodView;
import com.cytatia.app.alarm.view.MiniGameView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;

/**
 * The hue strip's listener: it carries the ColorPickerDialog whose colour area the strip updates.
 * The kind form serves other owners: 10 a MiniGameView's foods, 15 SetAlarmActivity's DayView,
 * 12 the ReviewPromptHelper waiting for the store's review info.
 */
public final class DialogHolder implements ColorChangedListener, FoodListener, OnCompleteListener<ReviewInfo> {
    public final ColorPickerDialog holder;
    public final int kind;
    public final Object owner;

    public DialogHolder(ColorPickerDialog holder) {
        this.holder = holder;
        // -1 matches none of the kinds the other constructor is given.
        this.kind = -1;
        // In this form, owner and holder refer to the same dialog.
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

    /** Kind 12: without the store the task fails and no review is shown. */
    @Override
    public void onComplete(Task<ReviewInfo> task) {
        if (task.isSuccessful()) {
            // Only a successful task sets reviewInfo and pendingShow; a failed one leaves the
            // helper unchanged.
            ReviewPromptHelper helper = (ReviewPromptHelper) owner;
            helper.reviewInfo = task.getResult();
            helper.pendingShow = true;
        }
    }
}
