/*
 * Dispatches SyncTask code 0 at most once per period unless force is set. execute runs only when
 * now is past nextCheckTime, then moves that mark to DateUtils.truncate(now) plus 86400000 ms, one
 * day. As the task's completion listener, it resets the mark to 0 on failure, so the next call
 * dispatches again.
 */
package app.sync;

import app.command.BaseCommandTask;
import app.command.Task;
import app.command.TaskCompletionListener;
import app.command.TaskDispatcher;
import app.time.DateUtils;

import java.util.Date;

public final class ThrottledTaskDaily extends BaseCommandTask implements TaskCompletionListener {
    private volatile Date nextCheckTime = new Date(DateUtils.truncate(new Date()) + 86400000);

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
            this.nextCheckTime = new Date(DateUtils.truncate(date) + 86400000);
            Task syncTask = new SyncTask(0);
            syncTask.listener = this;
            TaskDispatcher.dispatch(syncTask);
        }
    }
}
