/*
 * Static helpers that load color state lists and drawables through AndroidX compatibility classes.
 */
package app.res;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.core.content.res.ResourcesCompat;

@SuppressLint("RestrictedAPI")
public final class ResourceUtils {

    /**
     * Passing the context's theme lets themed attributes inside the color resource resolve.
     */
    public static ColorStateList getColorStateList(Context context, int color) {
        return ResourcesCompat.getColorStateList(context.getResources(), color, context.getTheme());
    }

    public static Drawable getDrawable(Context context, int drawable) {
        return AppCompatDrawableManager.get().getDrawable(context, drawable);
    }
}
