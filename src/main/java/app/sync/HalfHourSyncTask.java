/*
 * Enqueues a sync task at most once every 30 minutes unless forced, and clears lastRun when that
 * sync fails so the next start runs it. Because lastRun starts at the epoch, the first call always
 * runs.
 */
package app.sync;

import app.command.TaskCompletionListener;
import app.command.Task;
import app.command.BaseCommandTask;
import app.command.TaskDispatcher;
import java.util.Date;

public final class HalfHourSyncTask extends BaseCommandTask implements TaskCompletionListener {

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
		// With lastRun at 10:00 and now at 10:31, halfHourAgo is 10:01, which is after lastRun, so
		// the sync runs; at exactly 10:30 it does not.
		Date halfHourAgo = new Date(now.getTime() - 1000 * 60 * 30);
		if (updateTask || halfHourAgo.compareTo(lastRun) > 0) {
			lastRun = now;
			Task task = new SyncTask(11);
			task.resultListener = this;
			TaskDispatcher.enqueue(task);
		}
	}

}
