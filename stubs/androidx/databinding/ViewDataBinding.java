package androidx.databinding;

import android.view.View;

/**
 * Stand-in for the data-binding runtime (served only outside Maven Central): a layout's binding
 * holds its root view.
 */
public abstract class ViewDataBinding {
    private final View root;

    protected ViewDataBinding(View root) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }
}
