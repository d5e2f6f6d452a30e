/*
 * Posted as a Runnable after a drag. Each run builds a new AnimatorSet and stores it on the
 * scroller before starting, so the scroller can cancel the most recent fade.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.cytatia.app.alarm.FastScroller;

/**
 * Kind 8, the only one: fades a FastScroller's letter handle out over 100 ms after a drag, then
 * hides it. A new touch cancels the fade through FastScroller.fadeAnimator.
 */
public final class HideTask implements Runnable {
    public final int kind;
    public final FastScroller scroller;

    public HideTask(int kind, FastScroller scroller) {
        this.kind = kind;
        this.scroller = scroller;
    }

    @Override
    public void run() {
        final View handle = scroller.handle;
        AnimatorSet fade = new AnimatorSet();
        fade.playTogether(ObjectAnimator.ofFloat(handle, "alpha", 1.0f, 0.0f).setDuration(100L));
        fade.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Alpha 0 alone would leave the handle laid out and touchable; GONE takes it out
                // of layout.
                handle.setVisibility(View.GONE);
            }
        });
        // Stored before start, so a touch arriving during the 100 ms can find and cancel this
        // fade.
        scroller.fadeAnimator = fade;
        fade.start();
    }
}
