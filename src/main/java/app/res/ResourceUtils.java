package app.res;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.d0_2;
import androidx.core.content.res.g_2;

@SuppressLint("RestrictedAPI")
public final class ResourceUtils {

    public static ColorStateList getColorStateList(Context context, int color) {
        int ignored = androidx.core.content.a_2.b;
        return g_2.c(context.getResources(), color, context.getTheme());
    }

    public static Drawable getDrawable(Context context, int drawable) {
        return d0_2.d().f(context, drawable);
    }
}
