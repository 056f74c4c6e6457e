/*
 * Wraps the command arguments into a SyncTask built with code 9 and hands it to TaskDispatcher to
 * run.
 */
package app.sync;

import app.command.BaseCommandTask;
import app.command.Task;
import app.command.TaskDispatcher;

public final class DeviceLogTask extends BaseCommandTask {
    @Override
    public final void execute(boolean force, String... args) {
        Task syncTask = new SyncTask(9);
        syncTask.setArgs(args);
        TaskDispatcher.dispatch(syncTask);
    }
}
