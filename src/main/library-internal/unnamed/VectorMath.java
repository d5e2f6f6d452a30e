package unnamed;

/**
 * Vector functions that operate on a packed long that contains two float values
 * representing the X and Y components of a vector.
 */
public abstract class VectorMath
{
    public static final long ZERO_VECTOR = PackedFloats.pack(0.0f, 0.0f);
    public static final float PI = (float)Math.PI;
    public static final float TWO_PI = (float)(Math.PI * 2.0);

    /**
     * Returns a vector of the given length pointing in the direction of the given angle.
     * The result is a packed long containing the X and Y components of the vector.
     */
    public static long angleToVector(float length, float angleInRadians) {
        double angle = angleInRadians;
        // Adding the zero vector leaves the result unchanged. E.g. length 2 at π/2 gives about (0,
        // 2).
        return AlarmLabelUtils.plus (
                AlarmLabelUtils.times (PackedFloats.pack((float)Math.cos(angle), (float)Math.sin(angle)), length),
                ZERO_VECTOR
        );
    }

    /**
     * Linearly interpolates between [start] and [stop] with fraction [fraction].
     */
    public static final float lerp(float start, float stop, float fraction) {
        return (1.0f - fraction) * start + fraction * stop;
    }

    /**
     * Wraps [value] into the range [0, max); if value = max, 0 is returned.
     */
    public static final float wrap(float value, float max) {
        // Java's % keeps the dividend's sign, so a second modulo is needed for negatives: wrap(-1,
        // 360) = (-1 + 360) % 360 = 359.
        return ((value % max) + max) % max;
    }

    /**
     * Returns a normalized vector packed as a long containing the
     * X and Y components of the vector.
     */
    public static final long normalize(float x, float y) {
        // E.g. (3, 4) has length 5 and normalizes to (0.6, 0.8).
        float d = (float)Math.sqrt(x*x + y*y);
        if (d > 0) {
            return PackedFloats.pack(
                    x / d,
                    y / d
            );
        }
        // A zero-length or NaN input fails the d > 0 check; it is reported and 0 is returned.
        ReviewTaskListener.reportError("Required distance greater than zero");
        return 0;
    }

    /**
     * Returns the angle of the point (x, y) seen from the origin, in the range [0, 2π).
     */
    public static final float normalizedAngle(float x, float y) {
        float angle = (float) Math.atan2((double)y, (double)x);
        // atan2 returns (-π, π]. Adding 2π and taking the remainder maps it into [0, 2π), so -π/2
        // becomes 3π/2.
        return ((angle + TWO_PI) % TWO_PI);
    }
}
