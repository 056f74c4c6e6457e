package app.sync;

import tasks.ResultListener;
import tasks.Task;
import tasks.ThrottledTask;
import tasks.TaskRunner;
import java.util.Date;

public final class HalfHourThrottledTask extends ThrottledTask implements ResultListener {

	/**
	 * The epoch makes the first call always run.
	 */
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
		// Half an hour is 1,800,000 ms.
		Date halfHourAgo = new Date(now.getTime() - 1000 * 60 * 30);
		if (updateTask || halfHourAgo.compareTo(lastRun) > 0) {
			// Stamped before enqueueing. The args are not passed to the task.
			lastRun = now;
			TerminalAction task = new TerminalAction(10);
			task.resultListener = this;
			TaskRunner.enqueue(task);
		}
	}

}
