/*
 * A path step that appends an elliptical arc to a Path that is already transformed. The arc's
 * bounds and angles are given in the step's local coordinates. applyToPath maps the path back
 * through the inverse matrix, adds the arc there, then maps it forward again, so the arc receives
 * the same transform as the rest of the path.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

public final class ArcPathShape extends PathStep {
    public final float left;
    public final float top;
    public final float right;
    public final float bottom;
    /**
     * Shared by all instances and overwritten on each applyToPath call.
     */
    public static final RectF BOUNDS = new RectF();
    public float startAngle;
    public float sweepAngle;

    public ArcPathShape(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public final void applyToPath(Matrix matrix, Path path) {
        Matrix inverse = scratchMatrix;
        matrix.invert(inverse);
        path.transform(inverse);
        BOUNDS.set(left, top, right, bottom);
        // forceMoveTo is false, so a line joins the current point to the arc's start.
        path.arcTo(BOUNDS, startAngle, sweepAngle, false);
        path.transform(matrix);
    }
}
