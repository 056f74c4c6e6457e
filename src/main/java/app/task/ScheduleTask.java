/*
 * Download task for a full schedule. prepare builds one DownloadFile per resource with a
 * 40-character hash and registers the schedule with TaskManager2. runTask stamps the finish time
 * and tallies the files; when no file has an error it unpacks zip packages into local folders and
 * saves the schedule through ScheduleManager. A successful type 0 run then moves staged JSON from
 * temp/json into json and tells the player its content changed. A type 1 run posts a sync report
 * to the server and then deletes the staged temp folder, whether or not the post worked. setModel
 * must be called first, since getCode, getName, prepare and runTask dereference the model.
 */
package app.task;

import android.text.TextUtils;

import app.device.DeviceControl;
import app.player.ScheduleManager;

import com.obreria.h5player.App;
import com.obreria.h5player.PlayerControl;
import com.obreria.h5player.models.ScheduleModel;
import com.obreria.h5player.models.ScheduleResourceModel;
import com.obreria.h5player.sqlite.DatabaseManager;
import com.obreria.h5player.sqlite.service.ExtraAttributeService;
import com.obreria.p2p.constant.ExceptionConstant;
import com.obreria.p2p.task.DownloadFile;

import scheduler.Task;
import app.events.TaskManager2;

import net.HttpRequester;

import app.util.DirectoryCopier;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONObject;

import app.time.DateUtils;

import app.util.FileUtils;

public final class ScheduleTask extends Task {
    private ScheduleModel model;

    @Override
    public final Object getModel() {
        return model;
    }

    @Override
    public final int getCode() {
        // Offsets the schedule type by 5000, so type 1 yields 5001.
        return model.getType() + 5000;
    }


    @Override
    public final LinkedList getDownloadPaths() {
        LinkedList list = new LinkedList();
        // Uses getAbsolutePath(0, null), the same arguments prepare gives each download, and lists
        // every distinct path once, including resources that prepare skips for a bad hash.
        Iterator<ScheduleResourceModel> iterator = model.getResources().iterator();
        while (iterator.hasNext()) {
            ScheduleResourceModel resource = iterator.next();
            String path = resource.getAbsolutePath(0, null);
            if (!list.contains(path)) {
                list.add(path);
            }
        }
        return list;
    }

