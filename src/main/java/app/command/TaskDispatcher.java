/*
 * Runs each command task handed in on one shared daemon thread, in the order handed in; a task
 * that throws is logged and the next one still runs.
 */
package app.command;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks one after another on its own thread.
 */
public final class TaskDispatcher {
    /**
     * One thread, so tasks never overlap; daemon, so it does not keep the process alive.
     */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "TaskDispatcher");
        thread.setDaemon(true);
        return thread;
    });

    private TaskDispatcher() {
    }

    public static void dispatch(Task task) {
        worker.execute(() -> {
            try {
                task.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public static void enqueue(Task task) {
        dispatch(task);
    }
}
