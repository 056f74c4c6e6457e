package level;

import java.util.Arrays;
import java.util.List;

import app.command.CommandRoutine;
import app.httpserver.HttpServer;
import app.service.LifecycleService;
import com.obreria.h5player.routine.task.TimerTaskRoutine;

/**
 * Starts the background parts once when the run level rises above 0 and stops them at level 0.
 */
public final class ServiceLevels {
    private static ServiceLevels instance;

    private final List<LifecycleService> services = Arrays.asList(new HttpServer(), new CommandRoutine(), new TimerTaskRoutine());
    private boolean started = false;

    public static synchronized ServiceLevels getInstance() {
        if (instance == null) {
            instance = new ServiceLevels();
        }
        return instance;
    }

    public synchronized void setLevel(int level) {
        if (level > 0 && !started) {
            started = true;
            for (LifecycleService service : services) {
                service.start();
            }
        } else if (level == 0 && started) {
            started = false;
            for (LifecycleService service : services) {
                service.stop();
            }
        }
    }
}
