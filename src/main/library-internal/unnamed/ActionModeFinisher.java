package unnamed;

import android.view.View;

import androidx.appcompat.widget.ActionBarContextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Listener that finishes an ActionBarContextView when its animation ends. A cancel skips the end
 * step until the next start.
 */
public final class ActionModeFinisher implements AnimationEventListener {
    public final View view;
    public boolean suspended;
    public int delay;

    public ActionModeFinisher(ActionBarContextView actionBarContextView) {
        this.view = actionBarContextView;
        this.suspended = false;
    }

    public ActionModeFinisher(FloatingActionButton floatingActionButton) {
        this.suspended = false;
        this.delay = 0;
        this.view = floatingActionButton;
    }

    @Override // unnamed.AnimationEventListener
    public void onAnimationEnd() {
        // After a cancel, the finish step is skipped until onAnimationStart clears the flag.
        if (this.suspended) {
            return;
        }
        // Only instances built with the ActionBarContextView constructor have a bar to finish.
        if (!(this.view instanceof ActionBarContextView)) return;
        ActionBarContextView actionBarContextView = (ActionBarContextView) this.view;
        actionBarContextView.l = null;
        ActionBarContextView.b(actionBarContextView, this.delay);
    }

    @Override // unnamed.AnimationEventListener
    public void onAnimationCancel() {
        this.suspended = true;
    }

    @Override // unnamed.AnimationEventListener
    public void onAnimationStart() {
        if (this.view instanceof ActionBarContextView) ActionBarContextView.a((ActionBarContextView) this.view);
        // Resetting here keeps a new run from being blocked by an earlier cancel.
        this.suspended = false;
    }
}
