/*
 * Handles the outcome of the permission request. Only when every requested permission is granted
 * does it raise the app's run level to 3 and close the activity it was built with; any denial
 * leaves both untouched.
 */
package primary;

import android.app.Activity;

import com.obreria.h5player.App;
import com.permissionx.guolindev.callback.RequestCallback;

import java.util.List;

/**
 * After the permission request: with every permission granted the player runs (level 3).
 */
public class PermissionResultCallback implements RequestCallback {
    private final Activity activity;

    public PermissionResultCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
        if (allGranted) {
            App.getInstance().setRunLevel(3);
            activity.finish();
        }
    }
}
