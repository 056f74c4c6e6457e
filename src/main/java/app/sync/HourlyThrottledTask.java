package app.sync;

import tasks.Task;
import tasks.ThrottledTask;
import tasks.TaskRunner;
import java.util.Date;

public final class HourlyThrottledTask extends ThrottledTask {

	private volatile Date lastRun = new Date(0);

	@Override
	public final void start(boolean updateTask, String... args) {
		Date now = new Date();
		// One hour is 3,600,000 ms.
		Date hourAgo = new Date(now.getTime() - 1000 * 60 * 60);
		if (updateTask || hourAgo.compareTo(lastRun) < 0) {
			// Stamped before enqueueing. There is no result listener, so a failed upload never
			// resets it.
			lastRun = now;
			Task task = new RecordUploadTask();
			task.setParams(args);
			TaskRunner.enqueue(task);
		}
	}

}
