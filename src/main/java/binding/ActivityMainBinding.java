/*
 * Data binding for the activity_main layout, wrapping its root view; it adds no fields.
 */
package binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * The binding of activity_main.
 */
public class ActivityMainBinding extends ViewDataBinding {
    public ActivityMainBinding(View root) {
        super(root);
    }
}
