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
     * The attribute's resource id is looked up through ResourceUtils first. The TypedArray's own
     * value is used when there is no id or that lookup returns null.
     */
    public static ColorStateList getColorStateList(Context context, TypedArray typedArray, int i) {
        if (typedArray.hasValue(i)) {
            int resourceId = typedArray.getResourceId(i, 0);
            if (resourceId != 0) {
                ColorStateList colorStateList = ResourceUtils.getColorStateList(context, resourceId);
                if (colorStateList != null) {
                    return colorStateList;
                }
            }
        }
        return typedArray.getColorStateList(i);
    }

    /**
     * Same lookup order as the TypedArray overload, for a TintTypedArray argument.
     */
    public static ColorStateList getColorStateList(Context context, TintTypedArray attributes, int i) {
        if (attributes.hasValue(i)) {
            int n = attributes.getResourceId(i, 0);
            if (n != 0) {
                ColorStateList colorStateList = ResourceUtils.getColorStateList(context, n);
                if (colorStateList != null) {
                    return colorStateList;
                }
            }
        }
        return attributes.getColorStateList(i);
    }

    public static int getDimensionPixelSize(Context context, TypedArray typedArray, int i, int i2) {
        TypedValue typedValue = new TypedValue();
        // type 2 is a theme attribute reference; resolve it against the current theme
        if (typedArray.getValue(i, typedValue) && typedValue.type == 2) {
            // The referenced attribute is looked up in the current theme, and i2 is returned if
            // the theme does not set it. This temporary array must be recycled before returning.
            TypedArray obtainStyledAttributes = context.getTheme().obtainStyledAttributes(new int[]{typedValue.data});
            int dimensionPixelSize = obtainStyledAttributes.getDimensionPixelSize(0, i2);
            obtainStyledAttributes.recycle();
            return dimensionPixelSize;
        }
        return typedArray.getDimensionPixelSize(i, i2);
    }

    /**
     * Same order as the color lookup: a ResourceUtils drawable if one resolves, else the
     * TypedArray's own drawable.
     */
    public static Drawable getDrawable(Context context, TypedArray typedArray, int i) {
        if (typedArray.hasValue(i)) {
            int resourceId = typedArray.getResourceId(i, 0);
            if (resourceId != 0) {
                Drawable drawable = ResourceUtils.getDrawable(context, resourceId);
                if (drawable != null) {
                    return drawable;
                }
            }
        }
        return typedArray.getDrawable(i);
    }

    public static boolean isFontScaleLarge(Context context) {
        // The threshold is inclusive, so a font scale of exactly 1.3 counts as large.
        return context.getResources().getConfiguration().fontScale >= 1.3f;
    }
}
