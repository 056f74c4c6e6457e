/*
 * Keeps a FIFO of scheduler tasks and runs them one at a time on a single daemon thread that the
 * first submit starts. submit and cancelByType share the lock with the worker, which holds it only
 * while taking the next task and clearing the running one.
 */
package app.events;

import java.util.LinkedList;

import scheduler.Task;

/**
 * The download queue: runs one task at a time, in the order they came.
 */
public final class EventBus {
    private static EventBus instance;
    private final LinkedList<Task> queue = new LinkedList<>();
    private Task running;
    private Thread worker;

    public static synchronized EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    public synchronized void submit(Task task) {
        queue.add(task);
        // Started once; later submits only add to the queue and notify.
        if (worker == null) {
            worker = new Thread(this::work, "EventBus");
            worker.setDaemon(true);
            worker.start();
        }
        notifyAll();
    }

    public void post(Task task) {
        submit(task);
    }

    /** Drops the queued tasks of that class and cancels a running one. */
    public synchronized void cancelByType(Class<?> type) {
        // Matches subclasses too. isInstance(null) is false, so when idle nothing is cancelled; a
        // running task is only told to cancel, and its run goes on until it returns.
        queue.removeIf(type::isInstance);
        if (type.isInstance(running)) {
            running.cancel();
        }
    }

    public void unregister(Class<?> type) {
        cancelByType(type);
    }

    private void work() {
        while (true) {
            Task task;
            synchronized (this) {
                while (queue.isEmpty()) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                task = queue.removeFirst();
                running = task;
            }
            // Run outside the lock so submits and cancels are not blocked by a long task; an
            // exception is logged and the loop moves on.
            try {
                task.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
            synchronized (this) {
                running = null;
            }
        }
    }
}
