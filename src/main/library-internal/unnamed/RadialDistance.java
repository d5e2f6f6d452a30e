package unnamed;

public final class RadialDistance {
    public final CurveSampler projection;
    public final Point2D center;
    public final float startAngle;
    public final float targetAngle;

    public RadialDistance(CurveSampler projection, Point2D center, float startAngle, float targetAngle) {
        this.projection = projection;
        this.center = center;
        this.startAngle = startAngle;
        this.targetAngle = targetAngle;
    }

    // How far the sampled point's angle around the center, relative to the start angle, lies from the
    // target angle
    public final float angularDistance(float t) {
        // The sampled point comes packed in a long and is unpacked into x and y below.
        long point = projection.pointAt(t);
        // The angle difference is wrapped by TWO_PI before the target angle is subtracted. abs keeps
        // the result non-negative, zero where the wrapped angle equals the target angle.
        return Math.abs(VectorMath.wrap(VectorMath.normalizedAngle(AlarmLabelUtils.unpackX(point) - center.x,
                AlarmLabelUtils.unpackY(point) - center.y) - this.startAngle, VectorMath.TWO_PI) - targetAngle);
    }
}
