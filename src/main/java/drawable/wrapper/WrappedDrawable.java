package drawable.wrapper;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import vector.VectorSource;
import vector.VectorState;
import vector.VectorWrapper;

public final class WrappedDrawable extends Drawable implements VectorWrapper, androidx.core.graphics.drawable.b_2 {
    private DrawableState state;

    /**
     * The copy constructor clones the vector state through its own constant state, so each copy
     * gets its own vector state object.
     */
    static final class DrawableState extends ConstantState {
        VectorState vectorState;
        boolean stateful;

        @Override
        public final int getChangingConfigurations() {
            return 0;
        }

        public DrawableState(DrawableState from) {
            this.vectorState = (VectorState) from.vectorState.getConstantState().newDrawable();
            this.stateful = from.stateful;
        }

        public DrawableState(VectorState state) {
            this.vectorState = state;
            // Starts inactive, so nothing is drawn until a state change reports enabled and
            // active.
            this.stateful = false;
        }

        @Override
        public final Drawable newDrawable() {
            return new WrappedDrawable(new DrawableState(this), 0);
        }
    }

    WrappedDrawable(DrawableState state2, int unused) {
        this(state2);
    }

    @Override
    public final boolean isStateful() {
        // Always true, so owners that check isStateful pass state changes here; draw depends on
        // them.
        return true;
    }

    @Override
    public final Drawable mutate() {
        // Every call swaps in a fresh copy, not only the first, so later tint or alpha changes no
        // longer reach drawables built from the old state.
        this.state = new DrawableState(this.state);
        return this;
    }

    @Override
    public final int getOpacity() {
        return this.state.vectorState.getOpacity();
    }

    @Override
    public final ConstantState getConstantState() {
        return this.state;
    }

    public WrappedDrawable(VectorSource source) {
        this(new DrawableState(new VectorState(source)));
    }

    private WrappedDrawable(DrawableState state2) {
        this.state = state2;
    }

    @Override
    public final void addListener(VectorSource listener) {
        this.state.vectorState.addListener(listener);
    }

    @Override
    public final void draw(Canvas canvas) {
        DrawableState state2 = this.state;
        // Only drawn while the view is enabled and pressed, focused or hovered.
        if (state2.stateful) {
            state2.vectorState.draw(canvas);
        }
    }

    @Override
    public final void setTint(int color) {
        this.state.vectorState.setTint(color);
    }

    @Override
    public final void setTintList(ColorStateList tint) {
        this.state.vectorState.setTintList(tint);
    }

    @Override
    public final void setTintMode(PorterDuff.Mode tintMode) {
        this.state.vectorState.setTintMode(tintMode);
    }

    @Override
    public final void setAlpha(int alpha) {
        this.state.vectorState.setAlpha(alpha);
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        this.state.vectorState.setColorFilter(colorFilter);
    }

    @Override
    protected final boolean onStateChange(int[] stateSet) {
        // The non-short-circuit | makes the vector state always receive the new state set, even
        // when super already reports a change.
        boolean mutated = super.onStateChange(stateSet) | this.state.vectorState.setState(stateSet);
        boolean z = true;
        boolean active = RippleColors.isEnabledAndActive(stateSet);
        DrawableState drawableState = this.state;
        // Reports a change when the active flag flips; otherwise returns what super or the vector
        // state reported.
        if (drawableState.stateful != active) {
            drawableState.stateful = active;
        } else {
            z = mutated;
        }
        return z;
    }

    @Override
    protected final void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        this.state.vectorState.setBounds(bounds);
    }
}
