/*
 * An image view that holds an animation runnable plus the flags it reads (stopped, frame index,
 * fast mode); detaching stops the animation.
 */
package com.cytatia.app.alarm.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import unnamed.DispatchRunnable;

public class IconAlarmDefaultAnimation extends AppCompatImageView {

    public final DispatchRunnable animationRunnable = new DispatchRunnable(13, this);
    public boolean stopped = true;
    public int animationIndex = 0;
    public boolean fastType = false;

    public IconAlarmDefaultAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.stopped = true;
        // getHandler returns null when the view is not attached, so the removal is skipped then;
        // stopped is set first either way.
        final Handler handler = getHandler();
        if (handler != null) {
            handler.removeCallbacks(this.animationRunnable);
        }
    }

    public void setTypeFast(final boolean typeFast) {
        this.fastType = typeFast;
    }
}
