/*
 * Wraps the command arguments into a TerminalAction with code 8, which sets the device time zone,
 * and dispatches it.
 */
package app.sync;

import app.command.BaseCommandTask;
import app.command.Task;
import app.command.TaskDispatcher;

public final class TerminalCommandTask extends BaseCommandTask {
    @Override
    public final void execute(boolean force, String... args) {
        Task terminalAction = new TerminalAction(8);
        terminalAction.setArgs(args);
        TaskDispatcher.dispatch(terminalAction);
    }
}
