/*
 * Dispatches SyncTask code 8 with the caller's arguments at most once per clock minute, unless
 * forced. nextCheckTime is the start of the next minute, e.g. 125000 ms becomes 180000. A failed
 * run, reported through onTaskFinished, resets the mark to 0 so that the next call dispatches
 * again.
 */
package app.sync;

import app.command.BaseCommandTask;
import app.command.Task;
import app.command.TaskCompletionListener;
import app.command.TaskDispatcher;

import java.util.Date;

public final class ThrottledTaskMinute extends BaseCommandTask implements TaskCompletionListener {
    private volatile Date nextCheckTime = new Date(System.currentTimeMillis() / 60000 * 60000 + 60000);

    @Override
    public final void onTaskFinished(Task task, boolean success) {
        if (!success) {
            // a failed run allows the next call to run again at once
            this.nextCheckTime = new Date(0L);
        }
    }

    @Override
    public final void execute(boolean force, String... args) {
        Date date = new Date();
        if (force || date.compareTo(this.nextCheckTime) > 0) {
            this.nextCheckTime = new Date(date.getTime() / 60000 * 60000 + 60000);
            Task syncTask = new SyncTask(8);
            syncTask.listener = this;
            syncTask.setArgs(args);
            TaskDispatcher.dispatch(syncTask);
        }
    }
}
