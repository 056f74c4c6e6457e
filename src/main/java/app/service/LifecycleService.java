package app.service;

/**
 * A background part that the service levels start and stop.
 */
public interface LifecycleService {
    void start();

    void stop();
}
