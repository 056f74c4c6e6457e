package app.sync;

import app.command.BaseCommandTask;
import app.command.Task;
import app.command.TaskDispatcher;

/**
 * A remote op that runs one SyncTask or TerminalAction case with the command's arguments.
 */
public final class RemoteOp extends BaseCommandTask {
    private final boolean terminal;
    private final int code;

    public RemoteOp(boolean terminal, int code) {
        this.terminal = terminal;
        this.code = code;
    }

    @Override
    public final void execute(boolean force, String... args) {
        Task task = terminal ? new TerminalAction(code) : new SyncTask(code);
        task.setArgs(args);
        TaskDispatcher.dispatch(task);
    }
}
