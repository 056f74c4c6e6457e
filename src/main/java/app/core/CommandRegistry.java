/*
 * Builds one instance of each cloud command on first use and looks them up by name. Callers get
 * the same object every time for a name, so any state a command holds is shared across its runs.
 * RemoteOp entries differ only in the flag and number passed: the flag picks a TerminalAction or a
 * SyncTask, and the number is the case that task runs.
 */
package app.core;

import java.util.HashMap;

import app.command.BaseCommandTask;
import app.sync.CompanyIdSetter;
import app.sync.DailyThrottledTask;
import app.sync.GatherLaunchTask;
import app.sync.HalfHourSyncTask;
import app.sync.HalfHourThrottledTask;
import app.sync.HourlyThrottledTask;
import app.sync.PollTask;
import app.sync.RelayTask;
import app.sync.RemoteOp;
import app.sync.ReportTask;
import app.sync.ReverseTwoHourTask;
import app.sync.TerminalCommandTask;
import app.sync.ThrottledTaskDaily;
import app.sync.ThrottledTaskMinute;
import app.sync.TwoHourSyncTask;
import app.sync.TwoHourThrottledTask;
import app.sync.DeviceLogTask;

/**
 * The cloud commands by name, each made once.
 */
public final class CommandRegistry {
    /**
     * Made lazily by getInstance; null until the first call.
     */
    private static CommandRegistry instance;
    /**
     * Written only in the constructor; lookups only read it.
     */
    private final HashMap<String, BaseCommandTask> commands = new HashMap<>();

    private CommandRegistry() {
        // The same number can mean different cases: "register" (true, 4) runs TerminalAction case
        // 4, while "reboot" (false, 4) runs SyncTask case 4.
        commands.put("register", new RemoteOp(true, 4));
        commands.put("report", new ReportTask());
        commands.put("attribute", new TwoHourThrottledTask());
        commands.put("calibrate_time", new TwoHourSyncTask());
        commands.put("schedule", new RemoteOp(false, 6));
        commands.put("upgrade", new ReverseTwoHourTask());
        commands.put("upload_log", new HalfHourThrottledTask());
        commands.put("upload_record", new ThrottledTaskMinute());
        commands.put("ad_schedule", new DailyThrottledTask());
        commands.put("ad_area", new ThrottledTaskDaily());
        commands.put("change_attribute", new CompanyIdSetter());
        commands.put("reset", new RemoteOp(true, 5));
        commands.put("upload_interaction", new HourlyThrottledTask());
        commands.put("reboot", new RemoteOp(false, 4));
        commands.put("shutdown", new RemoteOp(true, 6));
        commands.put("wakeup", new RemoteOp(false, 12));
        commands.put("sleep", new RemoteOp(false, 7));
        commands.put("pause", new RemoteOp(false, 3));
        commands.put("play", new RemoteOp(true, 3));
        commands.put("stop", new RemoteOp(true, 7));
        commands.put("volume", new RemoteOp(true, 11));
        commands.put("timezone", new TerminalCommandTask());
        commands.put("log", new RemoteOp(true, 2));
        commands.put("parts", new RemoteOp(false, 5));
        commands.put("unbind", new DeviceLogTask());
        commands.put("tasks", new PollTask());
        commands.put("task_logs", new RelayTask());
        commands.put("clean_log", new HalfHourSyncTask());
        commands.put("gather", new GatherLaunchTask());
    }

    /**
     * Synchronized so two first callers cannot each build a registry.
     */
    public static synchronized CommandRegistry getInstance() {
        if (instance == null) {
            instance = new CommandRegistry();
        }
        return instance;
    }

    /** The command of that name, or null. */
    public BaseCommandTask getCommand(String name) {
        // Names match exactly, case included; an unknown name gives null, so callers must check
        // before executing.
        return commands.get(name);
    }

    public BaseCommandTask find(String name) {
        return getCommand(name);
    }

    public BaseCommandTask get(String name) {
        return getCommand(name);
    }

    public BaseCommandTask channel(String name) {
        return getCommand(name);
    }
}
