package report;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.report.Reporter;

/**
 * Hands each record to its own submit(), one after another on a worker thread.
 */
public final class ReporterHub {
    private static final ReporterHub instance = new ReporterHub();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "ReporterHub");
        thread.setDaemon(true);
        return thread;
    });

    public static ReporterHub getInstance() {
        return instance;
    }

    public void report(Reporter reporter) {
        worker.execute(reporter::submit);
    }

    public void record(Reporter reporter) {
        report(reporter);
    }
}
