/*
 * An Android interpolator that maps input t to 1 + (t - 1)^5, rising fast from 0 and settling at
 * 1.
 */
package unnamed;

import android.view.animation.Interpolator;

public final class QuinticEaseOutInterpolator implements Interpolator {
    public final int easing;

    public QuinticEaseOutInterpolator(int easing) {
        this.easing = easing;
    }

    @Override
    public final float getInterpolation(float input) {
        // For input 0.5, shifted is -0.5 and the result is 1 - 0.03125 = 0.96875.
        float shifted = input - 1.0f;
        return shifted * shifted * shifted * shifted * shifted + 1.0f;
    }
}
