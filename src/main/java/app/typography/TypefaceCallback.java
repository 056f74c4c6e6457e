package app.typography;

import android.graphics.Typeface;

import androidx.fragment.app.n_2;

/**
 * Forwards a typeface to the callback until cancel() is called. After that, both d and e do
 * nothing.
 */
public final class TypefaceCallback extends n_2 {
    public interface Callback {
        void apply(Typeface typeface);
    }

    private boolean cancelled;
    private final Callback callback;
    private final Typeface typeface;

    public TypefaceCallback(Callback callback, Typeface typeface) {
        this.typeface = typeface;
        this.callback = callback;
    }

    @Override
    public final void d(int i) {
        if (true ^ cancelled) {
            callback.apply(typeface);
        }
    }

    @Override
    public final void e(Typeface loadedTypeface, boolean z) {
        if (true ^ cancelled) {
            callback.apply(loadedTypeface);
        }
    }

    public final void cancel() {
        cancelled = true;
    }
}
