package ui.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

public final class ThemeOverlays {
    private static final int[] themeAttrs = { android.R.attr.theme, R.attr.theme };
    private static final int[] overlayAttrs = { R.attr.materialThemeOverlay };

    /**
     * Returns the context unchanged when no materialThemeOverlay resolves; otherwise returns a
     * wrapper with the overlay and then the view's own theme applied.
     */
    public static Context wrapContext(Context context, AttributeSet set, int defStyleAttr, int defStyleRes) {
        TypedArray thisOverlayAttrs = context.obtainStyledAttributes(set, overlayAttrs, defStyleAttr, defStyleRes);
        int overlayId = thisOverlayAttrs.getResourceId(0, 0);
        thisOverlayAttrs.recycle();

        // Skip wrapping when the context already carries this overlay
        boolean useThemeOverlay = !(context instanceof ContextThemeWrapper)
                || ((ContextThemeWrapper) context).getThemeResId() != overlayId;
        if (overlayId == 0 || !useThemeOverlay) {
            return context;
        }

        Context contextThemeWrapper = new ContextThemeWrapper(context, overlayId);

        // The theme attributes are read from the original context
        TypedArray a = context.obtainStyledAttributes(set, themeAttrs);
        int themeId = a.getResourceId(0, 0);
        int appThemeId = a.getResourceId(1, 0);
        a.recycle();

        // android:theme takes precedence, and app:theme is used only when it is unset.
        themeId = themeId != 0 ? themeId : appThemeId;
        if (themeId != 0) {
            // Forced so the view's theme wins over the overlay's values.
            contextThemeWrapper.getTheme().applyStyle(themeId, true);
        }
        return contextThemeWrapper;
    }
}
