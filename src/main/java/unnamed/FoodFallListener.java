/*
 * Attached to a food's fall animator. onAnimationEnd also runs after a cancel, so the
 * animationCancelled flag tells a landing from an interruption.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.cytatia.app.alarm.view.FoodView;

/**
 * Ends a food's fall: unless the fall was cancelled (a tap, or the view left the window), the food
 * has reached the bottom and its listener is told.
 */
public final class FoodFallListener extends AnimatorListenerAdapter {
    public final FoodView food;

    public FoodFallListener(FoodView food) {
        this.food = food;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // A food with no listener lands silently.
        if (!food.animationCancelled && food.foodListener != null) {
            food.foodListener.onFoodLanded(food);
        }
    }
}
