package app.command;

/**
 * Told when a task ends. Implementers override one of the two names.
 */
public interface TaskCompletionListener {
    default void onResult(Task task, boolean success) {
        onTaskFinished(task, success);
    }

    default void onTaskFinished(Task task, boolean success) {
        onResult(task, success);
    }
}
