package app.listener;

/**
 * A listener handed to MainLooperHandler.
 */
public interface Listener {
}
