package app.sync;

import tasks.Task;
import tasks.ThrottledTask;
import tasks.TaskRunner;

public final class RelayTask extends ThrottledTask {
	@Override
	public final void start(boolean updateTask, String... args) {
		// Not throttled: every call enqueues a new TerminalAction with the given args.
		Task task = new TerminalAction(9);
		task.setParams(args);
		TaskRunner.enqueue(task);
	}
}
