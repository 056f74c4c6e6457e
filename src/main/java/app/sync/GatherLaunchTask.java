/*
 * Forwards its arguments to a new gather upload task and enqueues it without waiting for a result.
 */
package app.sync;

import app.command.BaseCommandTask;
import app.command.TaskDispatcher;

public final class GatherLaunchTask extends BaseCommandTask {
	@Override
	public final void start(boolean updateTask, String... args) {
		final GatherUploadTask task = new GatherUploadTask();
		task.setParams(args);
		TaskDispatcher.enqueue(task);
	}

}
