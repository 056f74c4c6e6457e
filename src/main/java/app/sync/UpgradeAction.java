/*
 * Checks the server for app and firmware upgrades and starts them. execute picks the targets from
 * getArg(2): none means both, otherwise "app" or "rom". requestUpgradeInfo fetches each offer. If
 * the device cannot install it, the method answers through /s/upgrade/reply; otherwise it queues
 * one UpgradeTask, whose state changes go back through the same endpoint. The reported message and
 * success reflect device support, not whether an offer was found.
 */
package app.sync;

import app.command.Task;
import app.device.DeviceControl;
import app.events.EventBus;
import app.events.TaskStateListener;
import app.task.UpgradeTask;
import app.util.FileUtils;
import com.obreria.h5player.models.UpgradeModel;
import net.HttpRequester;

import org.json.JSONException;
import org.json.JSONObject;

final class UpgradeAction extends Task {
    // type "1" is the app, type "0" the firmware
    private void requestUpgradeInfo(String type) throws JSONException {
        String serverUrl = FileUtils.buildServerUrl("/s/upgrade/info");
        HttpRequester httpRequester = new HttpRequester(serverUrl);
        httpRequester.addFormField("deviceId", DeviceControl.getDeviceId());
        httpRequester.addFormField("type", type);
        JSONObject jsonObject = new JSONObject(httpRequester.fetchPostText());
        UpgradeModel upgradeModel = null;
        // With no offer, whether from a server failure or a null value, the model stays null and
        // the method returns without contacting the reply endpoint.
        if (!jsonObject.getBoolean("success")) {
            jsonObject.getString("message");
        } else if (!jsonObject.isNull("value")) {
            upgradeModel = UpgradeModel.parse(jsonObject.getJSONObject("value"), type);
        }
        if (upgradeModel == null) {
            return;
        }
        final UpgradeModel upgradeModel2 = upgradeModel;
        TaskStateListener listener = new TaskStateListener() {
            @Override
            public final void onStateChanged(String status, String memo) {
                try {
                    String replyUrl = FileUtils.buildServerUrl("/s/upgrade/reply");
                    HttpRequester replyRequester = new HttpRequester(replyUrl);
                    replyRequester.addFormField("id", upgradeModel2.getId());
                    replyRequester.addFormField("status", status);
                    replyRequester.addFormField("memo", memo);
                    replyRequester.fetchPostText();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // An unsupported install is answered at once with status "4" and a reason instead of being
        // queued.
        if ("1".equals(type) && !DeviceControl.isSilentInstallSupported()) {
            listener.onStateChanged("4", "apk silent install not supported");
        } else if ("0".equals(type) && !DeviceControl.isRomUpdateSupported()) {
            listener.onStateChanged("4", "update rom not supported");
        } else {
            UpgradeTask upgradeTask = new UpgradeTask();
            upgradeTask.setModel(upgradeModel);
            upgradeTask.setListener(listener);
            // Tasks of type UpgradeTask already on the EventBus are cancelled before the new one
            // is submitted.
            EventBus.getInstance().cancelByType(UpgradeTask.class);
            EventBus.getInstance().submit(upgradeTask);
        }
    }

    @Override
    public final Object getResult() {
        return null;
    }

    @Override
    public final void cancel() {
    }

    @Override
    public final boolean execute() {
        boolean success = false;
        String message;
        try {
            String target = getArg(2);
            message = "";
            if (target == null) {
                // Checking both succeeds when both requests go through.
                requestUpgradeInfo("1");
                requestUpgradeInfo("0");
                success = true;
            } else if ("app".equals(target)) {
                boolean supported = true;
                if (!DeviceControl.isSilentInstallSupported()) {
                    message = "apk silent install not supported";
                    supported = false;
                }
                requestUpgradeInfo("1");
                success = supported;
            } else if ("rom".equals(target)) {
                boolean supported = true;
                if (!DeviceControl.isRomUpdateSupported()) {
                    message = "update rom not supported";
                    supported = false;
                }
                requestUpgradeInfo("0");
                success = supported;
            } else {
                message = "update " + target + " not supported";
            }
        } catch (Exception e) {
            e.toString();
            // An exception from the first request skips the second, and success stays false.
            message = "exception:" + e.getMessage();
        }
        // An empty message here means no exception and no unsupported target occurred.
        if (message.isEmpty()) {
            message = "action is running";
        }
        try {
            report(message, null, success);
        } catch (Exception e) {
            e.toString();
        }
        finish(this, success);
        return success;
    }
}
