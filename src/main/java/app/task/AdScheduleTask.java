/*
 * Download task for an ad schedule. prepare turns each schedule resource with a 40-character hash
 * into a DownloadFile aimed at an area-specific local path. runTask then tallies the files'
 * progress into bytes, errors and warnings, and saves an error-free schedule to AdCacheStore.
 * After that it asks the player to play the area's ads when the run succeeded and the type is 0,
 * or posts a result summary to the server for type 1. setModel must be called first, since
 * getCode, getName, prepare and runTask dereference the model.
 */
package app.task;

import android.text.TextUtils;


import app.device.DeviceControl;
import app.player.AdCacheStore;

import com.obreria.h5player.App;
import com.obreria.h5player.PlayerControl;
import com.obreria.h5player.models.AdScheduleModel;
import com.obreria.h5player.models.ScheduleResourceModel;
import com.obreria.p2p.constant.ExceptionConstant;
import com.obreria.p2p.task.DownloadFile;

import scheduler.Task;

import net.HttpRequester;

import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONObject;

import app.time.DateUtils;

import app.util.FileUtils;

public final class AdScheduleTask extends Task {
    private AdScheduleModel model;

    @Override
    public final Object getModel() {
        return model;
    }

    @Override
    public final int getCode() {
        // Offsets the schedule type by 5000, so type 0 gives 5000 and type 1 gives 5001.
        return model.getType() + 5000;
    }


    @Override
    public final LinkedList getDownloadPaths() {
        LinkedList list = new LinkedList();
        // Lists each distinct destination path in resource order, so resources that share a path
        // appear once; resources that prepare skips for a bad hash are still listed here.
        Iterator<ScheduleResourceModel> iterator = model.getResources().iterator();
        while (iterator.hasNext()) {
            ScheduleResourceModel resource = iterator.next();
            String path = resource.getAbsolutePath(1, model.getAreaId());
            if (!list.contains(path)) {
                list.add(path);
            }
        }

        return list;
    }

    @Override
    protected final void runTask() {
        int type = model.getType();
        log("adSchedule type is " + AdScheduleModel.getTypeName(type));

        int error_count = 0, warning_count = 0;
        long speed = 0, download = 0, total = 0;
        LinkedList<Object> errors = new LinkedList<>();
        // A file counts as downloaded only at progress exactly 1.0. Any other file joins the error
        // details, and only its exception code decides whether it adds to the error count, the
        // warning count, both or neither.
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
        // Average rate over the schedule window, with the window clamped to at least 1 so an equal
        // or reversed range cannot divide by zero; for example 4,000,000 downloaded over a window
        // of 2000 gives 4,000,000 * 1000 / 2000 = 2,000,000 per second.
        long sche_length = model.getEnd() - model.getBegin();
        if (sche_length <= 0) sche_length = 1;
        speed = download * 1000 / sche_length;

        // Slot order is file count, errors, warnings, speed, downloaded, total; the log line and
        // the report below index into this order.
        long result[] = new long[]{downloadFiles.size(), error_count, warning_count, speed, download, total};
        log(String.format("%d files %d errors %d warnings. speed=%s/s download=%s total=%s",
                result[0], result[1], result[2],
                DateUtils.formatRate(result[3]),
                DateUtils.formatSize(result[4]),
                DateUtils.formatSize(result[5])
        ));

        // Warnings alone do not fail the schedule; only a non-zero error count does.
        boolean success = 0 == result[1];
        if (success) {
            AdCacheStore.getInstance().saveSchedule(model);
        }

        if (success && 0 == type) {
            try {
                PlayerControl control = App.getInstance().getPlayer();
                if (null != control) {
                    control.playAd(model.getAreaId());
                }
            } catch (Exception ignored) {
            }
        }

        if (1 == type) {
            try {
                String url = FileUtils.serverUrl("/s/terminal/scheduleSyncResult");

                // The report is assembled by hand as an object literal and sent as the syncResult
                // form field.
                StringBuilder sb = new StringBuilder().append("{");
                sb.append(String.format("deviceId: \"%s\",", DeviceControl.getDeviceId()));
                sb.append(String.format("success: %s,", String.valueOf(success).toLowerCase()));
                sb.append(String.format("beginDateTime: %d,", model.getBegin()));
                sb.append(String.format("endDateTime: %d,", model.getEnd()));
                sb.append(String.format("speed: %d,", result[3]));
                sb.append(String.format("total: %d,", result[5]));
                sb.append(String.format("fileCount: %d,", result[0]));
                // Builds a summary such as " 2 errors 1 warning", with a leading space before each
                // part; it stays empty when there are neither errors nor warnings.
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
                // Drops the comma after the last detail entry; with no failed files the last
                // character is '[' and nothing is removed.
                if (',' == sb.charAt(sb.length() - 1)) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                sb.append("]").append("}");


                HttpRequester h = new HttpRequester(url);
                h.addFormField("syncResult", sb.toString());
                String res = h.fetchPostText();
                JSONObject obj = new JSONObject(res);
                // A network, parse or missing-key failure jumps to the catch below, which only
                // skips the logging.
                if (!obj.getBoolean("success")) {
                    log("TaskAdSchedule.reportResult()"
                            + obj.getString("message") + "||" + obj.getString("value"));
                } else {
                    log("TaskAdSchedule.reportResult() ok");
                }
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public final String getName() {
        return "ad_schedule  " + AdScheduleModel.getTypeName(model.getType());
    }

    @Override
    protected final void prepare() {
        // Once a list exists, later calls return at once and keep the downloads as they are.
        if (null != downloadFiles) return;

        try {
            log(model.getResources().size() + " files found.");
            LinkedList<DownloadFile> files_;
            files_ = new LinkedList<>();
            DownloadFile df;
            String hash;
            for (ScheduleResourceModel item : model.getResources()) {
                hash = item.getHash();
                // A resource with an empty hash, or one that is not exactly 40 characters long, is
                // logged and left out of the downloads but stays in the model.
                if (TextUtils.isEmpty(hash) || 40 != hash.length()) {
                    log(item.getFileName() + " hash exception. hash is \"" + hash + "\"");
                    continue;
                }
                df = new DownloadFile();
                df.setName(item.getFileName());
                df.setHash(DateUtils.parseHash(hash));
                df.setLength(item.getLength());
                df.setSrc(item.getUrl());
                // Uses the same path arguments as getDownloadPaths, so the paths listed there are
                // where these files are written.
                df.setDst(item.getAbsolutePath(1, model.getAreaId()));
                df.setTag(item);
                files_.add(df);
            }
            log(files_.size() + " files going to be downloading");

            // Assigned only after the whole loop finishes; an exception leaves downloadFiles null,
            // so a later prepare builds the list again.
            downloadFiles = files_;
        } catch (Exception e) {
            log("TaskAdSchedule.prepare() Exception->" + e.getMessage());
        }
    }

    /**
     * Any argument that is not an AdScheduleModel clears the model to null.
     */
    public final void setModel(Object model) {
        if (model instanceof AdScheduleModel) {
            this.model = (AdScheduleModel) model;
        } else {
            this.model = null;
        }
    }
}
