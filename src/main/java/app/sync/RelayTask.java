/*
 * Forwards its arguments to a new terminal action built with the value 9 and enqueues it.
 */
package app.sync;

import app.command.Task;
import app.command.BaseCommandTask;
import app.command.TaskDispatcher;

public final class RelayTask extends BaseCommandTask {
	@Override
	public final void start(boolean updateTask, String... args) {
		Task task = new TerminalAction(9);
		task.setParams(args);
		TaskDispatcher.enqueue(task);
	}
}
