/*
 * Imports a program from a mounted medium in the background and reports the outcome as a string
 * resource id. doInBackground takes the medium's path from the intent data and copies res.zip into
 * a usb folder of the app storage. It unzips that copy into the content root, reads and parses
 * schedule.json from there and saves it through ScheduleManager. Each failing step returns its own
 * message id at once. onPostExecute, on the main thread, shows that message and notifies the
 * player only after success.
 */
package media;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.obreria.h5player.App;
import com.obreria.h5player.PlayerControl;
import com.obreria.h5player.StringResources;
import com.obreria.h5player.models.ScheduleModel;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import app.player.ScheduleManager;
import app.util.FileUtils;

/**
 * USB import: a medium with res.zip at its root (a program's schedule.json and schedule folder)
 * is copied to the storage, unpacked into /pure_app and played.
 */
public class MediaMountTask extends AsyncTask<Void, Void, Integer> {
    private final Intent intent;

    public MediaMountTask(Intent intent) {
        this.intent = intent;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        File root = new File(intent.getData().getPath());
        if (!root.isDirectory()) {
            return StringResources.root_path_no_found;
        }
        File source = new File(root, "res.zip");
        if (!source.isFile()) {
            return StringResources.noreszip;
        }
        // Unpacking reads this local copy, not the file on the medium.
        File copy = new File(FileUtils.resolveDir("/pure_app/usb"), "res.zip");
        try {
            // REPLACE_EXISTING lets each import overwrite the copy that a previous one left
            // behind.
            Files.copy(source.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            e.printStackTrace();
            return StringResources.copyfalse;
        }
        if (!FileUtils.unzip(copy, FileUtils.resolvePath("/pure_app"))) {
            return StringResources.unzipfalse;
        }
        ScheduleModel model;
        try {
            String json = FileUtils.readText(FileUtils.resolvePath("/pure_app/schedule.json"));
            model = ScheduleModel.parse(json);
            model.setJson(json);
        } catch (Exception e) {
            e.printStackTrace();
            // A missing or unparsable schedule.json after unpacking reports the same message as a
            // missing archive.
            return StringResources.noreszip;
        }
        ScheduleManager.getInstance().saveSchedule(model);
        return StringResources.unzipsuccess;
    }

    @Override
    protected void onPostExecute(Integer message) {
        Toast.makeText(App.getInstance(), message, Toast.LENGTH_LONG).show();
        PlayerControl player = App.getInstance().getPlayer();
        if (message == StringResources.unzipsuccess && player != null) {
            player.contentChanged();
        }
    }
}
