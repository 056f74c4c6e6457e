package primary;

import com.permissionx.guolindev.callback.ExplainReasonCallback;
import com.permissionx.guolindev.request.ExplainScope;

import java.util.List;

/**
 * Asks again for the permissions that were denied, saying why the player needs them.
 */
public class PermissionReasonCallback implements ExplainReasonCallback {
    @Override
    public void onExplainReason(ExplainScope scope, List<String> deniedList) {
        scope.showRequestReasonDialog(deniedList, "The player needs these permissions to run.", "OK", "Cancel");
    }
}
