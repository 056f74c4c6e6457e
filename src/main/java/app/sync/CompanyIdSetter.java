/*
 * Sends a terminal attribute change through the task dispatcher and turns its outcome into a
 * result code, a message and a success flag for a callback the caller supplies. start builds and
 * enqueues the update, but only a "companyId" key registers this object as its listener, so
 * onResult and the callback fire only for that key.
 */
package app.sync;

import android.text.TextUtils;
import app.command.TaskCompletionListener;
import app.command.Task;
import app.command.BaseCommandTask;
import app.command.TaskDispatcher;
import com.obreria.h5player.App;
import com.obreria.h5player.StringResources;

public final class CompanyIdSetter extends BaseCommandTask implements TaskCompletionListener {

	public interface Callback {
		void onResult(String resultCode, String message, boolean success);
	}

	private Callback callback;

	@Override
	public final void onResult(Task task, boolean success) {
		String message = null;
		if (task instanceof TerminalAttributeUpdate) {
			message = ((TerminalAttributeUpdate) task).getMessage();
		}
		// Code "1" means the server gave a message, "2" means an empty message was replaced by the
		// local string, and "0" overrides both on failure; a failed call with no message yields
		// "0" with the local string.
		String resultCode = "1";
		if (TextUtils.isEmpty(message)) {
			message = App.getInstance().getApplicationContext().getString(
					StringResources.set_company_id_on_local);
			resultCode = "2";
		}
		if (!success) {
			resultCode = "0";
		}
		// setCallback must be called before the update completes, because callback is used here
		// without a null check.
		callback.onResult(resultCode, message, success);
	}

	@Override
	public final void start(boolean updateTask, String... args) {
		TerminalAttributeUpdate task = new TerminalAttributeUpdate();
		task.setParams(args);
		// args must hold at least one element, or this line throws.
		if (args[0].equals("companyId")) {
			task.resultListener = this;
		}
		TaskDispatcher.enqueue(task);
	}

	public final void setCallback(Callback callback) {
		this.callback = callback;
	}

}
