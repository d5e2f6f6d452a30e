/*
 * An image view, hidden until other code shows it, that displays one of three food drawables
 * picked by setFood and holds an animator and listener supplied elsewhere. Detaching from the
 * window sets detached and cancels any running animation.
 */
package com.cytatia.app.alarm.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.cytatia.app.alarm.clock.pro.R;

import unnamed.FoodListener;

public class FoodView extends AppCompatImageView {

    public boolean detached = false;
    public ObjectAnimator animator;
    public FoodListener foodListener;
    public boolean animationCancelled = false;
    public int food;

    public FoodView(Context context) {
        super(context);

        this.setVisibility(View.INVISIBLE);
    }

    public final void cancelAnimation() {
        // The flag is set even when no animator exists, so code that checks it later still sees
        // the cancel.
        this.animationCancelled = true;
        if (this.animator != null) {
            this.animator.cancel();
            this.animator = null;
        }
    }

    public int getFood() {
        return this.food;
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.detached = true;
        this.cancelAnimation();
    }


    public void setFood(final int food) {
        this.food = food;
        // Values other than 0, 1 and 2 are still stored but leave the current image unchanged.
        switch (food) {
            case 0:
                this.setImageResource(R.drawable.cu_ca_rot);
                break;
            case 1:
                this.setImageResource(R.drawable.bong_hoa);
                break;
            case 2:
                this.setImageResource(R.drawable.hat_de);
                break;
        }
    }

    public void setOnListener(FoodListener listener) {
        this.foodListener = listener;
    }
}
