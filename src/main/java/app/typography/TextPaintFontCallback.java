package app.typography;

import android.graphics.Typeface;
import android.text.TextPaint;

import androidx.fragment.app.n_2;

/**
 * Applies a fetched typeface to the paint before passing it on to callback. Failure codes are
 * forwarded untouched.
 */
final class TextPaintFontCallback extends n_2 {
    final TextAppearance appearance;
    final n_2 callback;
    final TextPaint paint;

    TextPaintFontCallback(TextAppearance appearance, TextPaint textPaint, n_2 callback) {
        this.appearance = appearance;
        paint = textPaint;
        this.callback = callback;
    }

    @Override
    public final void d(int i) {
        callback.d(i);
    }

    @Override
    public final void e(Typeface typeface, boolean z) {
        appearance.applyToPaint(paint, typeface);
        callback.e(typeface, z);
    }
}
