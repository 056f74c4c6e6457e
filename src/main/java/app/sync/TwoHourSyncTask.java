/*
 * Enqueues a terminal action with this call's arguments at most once every two hours unless
 * forced, and resets lastRun to the epoch when that action fails so the next start runs it.
 */
package app.sync;

import app.command.TaskCompletionListener;
import app.command.Task;
import app.command.BaseCommandTask;
import app.command.TaskDispatcher;
import java.util.Date;

public final class TwoHourSyncTask extends BaseCommandTask implements TaskCompletionListener {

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
		// With lastRun at 08:00 and now at 10:00:01, twoHoursAgo is 08:00:01, which is after
		// lastRun, so the action runs.
		Date twoHoursAgo = new Date(now.getTime() - 1000 * 60 * 60 * 2);
		if (updateTask || twoHoursAgo.compareTo(lastRun) > 0) {
			lastRun = now;
			Task task = new TerminalAction(1);
			task.setParams(args);
			task.resultListener = this;
			TaskDispatcher.enqueue(task);
		}
	}

}
