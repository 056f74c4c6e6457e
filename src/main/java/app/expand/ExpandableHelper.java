package app.expand;

import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * Keeps the expanded state of an {@link Expandable} view and saves/restores it through a
 * {@link Bundle}.
 */
public final class ExpandableHelper {
    private final View view;
    private boolean expanded = false;
    /** Id hint saved and restored together with the expanded state. */
    private int expandedComponentIdHint = 0;

    /**
     * Create a ExpandableHelper.
     */
    public ExpandableHelper(Expandable expandable) {
        view = (View) expandable;
    }

    /**
     * Returns whether the view is expanded.
     */
    public final boolean isExpanded() {
        return expanded;

    }

    /**
     * Returns the expanded component id hint.
     */
    public final int getExpandedComponentIdHint() {
        return expandedComponentIdHint;
    }

    /**
     * Restores the expanded state of the view.
     */
    public final void restoreState(final Bundle bundle) {
        expanded = bundle.getBoolean("expanded", false);
        expandedComponentIdHint = bundle.getInt("expandedComponentIdHint", 0);

        if (expanded) {
            ViewParent viewParent = view.getParent();

            if (viewParent instanceof CoordinatorLayout) {
                ((CoordinatorLayout) viewParent).dispatchDependentViewsChanged(view);
            }
        }
    }

    /**
     * Saves the current expanded state of the view.
     */
    public final Bundle saveState() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("expanded", expanded);
        bundle.putInt("expandedComponentIdHint", expandedComponentIdHint);

        return bundle;
    }
}
