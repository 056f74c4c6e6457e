/*
 * Forwards its arguments to a new sync task built with the value 10 and enqueues it.
 */
package app.sync;

import app.command.Task;
import app.command.BaseCommandTask;
import app.command.TaskDispatcher;

public final class ReportTask extends BaseCommandTask {
	@Override
	public final void start(boolean updateTask, String... args) {
		Task task = new SyncTask(10);
		task.setParams(args);
		TaskDispatcher.enqueue(task);
	}
}
