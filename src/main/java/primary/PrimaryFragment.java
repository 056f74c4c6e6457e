/*
 * Shows one fixed layout and holds no state or behaviour of its own.
 */
package primary;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.obreria.h5player.R;

/**
 * The notice shown when the licence check refuses.
 */
public class PrimaryFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_crack, container, false);
    }
}
