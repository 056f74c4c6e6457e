/*
 * Enqueues a terminal action at most once per day unless forced, and re-arms when that action
 * fails. nextRunTime holds the day start DateUtils gives for the last run plus 24 hours, and a
 * failure resets it to the epoch so the next start call runs at once.
 */
package app.sync;

import app.command.TaskCompletionListener;
import app.command.Task;
import app.command.BaseCommandTask;
import app.command.TaskDispatcher;
import java.util.Date;
import app.time.DateUtils;

public final class DailyThrottledTask extends BaseCommandTask implements TaskCompletionListener {

	/**
	 * Set one day past the construction day's start, so unforced starts on that day do nothing.
	 */
	private volatile Date nextRunTime = new Date(DateUtils.getDayStartMillis(new Date()) + 1000 * 60 * 60 * 24);

	@Override
	public final void onResult(Task task, boolean success) {
		if (!success) {
			nextRunTime = new Date(0);
		}
	}

	@Override
	public final void start(boolean updateTask, String... args) {
		Date now = new Date();
		if (updateTask || now.compareTo(nextRunTime) > 0) {
			nextRunTime = new Date(DateUtils.getDayStartMillis(now) + 1000 * 60 * 60 * 24);
			Task task = new TerminalAction(0);
			task.resultListener = this;
			TaskDispatcher.enqueue(task);
		}
	}

}
