/*
 * Per-frame listener for an animation of a search view's rounded, clipped layout. On each tick it
 * passes fixed clip bounds and eight corner values to the layout held in searchView.c. Each corner
 * value comes from o4.a applied to cornerRadius, the matching entry of startCorners and the
 * animated fraction, so startCorners must have at least eight entries.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.graphics.Rect;

import com.google.android.material.internal.ClippableRoundedCornerLayout;

public final class SearchBoundsUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    
    public final com.google.android.material.search.e searchView;
    public final float cornerRadius;
    public final float[] startCorners;
    public final Rect clipBounds;

    public SearchBoundsUpdateListener(com.google.android.material.search.e searchView, float cornerRadius, float[] startCorners, Rect clipBounds) {
        this.searchView = searchView;
        this.cornerRadius = cornerRadius;
        this.startCorners = startCorners;
        this.clipBounds = clipBounds;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The corners follow the animator's interpolated progress rather than the value it
        // animates.
        float animatedFraction = valueAnimator.getAnimatedFraction();
        float[] corners = this.startCorners;
        float corner0 = o4.a(this.cornerRadius, corners[0], animatedFraction);
        float corner1 = o4.a(this.cornerRadius, corners[1], animatedFraction);
        float corner2 = o4.a(this.cornerRadius, corners[2], animatedFraction);
        float corner3 = o4.a(this.cornerRadius, corners[3], animatedFraction);
        float corner4 = o4.a(this.cornerRadius, corners[4], animatedFraction);
        float corner5 = o4.a(this.cornerRadius, corners[5], animatedFraction);
        float corner6 = o4.a(this.cornerRadius, corners[6], animatedFraction);
        float corner7 = o4.a(this.cornerRadius, corners[7], animatedFraction);
        ClippableRoundedCornerLayout layout = this.searchView.c;
        // A new eight-element array is built every frame, and clipBounds is read each time.
        // Changes to that Rect after construction therefore show on the next frame.
        layout.a(this.clipBounds.left, this.clipBounds.top, this.clipBounds.right, this.clipBounds.bottom, new float[]{corner0, corner1, corner2, corner3, corner4, corner5, corner6, corner7});
    }
}
