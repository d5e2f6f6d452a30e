/*
 * Animation listener that finishes an ActionBarContextView when its animation ends without being
 * canceled. A cancel sets canceled, so the end that follows is ignored. A start calls
 * ActionBarContextView.a and clears the flag for the next run. On end it clears the bar's l field
 * and calls b with finalVisibility. An instance built around a FloatingActionButton only tracks
 * the flag.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.widget.ActionBarContextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class ActionModeFinisher implements AnimationEventListener {
    public final View view;
    public boolean canceled;
    /**
     * Handed to b when the animation ends. It is 0 after either constructor.
     */
    public int finalVisibility;

    public ActionModeFinisher(ActionBarContextView actionBarContextView) {
        this.view = actionBarContextView;
        this.canceled = false;
    }

    public ActionModeFinisher(FloatingActionButton floatingActionButton) {
        this.canceled = false;
        this.finalVisibility = 0;
        this.view = floatingActionButton;
    }

    @Override // unnamed.AnimationEventListener
    public void onAnimationEnd() {
        if (this.canceled) {
            return;
        }
        // Only instances built with the ActionBarContextView constructor have a bar to finish.
        if (!(this.view instanceof ActionBarContextView)) return;
        ActionBarContextView actionBarContextView = (ActionBarContextView) this.view;
        actionBarContextView.l = null;
        ActionBarContextView.b(actionBarContextView, this.finalVisibility);
    }

    @Override // unnamed.AnimationEventListener
    public void onAnimationCancel() {
        this.canceled = true;
    }

    @Override // unnamed.AnimationEventListener
    public void onAnimationStart() {
        if (this.view instanceof ActionBarContextView) ActionBarContextView.a((ActionBarContextView) this.view);
        this.canceled = false;
    }
}
