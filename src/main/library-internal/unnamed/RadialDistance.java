/*
 * Measures how far the angle of a curve point around a fixed center lies from a start angle,
 * offset by a tolerance. Only the curve parameter varies between calls; the sampler, center and
 * both angles are fixed at construction.
 */
package unnamed;

public final class RadialDistance {
    public final CurveSampler projection;
    public final Point2D center;
    public final float startAngle;
    public final float tolerance;

    public RadialDistance(CurveSampler projection, Point2D center, float startAngle, float tolerance) {
        this.projection = projection;
        this.center = center;
        this.startAngle = startAngle;
        this.tolerance = tolerance;
    }

    // Angle of the sampled point around the center, relative to the start angle, minus the tolerance
    public final float angularDistance(float f) {
        CurveSampler projection = this.projection;
        Point2D center = this.center;
        long point = projection.pointAt(f);
        // The sampled point comes packed in a long and is split into its coordinates before they
        // are measured from the center. The angle difference is wrapped by 2π before the tolerance
        // is subtracted and the absolute value taken.
        return Math.abs(VectorMath.wrap(VectorMath.normalizedAngle(AlarmLabelUtils.unpackX(point) - center.x,
                AlarmLabelUtils.unpackY(point) - center.y) - this.startAngle, VectorMath.TWO_PI) - tolerance);
    }
}
