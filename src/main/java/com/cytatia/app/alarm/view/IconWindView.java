/*
 * An image view that spins its wind icon endlessly, faster for stronger wind. The constructor
 * starts it from the value stored under float_wind, and setWind restarts it at a new speed.
 */
package com.cytatia.app.alarm.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import androidx.appcompat.widget.AppCompatImageView;

import com.cytatia.app.alarm.clock.pro.R;

import unnamed.MultiTypeHolder2;

public class IconWindView extends AppCompatImageView {

    public RotateAnimation rotateAnimation;

    public IconWindView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.setImageResource(R.drawable.ic_wind);
        this.setWind(((SharedPreferences) MultiTypeHolder2.getInstance(context).secondary).getFloat("float_wind", -1.0F));
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.rotateAnimation != null) {
            this.rotateAnimation.cancel();
            this.rotateAnimation = null;
        }
    }

    public void setWind(final float wind) {
        // One turn lasts 12000 ms at wind 0 and shrinks linearly to the 50 ms floor at wind 8 or
        // more; wind 4 gives 6000 ms, and the stored default of -1 gives 13500 ms.
        long time = (int) Math.max(50.0F, 12000.0F - wind / 8.0F * 12000.0F);

        // Cancelling the old animation first keeps only one rotation attached.
        if (this.rotateAnimation != null) {
            this.rotateAnimation.cancel();
            this.rotateAnimation = null;
        }
        this.rotateAnimation = new RotateAnimation(
                0, 359,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        this.rotateAnimation.setDuration(time);
        this.rotateAnimation.setInterpolator(new LinearInterpolator()); // đều đều
        this.rotateAnimation.setFillAfter(true);
        this.rotateAnimation.setRepeatCount(Animation.INFINITE);
        this.startAnimation(this.rotateAnimation);
    }
}
