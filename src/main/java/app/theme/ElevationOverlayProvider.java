package app.theme;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

import androidx.core.graphics.ColorUtils;

import app.res.ThemeAttr;
import app.typography.ThemeResolver;
import app.util.FileUtils;

/**
 * Tints surface-coloured backgrounds by elevation, reading every setting from theme attributes
 * once at construction.
 */
public final class ElevationOverlayProvider {
    private final boolean overlayEnabled;
    private final int overlayColor;
    private final int accentColor;
    private final int surfaceColor;
    private final float displayDensity;
    private static final int OVERLAY_ALPHA = (int) Math.round(5.1000000000000005d);

    public ElevationOverlayProvider(Context context) {
        boolean enabled = false;
        // Overlays stay off unless the attribute resolves to a true boolean; any other type counts
        // as false.
        TypedValue enabledValue = ThemeResolver.resolveAttribute(context, ThemeAttr.elevationOverlayEnabled);
        // 18 is TypedValue.TYPE_INT_BOOLEAN
        if (enabledValue != null && enabledValue.type == 18 && enabledValue.data != 0) {
            enabled = true;
        }
        int surface = 0;
        TypedValue overlayValue = ThemeResolver.resolveAttribute(context, ThemeAttr.elevationOverlayColor);
        // Colour attributes that do not resolve fall back to 0.
        int overlay = overlayValue != null ? overlayValue.data : 0;
        TypedValue accentValue = ThemeResolver.resolveAttribute(context, ThemeAttr.elevationOverlayAccentColor);
        int accent = accentValue != null ? accentValue.data : 0;
        TypedValue surfaceValue = ThemeResolver.resolveAttribute(context, ThemeAttr.colorSurface);
        if (surfaceValue != null) {
            surface = surfaceValue.data;
        }
        float density = context.getResources().getDisplayMetrics().density;
        this.overlayEnabled = enabled;
        this.overlayColor = overlay;
        this.accentColor = accent;
        this.surfaceColor = surface;
        this.displayDensity = density;
    }

    /**
     * Only colours whose opaque form equals the theme surface are changed, and the original alpha
     * is put back on the result. Elevation is in pixels and divided by density to get dp.
     */
    public final int compositeOverlay(int color, float elevation) {
        int accent;
        if (this.overlayEnabled && ColorUtils.setAlphaComponent(color, 255) == this.surfaceColor) {
            // overlay strength grows logarithmically with the elevation in dp, capped at 1
            float alphaFraction = (this.displayDensity <= 0.0f || elevation <= 0.0f) ? 0.0f : Math.min(((((float) Math.log1p(elevation / this.displayDensity)) * 4.5f) + 2.0f) / 100.0f, 1.0f);
            // Example: 4 dp gives (ln 5 × 4.5 + 2) / 100 ≈ 0.092. Zero elevation or density gives
            // 0, so neither tint nor accent is applied.
            int alpha = Color.alpha(color);
            int blended = FileUtils.lerpColor(alphaFraction, ColorUtils.setAlphaComponent(color, 255), this.overlayColor);
            // The accent is laid on at alpha 5 of 255, about 2%, and only when some overlay
            // applies and an accent colour is set.
            if (alphaFraction > 0.0f && (accent = this.accentColor) != 0) {
                blended = ColorUtils.compositeColors(ColorUtils.setAlphaComponent(accent, OVERLAY_ALPHA), blended);
            }
            return ColorUtils.setAlphaComponent(blended, alpha);
        }
        return color;
    }

    public final int overlayOnSurface(float elevation) {
        return compositeOverlay(this.surfaceColor, elevation);
    }

    public final boolean isOverlayEnabled() {
        return this.overlayEnabled;
    }
}
