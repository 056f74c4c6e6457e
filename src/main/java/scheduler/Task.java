package scheduler;

import android.util.Log;

import com.obreria.p2p.ModuleInterface;
import com.obreria.p2p.task.DownloadFile;

import java.util.LinkedList;

import app.player.LogWriter;

/**
 * A download job: prepare() lists its files, the P2P module fetches them, then runTask() applies
 * them.
 */
public abstract class Task {
    protected LinkedList<DownloadFile> downloadFiles;
    private volatile boolean cancelled = false;

    public abstract Object getModel();

    public abstract int getCode();

    public abstract LinkedList getDownloadPaths();

    public abstract String getName();

    protected abstract void prepare();

    protected abstract void runTask();

    protected void log(String message) {
        LogWriter.getInstance().log("Task", getName() + ": " + message);
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * Prepares until the file list is there, hands the files to the P2P module, waits until each
     * is done or failed, then runs the task's own step. False when cancelled first.
     */
    public boolean run() throws InterruptedException {
        while (downloadFiles == null) {
            if (cancelled) {
                return false;
            }
            prepare();
            if (downloadFiles == null) {
                Thread.sleep(5000);
            }
        }
        ModuleInterface.addDownload(downloadFiles);
        try {
            while (!isDownloaded()) {
                if (cancelled) {
                    return false;
                }
                Thread.sleep(500);
            }
            runTask();
            return true;
        } finally {
            ModuleInterface.removeDownload(downloadFiles);
        }
    }

    private boolean isDownloaded() {
        for (DownloadFile file : downloadFiles) {
            if (file.getProgress() < 1.0f && !file.hasException()) {
                return false;
            }
        }
        return true;
    }
}
