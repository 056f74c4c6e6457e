/*
 * Download task for one upgrade package. prepare builds a single DownloadFile into
 * pure_app/upgrade, notifies the listener with state "2" and registers the upgrade with
 * TaskManager2. runTask reports state "4" if the file is incomplete. Otherwise a type "1" package
 * is installed silently and a type "0" package is sent as a ROM update, each only where the device
 * supports it. setModel and setListener must both be called before prepare and runTask.
 */
package app.task;

import app.device.DeviceControl;

import com.obreria.h5player.models.UpgradeModel;
import com.obreria.p2p.task.DownloadFile;

import scheduler.Task;
import app.events.TaskManager2;
import app.events.TaskStateListener;

import java.io.File;
import java.util.LinkedList;

import app.time.DateUtils;

import app.util.FileUtils;

public final class UpgradeTask extends Task {
    private UpgradeModel model;
    private TaskStateListener listener;

    private String getDownloadPath() {
        // The local name is the text after the URL's last slash, so a URL ending in /files/app.apk
        // is saved as pure_app/upgrade/app.apk.
        return FileUtils.joinPath(FileUtils.localPath("/pure_app/upgrade"), new File(model.getUrl()).getName());
    }

    @Override
    public final Object getModel() {
        return model;
    }

    @Override
    public final int getCode() {
        // Type "1" maps to 10000, "0" to 20000, and anything else, including null, to 30000.
        if ("1".equals(model.getType())) {
            return 10000;
        } else if ("0".equals(model.getType())) {
            return 20000;
        } else {
            return 30000;
        }
    }


    @Override
    public final LinkedList getDownloadPaths() {
        LinkedList list = new LinkedList();
        list.add(this.getDownloadPath());
        return list;
    }

    @Override
    protected final void runTask() {

        TaskManager2.getInstance();

        model.setEnd(System.currentTimeMillis());

        log("apk file download complete");
        for (DownloadFile file : downloadFiles) {
            // One incomplete file is enough to report failure and skip installing.
            if (file.getProgress() < 1.0f) {
                listener.onStateChanged("4", "download failed");
                return;
            }
        }

        String path = this.getDownloadPath();
        if ("1".equals(model.getType())) {
            // Unsupported devices, and types other than "1" and "0", end here with no further
            // listener state.
            if (DeviceControl.isSilentInstallSupported()) {
                listener.onStateChanged("0", "");
                DeviceControl.silentInstall(path);
            }
        } else if ("0".equals(model.getType())) {
            if (DeviceControl.isRomUpdateSupported()) {
                DeviceControl.sendUpdateRom(path);
            }
        }
    }

    @Override
    public final String getName() {
        return "upgrade " + model.getId() + " " + model.getType();
    }

    @Override
    protected final void prepare() {
        // Once a list exists, later calls neither rebuild it, notify the listener again nor
        // register the upgrade again.
        if (null != downloadFiles) return;

        try {
            log("type is " + model.getType());
            LinkedList<DownloadFile> files_;
            files_ = new LinkedList<DownloadFile>();
            DownloadFile df;
            df = new DownloadFile();
            df.setName(new File(model.getUrl()).getName());
            df.setHash(DateUtils.parseHash(model.getHash()));
            df.setLength(model.getLength());
            df.setSrc(model.getUrl());
            df.setDst(this.getDownloadPath());
            listener.onStateChanged("2", "");

            files_.add(df);
            downloadFiles = files_;

            log("apk file download prepare");
            TaskManager2.getInstance().addUpgrade(model);
        } catch (Exception e) {
            log("TaskUpgrade.prepare() Exception->" + e.getMessage());
        }
    }

    /**
     * Any argument that is not an UpgradeModel clears the model to null.
     */
    public final void setModel(Object model) {
        if (model instanceof UpgradeModel) {
            this.model = (UpgradeModel) model;
        } else {
            this.model = null;
        }
    }

    public final void setListener(TaskStateListener listener) {
        this.listener = listener;
    }

}
