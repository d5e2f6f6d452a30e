/*
 * One click listener with two unrelated behaviours picked by kind. owner and target change type
 * with it: for kind 0 they are a CheckBoxView and an optional OnCheckedListener; for any other
 * kind they are the HomeActivity and the button's parent ViewGroup.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.cytatia.app.alarm.activity.HomeActivity;
import com.cytatia.app.alarm.activity.ThemesActivity;
import com.cytatia.app.alarm.view.CheckBoxView;

/**
 * Kind 0: a CheckBoxView toggles and tells its OnCheckedListener. Kind 1: the round "change skin"
 * button of the home screen opens the themes screen once; it then leaves its layout for good
 * ("one_changed_themes" false).
 */
public final class CheckedClickListener implements View.OnClickListener {
    public final int kind;
    public final Object owner;
    public final Object target;

    public CheckedClickListener(Object owner, Object target, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        if (kind == 0) {
            CheckBoxView box = (CheckBoxView) owner;
            // The listener reads box.checked after setChecked, so it receives the new state.
            box.setChecked(!box.checked);
            if (target != null) {
                ((OnCheckedListener) target).onCheckedChanged(box.checked);
            }
            return;
        }
        HomeActivity home = (HomeActivity) owner;
        // Written before the launch, so the flag is saved even if the themes screen never returns
        // a result.
        MultiTypeHolder2.getInstance(home).putBoolean("one_changed_themes", false);
        ((ViewGroup) target).removeView(view);
        // As for the settings screen, the result makes home re-apply the theme and screen colour.
        home.resultLauncher.launch(new Intent(home, ThemesActivity.class));
    }
}
