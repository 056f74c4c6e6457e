package app.command;

/**
 * A named cloud command. Subclasses override start or execute; every entry runs the command with
 * force and arguments.
 */
public abstract class BaseCommandTask {
    public void execute(boolean force, String... args) {
        start(force, args);
    }

    public void start(boolean force, String... args) {
        execute(force, args);
    }

    public void set(boolean force, String... args) {
        execute(force, args);
    }

    public void send(boolean force, String... args) {
        execute(force, args);
    }

    /** Runs the command now, forced, when enabled. */
    public void setEnabled(boolean enabled) {
        if (enabled) {
            execute(true);
        }
    }

    /** Runs the command now, forced, when pending. */
    public void setPending(boolean pending) {
        if (pending) {
            execute(true);
        }
    }
}
