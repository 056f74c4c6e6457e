package app.typography;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.Log;

import androidx.core.content.res.g_2;
import androidx.fragment.app.n_2;

import app.styles.Styleable;

/**
 * Text styling read from a text appearance style. The typeface is resolved lazily: a font from
 * fontFamilyResId when it loads, else a family name, else a generic family picked by
 * typefaceStyle.
 */
public final class TextAppearance {
    private ColorStateList textColor;
    private float textSize;
    public final ColorStateList shadowColor;
    public final float shadowDx;
    public final float shadowDy;
    public final float shadowRadius;

    public final String fontFamily;
    private final int fontFamilyResId;

    private boolean fontLoaded = false;
    public final boolean hasLetterSpacing;
    public final float letterSpacing;
    private Typeface typeface;

    public final int textStyle;
    public final int typefaceStyle;


    public TextAppearance(Context ctx, int i) {
        TypedArray obtainStyledAttributes = ctx.obtainStyledAttributes(i, Styleable.TextAppearance);
        // The size is 0 when the style does not set it.
        textSize = obtainStyledAttributes.getDimension(Styleable.TextAppearance_android_textSize, 0.0f);

        ColorStateList colorStateList = TextAppearanceAttrs.getColorStateList(ctx, obtainStyledAttributes, Styleable.TextAppearance_android_textColor);

        textColor = colorStateList;
        TextAppearanceAttrs.getColorStateList(ctx, obtainStyledAttributes, Styleable.TextAppearance_android_textColorHint);
        TextAppearanceAttrs.getColorStateList(ctx, obtainStyledAttributes, Styleable.TextAppearance_android_textColorLink);
        textStyle = obtainStyledAttributes.getInt(Styleable.TextAppearance_android_textStyle, 0);
        // The default of 1 maps to sans serif in updateTypeface.
        typefaceStyle = obtainStyledAttributes.getInt(Styleable.TextAppearance_android_typeface, 1);

        // The non-android fontFamily attribute wins when present. Whichever is chosen supplies
        // both the resource id and the name.
        int i2 = Styleable.TextAppearance_fontFamily;
        if (!obtainStyledAttributes.hasValue(i2)) {
            i2 = Styleable.TextAppearance_android_fontFamily;
        }
        // This is 0 when the attribute holds no resource reference, for example a plain family
        // name.
        fontFamilyResId = obtainStyledAttributes.getResourceId(i2, 0);
        fontFamily = obtainStyledAttributes.getString(i2);
        obtainStyledAttributes.getBoolean(Styleable.TextAppearance_textAllCaps, false);
        shadowColor = TextAppearanceAttrs.getColorStateList(ctx, obtainStyledAttributes, Styleable.TextAppearance_android_shadowColor);
        shadowDx = obtainStyledAttributes.getFloat(Styleable.TextAppearance_android_shadowDx, 0.0f);
        shadowDy = obtainStyledAttributes.getFloat(Styleable.TextAppearance_android_shadowDy, 0.0f);
        shadowRadius = obtainStyledAttributes.getFloat(Styleable.TextAppearance_android_shadowRadius, 0.0f);
        obtainStyledAttributes.recycle();
        obtainStyledAttributes = ctx.obtainStyledAttributes(i, Styleable.MaterialTextAppearance);
        // Letter spacing comes from a second styleable. hasLetterSpacing keeps an unset value from
        // overwriting the paint's spacing with 0.
        hasLetterSpacing = obtainStyledAttributes.hasValue(Styleable.MaterialTextAppearance_android_letterSpacing);
        letterSpacing = obtainStyledAttributes.getFloat(Styleable.MaterialTextAppearance_android_letterSpacing, 0.0f);
        obtainStyledAttributes.recycle();
    }

    /**
     * Fills typeface only if it is still null, trying the family name first and then the generic
     * family. An already loaded font is kept as is.
     */
    private void updateTypeface() {
        Typeface typeface = this.typeface;
        int i = this.textStyle;
        if (typeface == null) {
            String str = fontFamily;
            if (str != null) {
                typeface = Typeface.create(str, i);
                this.typeface = typeface;
            }
        }
        if (this.typeface == null) {
            // Mapping: 1 sans serif, 2 serif, 3 monospace, and any other value the default family.
            int style = this.typefaceStyle;
            if (style == 1) {
                typeface = Typeface.SANS_SERIF;
            } else if (style == 2) {
                typeface = Typeface.SERIF;
            } else if (style != 3) {
                typeface = Typeface.DEFAULT;
            } else {
                typeface = Typeface.MONOSPACE;
            }
            this.typeface = Typeface.create(typeface, i);
        }
    }

    public final Typeface getTypeface() {
        updateTypeface();
        return this.typeface;
    }

