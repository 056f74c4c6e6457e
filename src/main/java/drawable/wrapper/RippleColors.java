/*
 * Static helpers that prepare ColorStateLists for ripple drawables. One replaces a null list and
 * warns about a transparent default color. One tests whether a state set is both enabled and
 * active. One builds a two-entry list whose colors have their alpha doubled.
 */
package drawable.wrapper;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.util.StateSet;

public final class RippleColors {
    public static final int NONE = 0;
    private static final int[] PRESSED_STATE_SET = {android.R.attr.state_pressed};
    private static final int[] SELECTED_PRESSED_STATE_SET = {android.R.attr.state_selected, android.R.attr.state_pressed};
    private static final int[] SELECTED_STATE_SET = {android.R.attr.state_selected};
    static final String TAG = RippleColors.class.getSimpleName();
    private static final int[] ENABLED_PRESSED_STATE_SET = {android.R.attr.state_enabled, android.R.attr.state_pressed};

    private RippleColors() {
    }

    /**
     * Returns a non-null input unchanged. On API 22 through 27 it only logs a warning when the
     * default color is fully transparent but the enabled-pressed color is not.
     */
    public static ColorStateList ensureNonTransparentColor(ColorStateList color) {
        if (color == null) {
            color = ColorStateList.valueOf(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1 && Color.alpha(color.getDefaultColor()) == 0 && Color.alpha(color.getColorForState(ENABLED_PRESSED_STATE_SET, 0)) != 0) {
            Log.w(TAG, "Use a non-transparent color for the default color as it will be used to finish ripple animations.");
        }
        return color;
    }

    /**
     * True only when state_enabled is present along with at least one of focused, pressed or
     * hovered. For example, {enabled, pressed} gives true, while {pressed} alone gives false.
     */
    public static boolean isEnabledAndActive(int[] stateSet) {
        boolean hasEnabled = false;
        boolean hasActive = false;
        for (int state : stateSet) {
            if (state == android.R.attr.state_enabled) {
                hasEnabled = true;
            } else if (state == android.R.attr.state_focused || state == android.R.attr.state_pressed || state == android.R.attr.state_hovered) {
                hasActive = true;
            }
        }
        return hasEnabled && hasActive;
    }

    public static ColorStateList createRippleColorList(ColorStateList tintColors) {
        // ColorStateList uses the first entry that matches. Selected must come first, and
        // StateSet.NOTHING, which matches any state, must stay last as the fallback holding the
        // pressed color.
        return new ColorStateList(new int[][]{SELECTED_STATE_SET, StateSet.NOTHING}, new int[]{getAlphaColorForState(tintColors, SELECTED_PRESSED_STATE_SET), getAlphaColorForState(tintColors, PRESSED_STATE_SET)});
    }

    private static int getAlphaColorForState(ColorStateList tintColors, int[] states) {
        // With a null list the color stays 0, and its alpha of 0 is still 0 after doubling.
        int currentColor = 0;
        if (tintColors != null) {
            currentColor = tintColors.getColorForState(states, tintColors.getDefaultColor());
        }
        // Doubles the alpha and caps it at 255, so alpha 80 becomes 160 and alpha 200 becomes 255.
        return androidx.core.graphics.ColorUtils.setAlphaComponent(currentColor, Math.min(Color.alpha(currentColor) * 2, 255));
    }
}
