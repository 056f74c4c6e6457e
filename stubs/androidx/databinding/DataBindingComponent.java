package androidx.databinding;

/**
 * Stand-in for the data-binding runtime (served only outside Maven Central): the component that
 * binding adapters come from.
 */
public interface DataBindingComponent {
}
