/*
 * Drawable constant state that adds a RectF of bounds to the shape model kept by
 * ShapeDrawableState. newDrawable creates an mp tied to this state and invalidates it.
 */
package unnamed;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

public final class RectShapeState extends ShapeDrawableState {

    @NonNull
    public final RectF bounds;

    public RectShapeState(@NonNull ts0 shapeAppearanceModel, @NonNull RectF bounds) {
        super(shapeAppearanceModel);
        this.bounds = bounds;
    }

    public RectShapeState(@NonNull RectShapeState orig) {
        super(orig);
        // Only the reference is copied, so the copy and the original share one RectF.
        bounds = orig.bounds;
    }

    @NonNull
    @Override
    public final Drawable newDrawable() {
        mp drawable = new mp(this);
        drawable.rectShapeState = this;
        drawable.invalidateSelf();
        return drawable;
    }
}
