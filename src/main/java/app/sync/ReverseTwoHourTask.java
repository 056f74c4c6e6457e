/*
 * Enqueues an upgrade action with this call's arguments at most once every two hours unless
 * forced. lastRun is set when the action is enqueued, and a failed upgrade resets it to the epoch
 * so the next start runs it again.
 */
package app.sync;

import app.command.TaskCompletionListener;
import app.command.Task;
import app.command.BaseCommandTask;
import app.command.TaskDispatcher;
import java.util.Date;

public final class ReverseTwoHourTask extends BaseCommandTask implements TaskCompletionListener {

	private volatile Date lastRun = new Date(0);

	@Override
	public final void onResult(Task task, boolean success) {
		if (!success) {
			lastRun = new Date(0);
		}
	}

	@Override
	public final void start(boolean updateTask, String... args) {
		Date now = new Date();
		Date twoHoursAgo = new Date(now.getTime() - 1000 * 60 * 60 * 2);
		if (updateTask || twoHoursAgo.compareTo(lastRun) > 0) {
			lastRun = now;
			Task task = new UpgradeAction();
			task.setParams(args);
			task.resultListener = this;
			TaskDispatcher.enqueue(task);
		}
	}

}
