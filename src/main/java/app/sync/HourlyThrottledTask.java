/*
 * Enqueues a record upload task, with this call's arguments, at most once an hour unless forced.
 * No listener is registered, so a failed upload does not reset lastRun, and the arguments of a
 * skipped call are not enqueued.
 */
package app.sync;

import app.command.Task;
import app.command.BaseCommandTask;
import app.command.TaskDispatcher;
import java.util.Date;

public final class HourlyThrottledTask extends BaseCommandTask {

	private volatile Date lastRun = new Date(0);

	@Override
	public final void start(boolean updateTask, String... args) {
		Date now = new Date();
		Date hourAgo = new Date(now.getTime() - 1000 * 60 * 60);
		if (updateTask || hourAgo.compareTo(lastRun) > 0) {
			lastRun = now;
			Task task = new RecordUploadTask();
			task.setParams(args);
			TaskDispatcher.enqueue(task);
		}
	}

}
