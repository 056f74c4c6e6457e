package app.sync;

import tasks.Task;
import tasks.ThrottledTask;
import tasks.TaskRunner;

public final class ReportTask extends ThrottledTask {
	@Override
	public final void start(boolean updateTask, String... args) {
		// Not throttled: every call enqueues a new SyncTask with the given args.
		Task task = new SyncTask(10);
		task.setParams(args);
		TaskRunner.enqueue(task);
	}
}