    @Override
    protected final void runTask() {

        TaskManager2.getInstance();

        // End is stamped here, so the speed below covers the time from the model's begin value
        // until this task runs.
        model.setEnd(System.currentTimeMillis());

        int type = model.getType();
        log("schedule type is " + ScheduleModel.getTypeName(type));

        int error_count = 0, warning_count = 0;
        long speed = 0, download = 0, total = 0;
        LinkedList<Object> errors = new LinkedList<>();
        // Only files at progress exactly 1.0 add to the downloaded bytes; every other file goes
        // into the error details, and its exception code alone decides the error and warning
        // counts.
        for (Object file : downloadFiles) {
            long length = ((DownloadFile) file).getLength();
            total += length;
            if (1.0F == ((DownloadFile) file).getProgress()) {
                download += length;
            } else {
                int res = ((DownloadFile) file).getException();
                if (ExceptionConstant.error(res)) {
                    error_count++;
                }
                if (ExceptionConstant.warning(res)) {
                    warning_count++;
                }
                errors.add(file);
            }
        }
        // Clamping the window to 1 avoids division by zero; for example 6,000,000 downloaded over
        // a window of 3000 gives 6,000,000 * 1000 / 3000 = 2,000,000 per second.
        long sche_length = model.getEnd() - model.getBegin();
        if (sche_length <= 0) sche_length = 1;
        speed = download * 1000 / sche_length;

        // Slot order is file count, errors, warnings, speed, downloaded, total; both the log and
        // the report index into it.
        long result[] = new long[]{downloadFiles.size(),
                error_count,
                warning_count,
                speed,
                download,
                total};
        log(String.format("%d files %d errors %d warnings. speed=%s/s download=%s total=%s",
                result[0], result[1], result[2],
                DateUtils.formatRate(result[3]),
                DateUtils.formatSize(result[4]),
                DateUtils.formatSize(result[5])
        ));

        // Only a non-zero error count fails the run, so warnings and files left incomplete without
        // an error code still count as success.
        boolean success = 0 == result[1];
        if (success) {
            boolean optimized =
                    Boolean.parseBoolean(
                            DatabaseManager.instance().getService(ExtraAttributeService.class).
                                    findByName("optimization"));

            Iterator<ScheduleResourceModel> iterator = model.getResources().iterator();
            ScheduleResourceModel item = null;
            String indexPath = "";
            while (iterator.hasNext()) {
                item = iterator.next();
                // A resource whose name ends in zip is treated as a package and expanded to a
                // folder under pure_app/local named after the file minus its last extension; for
                // example a.b.zip becomes local/a.b.
                if (item.getName().endsWith("zip")) {
                    File zipFile = new File(item.getAbsolutePath(0, null));
                    File zipFolder = new File(FileUtils.localPath("/pure_app/local")
                            + "/" + zipFile.getName().substring(0, zipFile.getName().lastIndexOf(".")));
                    // Unpacks only when the target folder is absent, so a package expanded on an
                    // earlier run is not extracted again; a failed unzip or a missing folder skips
                    // the index search.
                    if (zipFile.exists() && !zipFolder.exists()) {
                        boolean unzipFlag = FileUtils.unzip(zipFile, zipFolder.getAbsolutePath());
                        if (unzipFlag) {
                            if (zipFolder.exists()) {
                                File[] indexs = zipFolder.listFiles();
                                // a single top-level entry is searched one level deeper
                                if (1 == indexs.length && indexs[0].isDirectory()) {
                                    indexs = indexs[0].listFiles();
                                }

                                // Stops at the first index.html found, and only one folder level
                                // is searched.
                                for (File f : indexs) {
                                    if (f.getName().equals("index.html")) {
                                        indexPath = f.getParent();
                                        // index.html one level below zipFolder, as in
                                        // local/pkg/site/index.html, copies local/pkg/site into
                                        // local/pkg; directly in zipFolder it stays where it is.
                                        String dstFolderStr =
                                                f.getParentFile().getParentFile().getParent()
                                                        + "/" + zipFile.getName().substring(0,
                                                        zipFile.getName().lastIndexOf("."));
                                        // The copy runs only when index.html is not directly
                                        // inside zipFolder, and its source is deleted only after
                                        // DirectoryCopier reports success, so a failed copy keeps
                                        // the files.
                                        if (!TextUtils.isEmpty(indexPath)
                                                && !f.getParentFile().equals(zipFolder)
                                                && DirectoryCopier.copy(indexPath, dstFolderStr
                                                , null)) {
                                            FileUtils.deletePath(indexPath);
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // The schedule is saved whenever no file has an error, even if an unzip or copy above
            // failed.
            ScheduleManager.getInstance().saveSchedule(model);
        }

        if (success && 0 == type) {
            try {
                // Staged JSON is moved before the player hears of the change; any exception here
                // stops the remaining steps and is ignored.
                moveTempJsonFiles();
                PlayerControl control = App.getInstance().getPlayer();
                if (null != control) {
                    control.contentChanged();
                }
            } catch (Exception ignored) {
            }
        }

        if (1 == type) {
            try {
                String url = FileUtils.serverUrl("/s/terminal/scheduleSyncResult");

                StringBuilder sb = new StringBuilder().append("{");
                sb.append(String.format("deviceId: \"%s\",", DeviceControl.getDeviceId()));
                // Unlike the id, the name goes through JSONObject.quote, which adds the quotes and
                // escapes the text.
                sb.append(String.format("name: %s,", JSONObject.quote(model.getName())));
                sb.append(String.format("scheduleId: \"%s\",", model.getId()));
                sb.append(String.format("success: %s,", String.valueOf(success).toLowerCase()));
                sb.append(String.format("beginDateTime: %d,", model.getBegin()));
                sb.append(String.format("endDateTime: %d,", model.getEnd()));
                sb.append(String.format("speed: %d,", result[3]));
                sb.append(String.format("total: %d,", result[5]));
                sb.append(String.format("fileCount: %d,", result[0]));
                // Yields text such as " 1 error 3 warnings", one space-prefixed part per non-zero
                // count, and stays empty when both counts are zero.
                String message = "";
                if (result[1] > 0) {
                    message += " " + result[1] + " error" + (result[1] > 1 ? "s" : "");
                }
                if (result[2] > 0) {
                    message += " " + result[2] + " warning" + (result[2] > 1 ? "s" : "");
                }
                sb.append(String.format("message: \"%s\",", message));
                sb.append("details: [");
                Iterator<Object> iterator = errors.iterator();
                while (iterator.hasNext()) {
                    DownloadFile file = (DownloadFile) iterator.next();
                    ScheduleResourceModel res = (ScheduleResourceModel) file.getTag();
                    int code = file.getException();

                    sb.append("{");
                    sb.append(String.format("resId: %s,", JSONObject.quote(res.getId())));
                    sb.append(String.format("resName: %s,", JSONObject.quote(res.getName())));
                    sb.append(String.format("resType: %d,", res.getType()));
                    sb.append(String.format("success: %s,", "false"));
                    sb.append(String.format("message: \"%s\"", ExceptionConstant.descriptionOf(code)));
                    sb.append("},");
                }
                // Removes the comma after the last detail entry; when no files failed the last
                // character is '[' and is kept.
                if (',' == sb.charAt(sb.length() - 1)) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                sb.append("]").append("}");

                HttpRequester h = new HttpRequester(url);
                h.addFormField("syncResult", sb.toString());
                String res = h.fetchPostText();
                // A failed request, an unparsable reply or a missing key ends in the catch below,
                // and only the logging is skipped.
                JSONObject obj = new JSONObject(res);
                if (!obj.getBoolean("success")) {
                    log("TaskSchedule.reportResult()"
                            + obj.getString("message") + "||" + obj.getString("value"));
                } else {
                    log("TaskSchedule.reportResult() ok");
                }
            } catch (Exception ignored) {
            }
            // Runs after the report attempt in every type 1 run, so the staged temp folder is
            // cleared even when posting failed.
            String path = FileUtils.localPath("/pure_app/schedule") + "/temp";
            File js_file = new File(path);
            if (js_file.exists()) {
                deleteRecursively(js_file);
            }
        }
    }

    /**
     * Deletes depth-first, removing files and subfolders before the folder itself. When listFiles
     * returns null it returns without deleting dir, and single delete failures are ignored.
     */
    private static void deleteRecursively(File dir) {
        if (dir.exists()) {
            File files[] = dir.listFiles();
            if (files == null) return;
            int i = 0;
            while (i < files.length) {
                if (files[i].isDirectory()) {
                    ScheduleTask.deleteRecursively(files[i]);
                } else {
                    files[i].delete();
                }
                ++i;
            }
        }
        // Also reached for a dir that does not exist, where delete simply returns false.
        dir.delete();
    }

    @Override
    public final String getName() {
        String type = ScheduleModel.getTypeName(model.getType());
        return "schedule " + model.getId() + " " + type;
    }

    @Override
    protected final void prepare() {
        // Once a list exists, later calls return at once, rebuilding nothing and not registering
        // the schedule again.
        if (null != downloadFiles) return;

        try {
            log(model.getResources().size() + " files found.");
            LinkedList<DownloadFile> files_;
            files_ = new LinkedList<DownloadFile>();
            DownloadFile df;
            String hash;
            for (ScheduleResourceModel item : model.getResources()) {
                hash = item.getHash();
                // An empty hash, or one that is not exactly 40 characters long, is logged and
                // skipped, while the resource stays in the model.
                if (TextUtils.isEmpty(hash) || 40 != hash.length()) {
                    log(item.getFileName() + " hash exception. hash is \"" + hash + "\"");
                    continue;
                }
                df = new DownloadFile();
                df.setName(item.getFileName());
                df.setHash(DateUtils.parseHash(hash));
                df.setLength(item.getLength());
                df.setSrc(item.getUrl());
                df.setDst(item.getAbsolutePath(0, null));
                df.setTag(item);
                files_.add(df);
            }
            log(files_.size() + " files going to be downloading");

            // The list is published, and the schedule registered with TaskManager2, only after the
            // loop finishes, so an exception above leaves both undone and lets a later prepare
            // retry.
            downloadFiles = files_;
            TaskManager2.getInstance().addSchedule(model);

        } catch (Exception e) {
            log("TaskSchedule.prepare() Exception->" + e.getMessage());
        }

    }

    /**
     * Moves every file from temp/json into json, replacing same-named files, and a failed copy is
     * logged while the rest continue. A missing temp/json moves nothing.
     */
    private final static void moveTempJsonFiles() {

        // Staged files are read from temp/json and written to json under the same schedule root.
        String jsonPath2 = FileUtils.localPath("/pure_app/schedule") + "/json";
        String jsonPath = FileUtils.localPath("/pure_app/schedule") + "/temp/json";

        File jsonFolder = new File(jsonPath);
        File[] jsons = jsonFolder.listFiles();
        // listFiles gives null when temp/json is missing or not a folder; treating that as empty
        // still lets the folder delete below run.
        if (jsons == null) jsons = new File[0];
        for (int i = 0; i < jsons.length; i++) {
            try {
                File json = jsons[i];
                String fileName = jsonPath2 + "/" + json.getName();
                RandomAccessFile source = new RandomAccessFile(json.getAbsoluteFile(), "r");
                try {
                    copyStreamToFile(source, fileName);
                } finally {
                    source.close();
                }
                // The staged file is deleted only after its copy raised no exception, so a failed
                // file stays in temp/json and the folder delete below then fails because the
                // folder is not empty.
                json.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            jsonFolder.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static void copyStreamToFile(RandomAccessFile source, String destPath)
            throws IOException {
        // Replaces rather than appends: an existing destination is deleted first, and if that
        // delete or the creation of missing parent folders fails, an IOException aborts before
        // anything is written.
        File file = new File(destPath);
        if (file.exists()) {
            if (!new File(destPath).delete()) {
                throw new IOException();
            }
        } else {
            if (!file.getParentFile().exists()) {
                if (!file.getParentFile().mkdirs()) {
                    throw new IOException();
                }
            }
        }
        // Rewinds so the whole source is copied even if it was read before.
        source.seek(0L);
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            // Copies in 1024-byte chunks until read returns -1; finally closes the output even
            // when a write fails.
            byte[] buffer = new byte[1024];
            int read = 0;
            while ((read = source.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, read);
            }
        }
        finally {
            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
        }
    }

    public final void setModel(Object model) {
        // Any argument that is not a ScheduleModel clears the model to null.
        if (model instanceof ScheduleModel) {
            this.model = (ScheduleModel) model;
        } else {
            this.model = null;
        }
    }

}
