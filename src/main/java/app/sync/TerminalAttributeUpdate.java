/*
 * Posts a key and value attribute change for this device, taken from params 0 and 1, and records a
 * message for the caller: "ok" on success, or the server's message otherwise. The listener is
 * notified on every path after message is set, so getMessage is ready to read in onResult.
 */
package app.sync;

import app.device.DeviceControl;
import app.command.Task;
import net.HttpRequester;
import org.json.JSONException;
import org.json.JSONObject;
import app.util.FileUtils;

public final class TerminalAttributeUpdate extends Task {

	@Override
	public final void cancel() {
		// nothing
	}

	@Override
	public final Object getResult() {
		return null;
	}

	/**
	 * Stays null when the request or the reply parsing throws; CompanyIdSetter then puts in its
	 * own local text.
	 */
	private String message;

	@Override
	public final boolean execute() {
		boolean success = false;
		try {
			String url = FileUtils.buildApiUrl("/s/terminal/changeAttributes");
			HttpRequester httpRequester = new HttpRequester(url);
			httpRequester.addFormField("deviceId", DeviceControl.getDeviceId());
			httpRequester.addFormField("key", this.getParam(0)); // key
			httpRequester.addFormField("value", this.getParam(1)); // value
			this.getParam(0);
			this.getParam(1);
			String result = httpRequester.fetchPostText();
			JSONObject resultObject = new JSONObject(result);
			boolean status = resultObject.getBoolean("success");
			if (status) {
				String key = this.getParam(0);
				String value = this.getParam(1);
				this.message = "ok";
				success = true;
			} else {
				try {
					String errorMessage = resultObject.getString("message");
					String errorStatus = resultObject.getString("value");
				} catch (JSONException jex) {
					// ignored
				}
				// Throws JSONException when the reply has no "message"; it is caught below,
				// leaving message null and success false.
				this.message = resultObject.getString("message");
			}
		} catch (JSONException jex) {
			jex.toString();
		} catch (Exception ex) {
			ex.toString();
			ex.printStackTrace();
		}
		notifyListener(this, success);
		return success;
	}

	public final String getMessage() {
		return this.message;
	}
}
