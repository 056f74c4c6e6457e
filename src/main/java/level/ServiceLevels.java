/*
 * Keeps one process-wide object that turns run-level changes into starting or stopping the HTTP
 * server, command routine and timer task routine. The first rise to any positive level sets up the
 * P2P module with the app, a work directory, the device id and the stored server address. It then
 * starts each service in list order. A later drop to 0 stops them in that same order and lets a
 * new rise start them again. Further positive levels while started, and 0 while stopped, change
 * nothing.
 */
package level;

import java.util.Arrays;
import java.util.List;

import app.command.CommandRoutine;
import app.httpserver.HttpServer;
import app.service.LifecycleService;
import app.device.DeviceControl;
import app.util.FileUtils;
import com.obreria.h5player.App;
import com.obreria.h5player.routine.task.TimerTaskRoutine;
import com.obreria.h5player.sqlite.DatabaseManager;
import com.obreria.h5player.sqlite.service.ConfigService;
import com.obreria.p2p.ModuleInterface;

/**
 * Starts the background parts once when the run level rises above 0 and stops them at level 0.
 */
public final class ServiceLevels {
    private static ServiceLevels instance;

    private final List<LifecycleService> services = Arrays.asList(new HttpServer(), new CommandRoutine(), new TimerTaskRoutine());
    private boolean started = false;

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized ServiceLevels getInstance() {
        if (instance == null) {
            instance = new ServiceLevels();
        }
        return instance;
    }

    public synchronized void setLevel(int level) {
        if (level > 0 && !started) {
            started = true;
            ModuleInterface.begin(App.getInstance());
            ModuleInterface.setWorkDirectory(FileUtils.resolvePath("/pure_app"));
            ModuleInterface.setDeviceId(DeviceControl.getDeviceId());
            ConfigService config = DatabaseManager.instance().getService(ConfigService.class);
            ModuleInterface.setServerAddress(config.findByName(ConfigService.SERVER),
                    Integer.parseInt(ConfigService.DEFAULT_NET_UDP_PORT));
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
