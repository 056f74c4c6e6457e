package app.sync;

import tasks.ThrottledTask;
import tasks.TaskRunner;

public final class GatherLaunchTask extends ThrottledTask {
	@Override
	public final void start(boolean updateTask, String... args) {
		// Not throttled: every call enqueues a new GatherUploadTask with the given args.
		final GatherUploadTask task = new GatherUploadTask();
		task.setParams(args);
		TaskRunner.enqueue(task);
	}

}
