package app.expand;

/**
 * Implemented by a view whose expanded state is kept by an {@link ExpandableHelper}.
 */
public interface Expandable {
    /**
     * Returns the expanded state of the view.
     */
    boolean isExpanded();
}
