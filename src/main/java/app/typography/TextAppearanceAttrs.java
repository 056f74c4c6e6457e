/*
 * Reads colour, drawable and dimension attributes from styled attribute arrays. For colours and
 * drawables, a resource ID is first resolved through ResourceUtils, falling back to the array's
 * own getter when there is no ID or that lookup returns null. Dimensions that reference a theme
 * attribute are resolved through the context's theme. It also reports whether the user's font
 * scale counts as large.
 */
package app.typography;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.appcompat.widget.TintTypedArray;

import app.res.ResourceUtils;

public final class TextAppearanceAttrs {
    /**
     * A literal colour such as #ff0000 has resource ID 0, so it skips ResourceUtils and is read by
     * the array directly; an unset attribute also falls through to the array getter.
     */
    public static ColorStateList getColorStateList(Context context, TypedArray typedArray, int index) {
        if (typedArray.hasValue(index)) {
            int resourceId = typedArray.getResourceId(index, 0);
            if (resourceId != 0) {
                ColorStateList colorStateList = ResourceUtils.getColorStateList(context, resourceId);
                if (colorStateList != null) {
                    return colorStateList;
                }
            }
        }
        return typedArray.getColorStateList(index);
    }

    /**
     * Same lookup order as the TypedArray overload, for a TintTypedArray argument.
     */
    public static ColorStateList getColorStateList(Context context, TintTypedArray attributes, int index) {
        if (attributes.hasValue(index)) {
            int resourceId = attributes.getResourceId(index, 0);
            if (resourceId != 0) {
                ColorStateList colorStateList = ResourceUtils.getColorStateList(context, resourceId);
                if (colorStateList != null) {
                    return colorStateList;
                }
            }
        }
        // Reached for unset attributes, literal colours, and IDs that ResourceUtils returns null
        // for.
        return attributes.getColorStateList(index);
    }

    /**
     * defaultValue is returned both when the index is unset and when a referenced theme attribute
     * is unset.
     */
    public static int getDimensionPixelSize(Context context, TypedArray typedArray, int index, int defaultValue) {
        TypedValue typedValue = new TypedValue();
        // A theme attribute reference is resolved against the current theme
        if (typedArray.getValue(index, typedValue) && typedValue.type == TypedValue.TYPE_ATTRIBUTE) {
            // The referenced attribute is looked up in the current theme, and defaultValue is returned if
            // the theme does not set it. This temporary array must be recycled before returning.
            TypedArray themeValues = context.getTheme().obtainStyledAttributes(new int[]{typedValue.data});
            int dimensionPixelSize = themeValues.getDimensionPixelSize(0, defaultValue);
            themeValues.recycle();
            return dimensionPixelSize;
        }
        // Plain dimensions are converted to whole pixels here, e.g. 16dp at density 2.0 gives 32.
        return typedArray.getDimensionPixelSize(index, defaultValue);
    }

    /**
     * Same resource-ID-first lookup as the colour readers, with ResourceUtils.getDrawable and a
     * fallback to the array's own drawable.
     */
    public static Drawable getDrawable(Context context, TypedArray typedArray, int index) {
        if (typedArray.hasValue(index)) {
            int resourceId = typedArray.getResourceId(index, 0);
            if (resourceId != 0) {
                Drawable drawable = ResourceUtils.getDrawable(context, resourceId);
                if (drawable != null) {
                    return drawable;
                }
            }
        }
        return typedArray.getDrawable(index);
    }

    public static boolean isFontScaleLarge(Context context) {
        // The comparison is inclusive, so a scale of exactly 1.3 counts as large while 1.15 does
        // not.
        return context.getResources().getConfiguration().fontScale >= 1.3f;
    }
}