    /**
     * Loads the font resource only once. After the first call, even a failed one, the stored
     * typeface is returned unchanged. Restricted contexts skip loading and get the updateTypeface
     * fallback.
     */
    public final Typeface getFont(Context ctx) {
        if (this.fontLoaded) {
            return this.typeface;
        }
        if (!ctx.isRestricted()) {
            try {
                this.typeface = g_2.e(ctx, this.fontFamilyResId);
                if (this.typeface != null) {
                    // Reapplies textStyle to the loaded font.
                    this.typeface = Typeface.create(this.typeface, this.textStyle);
                }
            } catch (UnsupportedOperationException | Resources.NotFoundException unused) {
            } catch (Exception e) {
                Log.d("TextAppearance", "Error loading font " + this.fontFamily, e);
            }
        }
        updateTypeface();
        this.fontLoaded = true;
        return this.typeface;
    }


    /**
     * Reports a typeface to callback. When nothing needs loading it calls e(..., true) at once.
     * Otherwise it reports later through e(..., false), or through d with a code on failure.
     */
    public final void fetchFont(Context ctx, final n_2 callback) {
        int i = this.fontFamilyResId;
        // a cached font can be loaded synchronously
        if (((i != 0 ? g_2.b(ctx, i) : null) != null ? 1 : 0) != 0) {
            getFont(ctx);
        } else {
            updateTypeface();
        }
        // With no font resource there is nothing to wait for, so the fallback typeface is final.
        if (i == 0) {
            this.fontLoaded = true;
        }
        if (this.fontLoaded) {
            callback.e(this.typeface, true);
            return;
        }
        // Both paths set fontLoaded, so later calls answer synchronously instead of loading again.
        g_2.e_2 fontCallback = new g_2.e_2() {

            @Override
            public final void c(int i) {
                TextAppearance.this.fontLoaded = true;
                callback.d(i);
            }

            @Override
            public final void d(Typeface typeface) {
                TextAppearance.this.typeface = Typeface.create(typeface, TextAppearance.this.textStyle);
                TextAppearance.this.fontLoaded = true;
                callback.e(TextAppearance.this.typeface, false);
            }
        };
        try {
            g_2.g(ctx, i, fontCallback);
        } catch (Resources.NotFoundException unused) {
            this.fontLoaded = true;
            callback.d(1);
        } catch (Exception e) {
            Log.d("TextAppearance", "Error loading font " + this.fontFamily, e);
            this.fontLoaded = true;
            callback.d(-3);
        }
    }


    public final ColorStateList getTextColor() {
        return textColor;
    }

    public final float getTextSize() {
        return textSize;
    }

    public final void setTextColor(ColorStateList colorStateList) {
        textColor = colorStateList;
    }

    public final void setTextSize(float f) {
        textSize = f;
    }

    /**
     * Colors follow the paint's drawableState. Without a text color, opaque black (0xFF000000) is
     * used. Without a shadow color the shadow is transparent.
     */
    public final void updateDrawState(Context ctx, TextPaint textPaint, n_2 callback) {
        updateMeasureState(ctx, textPaint, callback);

        textPaint.setColor(this.textColor != null ? this.textColor.getColorForState(textPaint.drawableState, this.textColor.getDefaultColor()) : -16777216);
        textPaint.setShadowLayer(this.shadowRadius, this.shadowDx, this.shadowDy, this.shadowColor != null ? this.shadowColor.getColorForState(textPaint.drawableState, this.shadowColor.getDefaultColor()) : 0);
    }

    /**
     * Puts a usable typeface on the paint right away. If the font is not cached, the fallback is
     * applied now and fetchFont reapplies to the same paint once the font loads.
     */
    public final void updateMeasureState(Context ctx, TextPaint textPaint, n_2 callback) {
        int i = this.fontFamilyResId;
        if (((i != 0 ? g_2.b(ctx, i) : null) != null ? 1 : 0) != 0) {
            applyToPaint(textPaint, getFont(ctx));
            return;
        }
        updateTypeface();
        applyToPaint(textPaint, this.typeface);
        fetchFont(ctx, new TextPaintFontCallback(this, textPaint, callback));
    }

    public final void applyToPaint(TextPaint textPaint, Typeface typeface) {
        textPaint.setTypeface(typeface);
        // emulate the requested style bits the typeface itself lacks
        int i = (~typeface.getStyle()) & this.textStyle;
        textPaint.setFakeBoldText((i & 1) != 0);
        // A skew of -0.25 emulates italic.
        textPaint.setTextSkewX((i & 2) != 0 ? -0.25f : 0.0f);
        textPaint.setTextSize(this.textSize);
        if (this.hasLetterSpacing) {
            textPaint.setLetterSpacing(this.letterSpacing);
        }
    }
}
