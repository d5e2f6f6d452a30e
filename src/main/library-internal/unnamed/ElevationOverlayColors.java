/*
 * Computes the surface color to draw at a given elevation under the theme's elevation-overlay
 * attributes. The constructor resolves the enabled flag, overlay, accent and surface colors, and
 * the screen density. compositeOverlay then tints only backgrounds that match the surface color,
 * using an overlay strength that grows logarithmically with elevation in dp.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;

import com.cytatia.app.alarm.clock.pro.R;

public final class ElevationOverlayColors {
    /**
     * Math.round gives 5, the accent alpha out of 255.
     */
    public static final int OVERLAY_ACCENT_COLOR_ALPHA = (int) Math.round(5.1000000000000005);
    public final boolean enabled;
    public final int accentColor;
    public final int surfaceColor;
    public final float density;
    public final int overlayColor;

    public ElevationOverlayColors(Context context) {
        boolean enabled = AlarmLabelUtils.resolveBoolean(context, R.attr.elevationOverlayEnabled, false);
        int overlayColor = ThemeColors.resolveColor(context, R.attr.elevationOverlayColor, 0);
        int accentColor = ThemeColors.resolveColor(context, R.attr.elevationOverlayAccentColor, 0);
        int surfaceColor = ThemeColors.resolveColor(context, R.attr.colorSurface, 0);
        float density = context.getResources().getDisplayMetrics().density;
        this.enabled = enabled;
        this.overlayColor = overlayColor;
        this.accentColor = accentColor;
        this.surfaceColor = surfaceColor;
        this.density = density;
    }

    public final int compositeOverlay(int backgroundColor, float elevation) {
        // Alpha is ignored when comparing, so only backgrounds matching the surface color get an
        // overlay, and all other colors come back unchanged.
        if (!enabled || ColorMath.withAlpha(backgroundColor, 255) != surfaceColor) {
            return backgroundColor;
        }
        float overlayAlphaFraction = 0.0f;
        if (!(density <= 0.0f) && !(elevation <= 0.0f)) {
            // Elevation is converted to dp, and the fraction is (4.5*ln(1+dp)+2)/100. For example,
            // 8px at density 2 is 4dp, giving (4.5*1.609+2)/100 ≈ 0.092. A non-positive density or
            // elevation leaves it at 0.
            overlayAlphaFraction = ((((float) Math.log1p(elevation / density)) * 4.5f) + 2.0f) / 100.0f;
        }
        float clampedAlphaFraction = Math.min(overlayAlphaFraction, 1.0f);
        int backgroundAlpha = Color.alpha(backgroundColor);
        int surfaceColorWithoutAlpha = ColorMath.withAlpha(backgroundColor, 255);
        int result = ThemeColors.layer(surfaceColorWithoutAlpha, clampedAlphaFraction, overlayColor);
        // The accent is added only when some overlay applies and an accent color is set.
        if (clampedAlphaFraction > 0.0f && accentColor != 0) {
            int accent = ColorMath.withAlpha(accentColor, OVERLAY_ACCENT_COLOR_ALPHA);
            result = ColorMath.composite(accent, result);
        }
        // The background's original alpha is put back on the result.
        return ColorMath.withAlpha(result, backgroundAlpha);
    }
}
