/*
 * Carries out one terminal command chosen by actionCode. execute switches on the code, and each
 * branch works with the server through HttpRequester or drives the player, the device or local
 * storage. Most branches then report a message and result, and every branch ends with finish(this,
 * success). Codes 0 through 10 each have their own case: ad schedules, clock sync, log dump, play,
 * registration, reset, shutdown, stop, time zone, task logs and face log upload. Every other code
 * falls through to the volume action. Options are read with getArg(2) and, for volume, getArg(3).
 */
package app.sync;

import android.content.Context;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Build;
import android.os.StatFs;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import app.command.Task;
import app.device.DeviceControl;
import app.events.EventBus;
import app.events.TaskManager2;
import app.network.NetworkInfo2;
import app.player.AdCacheStore;
import app.player.LogWriter;
import app.task.AdScheduleTask;
import app.util.FileUtils;
import com.obreria.h5player.App;
import com.obreria.h5player.models.AdScheduleModel;
import com.obreria.h5player.models.ScheduleResourceModel;
import com.obreria.h5player.sqlite.DatabaseManager;
import com.obreria.h5player.sqlite.service.ConfigService;
import com.obreria.p2p.ModuleInterface;
import net.HttpRequester;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class TerminalAction extends Task {
    /**
     * Picks the branch execute takes; it is fixed at construction, so one instance performs one
     * kind of action.
     */
    public final int actionCode;

    public TerminalAction(int actionCode) {
        this.actionCode = actionCode;
    }

    /**
     * Reads or sets the volume of stream 3 (STREAM_MUSIC) as a percentage, depending on whether
     * getArg(2) is "get" or "set". Any other method still counts as success, with a "not
     * supported" message. Only an exception makes it fail, and the report and finish still run
     * afterwards.
     */
    private boolean runVolumeAction() {
        String message = "";
        boolean success = false;
        String result = null;
        try {
            AudioManager audioManager = (AudioManager) App.getInstance().getSystemService(Context.AUDIO_SERVICE);
            int streamMaxVolume = audioManager.getStreamMaxVolume(3);
            int streamVolume = audioManager.getStreamVolume(3);
            String method = getArg(2);
            if ("get".equals(method)) {
                // Scales the raw level to 0–100: with a maximum of 15 and a level of 9, 9/15*100 =
                // 60. The float cast keeps integer division from turning every level below the
                // maximum into 0.
                int percent = Math.round((float) streamVolume / streamMaxVolume * 100.0f);
                result = "" + percent;
                message = "current volume is " + percent;
            } else if ("set".equals(method)) {
                int percent;
                try {
                    // A missing or non-numeric value falls back to 50, and the two checks below
                    // clamp the result into 0..100.
                    percent = Integer.parseInt(getArg(3));
                } catch (Exception e) {
                    percent = 50;
                }
                if (percent < 0) {
                    percent = 0;
                }
                if (percent > 100) {
                    percent = 100;
                }
                // Maps the percentage back onto the stream's own scale: 75 with a maximum of 15
                // gives round(11.25) = 11.
                int target = Math.round((float) percent * streamMaxVolume / 100.0f);
                // step towards the target volume, one unit at a time
                for (int step = 0; streamVolume != target && step <= streamMaxVolume; step++) {
                    // The direction -1 lowers and 1 raises, chosen by which side of the target the
                    // current level is on.
                    audioManager.adjustStreamVolume(3, streamVolume > target ? -1 : 1, 1);
                    streamVolume = audioManager.getStreamVolume(3);
                }
                // The message echoes the requested percentage, not the level read back after
                // stepping.
                message = "current volume is " + percent;
            } else {
                message = "method " + method + " not supported";
            }
            success = true;
        } catch (Exception e) {
            e.toString();
            e.printStackTrace();
        }
        try {
            // A failing report is swallowed so that finish below is still reached.
            report(message, result, success);
        } catch (Exception e) {
            e.toString();
        }
        finish(this, success);
        return success;
    }

    /**
     * Escapes log text for use inside a JSON string. The backslash must be replaced first: done
     * later, it would double the backslashes added for the other characters, so a quote would
     * become \\\" instead of \". Forward slashes are escaped as well, which JSON permits.
     */
    private static String escapeJson(String str) {
        return str.replace("\\", "\\\\").replace("\"", "\\\"").replace("\t", "\\t").replace("\r", "\\r").replace("\n", "\\n").replace("/", "\\/");
    }

    /**
     * Returns the full display size as "width*height", e.g. "1920*1080". getRealSize includes the
     * area taken by system bars. Any failure yields an empty string, which registration then sends
     * as it is.
     */
    private static String getScreenResolution() {
        try {
            Display defaultDisplay = ((WindowManager) App.getInstance().getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point point = new Point();
            defaultDisplay.getRealSize(point);
            return point.x + "*" + point.y;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Walks the schedule array from the server and stores each entry's raw JSON on its parsed
     * model. For each entry that AdCacheStore reports as needing an update, it submits two
     * AdScheduleTask jobs. The first entry that fails validate() ends the whole walk, so entries
     * after it are not looked at in this call.
     */
    private static void parseAdSchedules(JSONArray array) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            // Each element must be a JSONObject; any other element throws ClassCastException,
            // which case 0 catches as a generic exception.
            JSONObject object = (JSONObject) array.get(i);
            AdScheduleModel model = AdScheduleModel.parse(object);
            model.setJson(object.toString());
            if (!model.validate()) {
                return;
            }
            if (AdCacheStore.getInstance().isUpdateNeeded(model)) {
                // type 0 carries only the resources with a priority below 4, type 1 all of them
                AdScheduleModel filteredModel = new AdScheduleModel();
                // The filtered copy keeps the original's area, update time and JSON, so both tasks
                // describe the same schedule. For resources with priorities 1, 3, 4 and 6, it
                // holds only 1 and 3.
                filteredModel.setAreaId(model.getAreaId());
                filteredModel.setUpdatedTime(model.getUpdatedTime());
                filteredModel.setJson(model.getJson());
                filteredModel.setType(0);
                for (ScheduleResourceModel resource : model.getResources()) {
                    if (resource.getPriority() < 4) {
                        filteredModel.getResources().add(resource);
                    }
                }
                model.setType(1);
                AdScheduleTask adScheduleTask = new AdScheduleTask();
                adScheduleTask.setModel(filteredModel);
                AdScheduleTask adScheduleTask2 = new AdScheduleTask();
                adScheduleTask2.setModel(model);
                // The filtered type 0 task is submitted before the full type 1 task, so it reaches
                // the bus first.
                EventBus.getInstance().submit(adScheduleTask);
                EventBus.getInstance().submit(adScheduleTask2);
            }
        }
    }

    /**
     * Reads the whole file into memory in 1 KB chunks and posts it together with the device id.
     * The file is deleted only when the upload reports success, so a failed zip stays on disk and
     * the next face log run uploads it again. Returns false for a missing file or for any
     * exception.
     */
    private static boolean uploadZipFile(String url, String path) {
        try {
            File file = new File(path);
            if (!file.exists()) {
                return false;
            }
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            FileInputStream fileInputStream = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = fileInputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, read);
            }
            byteArrayOutputStream.close();
            fileInputStream.close();
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            HttpRequester httpRequester = new HttpRequester(url);
            httpRequester.addFormField("deviceId", DeviceControl.getDeviceId());
            boolean uploaded = httpRequester.uploadZip(byteArray);
            if (uploaded) {
                file.delete();
                Log.i("UploadFaceAction", "zip upload success");
            }
            return uploaded;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Always null here; the branches hand their output to report instead.
     */
    @Override
    public final Object getResult() {
        return null;
    }

    /**
     * Empty, so cancelling has no effect on a running action.
     */
    @Override
    public final void cancel() {
    }

    @Override
    public final boolean execute() {
        int code = this.actionCode;
        // Only the shutdown and time zone branches report this status. It stays "not supported"
        // when the device lacks that feature.
        String status = "not supported";
        String message = "";
        String result = null;
        switch (code) {
            // Fetches this device's ad schedules and passes the "value" array to parseAdSchedules.
            // A reply with success false still counts as success here. Only a JSON or other
            // exception makes the action fail, with the exception text as the report message.
            case 0: {
                boolean success = true;
                try {
                    String url = FileUtils.buildServerUrl("/ad/api/schedule/info");
                    HttpRequester httpRequester = new HttpRequester(url);
                    httpRequester.addFormField("deviceId", DeviceControl.getDeviceId());
                    // The reply must parse as a JSON object holding a boolean "success"; otherwise
                    // the JSONException branch below sets the message.
                    JSONObject jsonObject = new JSONObject(httpRequester.fetchPostText());
                    if (jsonObject.getBoolean("success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("value");
                        if (jsonArray != null) {
                            parseAdSchedules(jsonArray);
                        }
                    } else {
                        try {
                            jsonObject.getString("message");
                            jsonObject.getString("value");
                        } catch (JSONException e) {
                            try {
                                jsonObject.getString("message");
                            } catch (JSONException ignored) {
                            }
                        }
                    }
                } catch (JSONException e) {
                    message = "JSONException " + e.toString();
                    success = false;
                } catch (Exception e) {
                    message = "Exception " + e.toString();
                    e.printStackTrace();
                    success = false;
                }
                try {
                    report(message, null, success);
                } catch (Exception e) {
                    e.toString();
                }
                finish(this, success);
                return success;
            }
            case 1: {
                boolean success;
                try {
                    success = true;
                    // Syncs the device clock from the server's time. Two readings are taken back
                    // to back, and a request or parse failure leaves that reading at -1.
                    String url = FileUtils.buildServerUrl("/s/localTime");
                    long secondTime = -1L;
                    long firstTime = -1L;
                    try {
                        firstTime = Long.parseLong(new HttpRequester(url).fetchText());
                    } catch (Exception ignored) {
                    }
                    try {
                        secondTime = Long.parseLong(new HttpRequester(url).fetchText());
                    } catch (Exception ignored) {
                    }
                    // Both readings must be positive and the second later than the first;
                    // otherwise the clock is left alone and the action fails.
                    if (secondTime > firstTime && firstTime > 0L) {
                        TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
                        // add half of the gap between both server readings to make up for the request time
                        long adjustedTime = secondTime + (secondTime - firstTime) / 2L;
                        // For example, readings 1000 and 1200 give 1200 + 200/2 = 1300, which is
                        // passed to DeviceControl.setTime.
                        DeviceControl.setTime(adjustedTime);
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.getDefault());
                        simpleDateFormat.format(new Date(adjustedTime));
                        simpleDateFormat.format(Long.valueOf(adjustedTime));
                    } else {
                        success = false;
                    }
                } catch (Exception e) {
                    e.toString();
                    success = false;
                }
                // This branch sends no report; the outcome only goes to finish.
                finish(this, success);
                return success;
            }
            case 2: {
                // Dumps recent log lines as a JSON object that maps each LogWriter key to an array
                // of lines. The minutes come from getArg(2). Values under 1 become 1, and the
                // default of 50, like any value over 30, is cut to 30 below.
                int minutes = 50;
                try {
                    minutes = Integer.parseInt(getArg(2));
                } catch (Exception ignored) {
                }
                if (minutes < 1) {
                    minutes = 1;
                }
                boolean success;
                try {
                    int limitedMinutes = minutes > 30 ? 30 : minutes;
                    // For example, "10" gives a window starting 600000 ms before now. The largest
                    // window, 30 * 60 * 1000 = 1800000, still fits in an int.
                    long since = System.currentTimeMillis() - limitedMinutes * 60 * 1000;
                    HashMap<String, List<String>> logs = LogWriter.getInstance().readLogs(since);
                    StringBuilder sb = new StringBuilder();
                    sb.append("{");
                    for (String key : logs.keySet()) {
                        sb.append("\"");
                        sb.append(key);
                        sb.append("\":[");
                        for (String line : logs.get(key)) {
                            sb.append("\"");
                            sb.append(escapeJson(line));
                            sb.append("\"");
                            sb.append(",");
                        }
                        // Drops the comma after the last line. For an empty list the last
                        // character is '[', so nothing is removed and the array comes out as [].
                        if (sb.charAt(sb.length() - 1) == ',') {
                            sb.deleteCharAt(sb.length() - 1);
                        }
                        sb.append("],");
                    }
                    int length = sb.length();
                    success = true;
                    // Does the same trim for the comma after the last key. An empty map leaves
                    // only "{", so the result is "{}".
                    if (sb.charAt(length - 1) == ',') {
                        sb.deleteCharAt(sb.length() - 1);
                    }
                    result = sb.append("}").toString();
                } catch (Exception e) {
                    e.toString();
                    e.printStackTrace();
                    success = false;
                }
                try {
                    report("", result, success);
                } catch (Exception e) {
                    e.toString();
                }
                finish(this, success);
                return success;
            }
            case 3: {
                boolean success;
                try {
                    // Starts playback; any exception message becomes the report message.
                    App.getInstance().getPlayer().play();
                    success = true;
                } catch (Exception e) {
                    e.toString();
                    message = e.getMessage();
                    e.printStackTrace();
                    success = false;
                }
                try {
                    report(message, null, success);
                } catch (Exception e) {
                    e.toString();
                }
                finish(this, success);
                return success;
            }
            case 4: {
                boolean success;
                try {
                    // Registers the terminal. It builds a description of the device from stored
                    // config values (name, company, group, category), network and version data,
                    // and storage figures. That description is posted as the "terminal" form
                    // field.
                    String serverUrl = FileUtils.buildServerUrl("/s/terminal/register");
                    ConfigService configService = DatabaseManager.instance().getService(ConfigService.class);
                    String name = configService.findByName("name");
                    String companyId = configService.findByName("companyId");
                    String groupCode = configService.findByName("groupCode");
                    String categoryCode = configService.findByName("categoryCode");
                    StatFs statFs = new StatFs(DeviceControl.getStoragePath());
                    long blockSize = statFs.getBlockSize();
                    int availableBlocks = statFs.getAvailableBlocks();
                    // Storage figures are in bytes. With a block size of 4096, 1000000 blocks and
                    // 250000 of them available, diskTotal is 4096000000 and the used value is
                    // 4096000000 - 250000*4096 = 3072000000. Because blockSize is a long, these
                    // products are computed in long and do not overflow.
                    long diskTotal = blockSize * statFs.getBlockCount();
                    StringBuilder terminal = new StringBuilder("{");
                    terminal.append(String.format("companyId: \"%s\",", companyId));
                    terminal.append(String.format("name: \"%s\",", name));
                    terminal.append(String.format("deviceId: \"%s\",", DeviceControl.getDeviceId()));
                    terminal.append(String.format("groupCode: \"%s\",", groupCode));
                    terminal.append(String.format("categoryCode: \"%s\",", categoryCode));
                    terminal.append(String.format("ip: \"%s\",", NetworkInfo2.getIp()));
                    terminal.append(String.format("mac: \"%s\",", NetworkInfo2.getMac()));
                    terminal.append(String.format("osType: %d,", 0));
                    terminal.append(String.format("osVersion: \"%s\",", Build.VERSION.RELEASE));
                    terminal.append(String.format("version: \"%s\",", App.getInstance().getVersionName()));
                    terminal.append(String.format("receiverVersion: \"%s\",", DeviceControl.getVersion()));
                    terminal.append(String.format("firmwareUpdate: %d,", DeviceControl.isRomUpdateSupported() ? 1 : 0));
                    terminal.append(String.format("firmwareRevision: \"%s\",", NetworkInfo2.getFirmwareRevision()));
                    terminal.append(String.format("resolution: \"%s\",", getScreenResolution()));
                    terminal.append(String.format("diskTotal: \"%d\",", diskTotal));
                    terminal.append(String.format("diskUsed : \"%d\",", diskTotal - availableBlocks * blockSize));
                    // Locale.US keeps the decimal separator a '.', so an offset of 8 is sent as
                    // "8.00".
                    terminal.append(String.format(Locale.US, "timezone: \"%.2f\",", NetworkInfo2.getTimezoneOffset()));
                    terminal.append(String.format("webViewVersion: \"%s\"", App.getInstance().getKey()));
                    terminal.append("}");
                    HttpRequester httpRequester = new HttpRequester(serverUrl);
                    httpRequester.addFormField("terminal", terminal.toString());
                    JSONObject jsonObject = new JSONObject(httpRequester.fetchPostText());
                    // Success follows the server's success flag. This branch sends no report and
                    // only logs the version name before finish.
                    if (jsonObject.getBoolean("success")) {
                        success = true;
                    } else {
                        try {
                            jsonObject.getString("message");
                            jsonObject.getString("value");
                        } catch (JSONException e) {
                            try {
                                jsonObject.getString("message");
                            } catch (JSONException ignored) {
                            }
                        }
                        success = false;
                    }
                } catch (Exception e) {
                    e.toString();
                    e.printStackTrace();
                    success = false;
                }
                Log.e("RegisterAction", App.getInstance().getVersionName());
                finish(this, success);
                return success;
            }
            case 5: {
                // Resets the device. It stops the player first and ignores any failure there. It
                // then clears the database, deletes the local content folders and files, and
                // removes the p2p module's files. The first failure skips every later step and
                // fails the action with that exception's message.
                try {
                    App.getInstance().getPlayer().stop();
                } catch (Exception ignored) {
                }
                boolean success;
                try {
                    DatabaseManager.instance().clearAll();
                    FileUtils.deleteRecursively(FileUtils.buildLocalPath("/pure_app/schedule"));
                    FileUtils.deleteRecursively(FileUtils.buildLocalPath("/pure_app/upgrade"));
                    FileUtils.deleteRecursively(FileUtils.buildLocalPath("/pure_app/ad_schedule"));
                    FileUtils.deleteRecursively(FileUtils.buildLocalPath("/pure_app/advertisement"));
                    FileUtils.deleteRecursively(FileUtils.buildLocalPath("/pure_app/interaction"));
                    FileUtils.deleteRecursively(FileUtils.buildLocalPath("/pure_app/stats"));
                    FileUtils.deleteRecursively(FileUtils.buildLocalPath("/pure_app/schedule.json"));
                    FileUtils.deleteRecursively(FileUtils.buildLocalPath("/pure_app/local"));
                    // The p2p module is started with the app before its files are removed.
                    ModuleInterface.begin(App.getInstance());
                    ModuleInterface.removeAllFile();
                    success = true;
                } catch (Exception e) {
                    e.toString();
                    message = e.getMessage();
                    e.printStackTrace();
                    success = false;
                }
                try {
                    report(message, null, success);
                } catch (Exception e) {
                    e.toString();
                }
                finish(this, success);
                return success;
            }
            case 6: {
                boolean success;
                try {
                    // Shuts the device down where DeviceControl supports it. Otherwise the report
                    // carries "not supported" with a failure.
                    if (DeviceControl.isShutdownSupported()) {
                        DeviceControl.shutdown();
                        status = "";
                        success = true;
                    } else {
                        success = false;
                    }
                } catch (Exception e) {
                    e.toString();
                    status = e.getMessage();
                    e.printStackTrace();
                    success = false;
                }
                try {
                    report(status, null, success);
                } catch (Exception e) {
                    e.toString();
                }
                finish(this, success);
                return success;
            }
            case 7: {
                boolean success;
                try {
                    // Stops playback, reporting any exception message.
                    App.getInstance().getPlayer().stop();
                    success = true;
                } catch (Exception e) {
                    e.toString();
                    message = e.getMessage();
                    e.printStackTrace();
                    success = false;
                }
                try {
                    report(message, null, success);
                } catch (Exception e) {
                    e.toString();
                }
                finish(this, success);
                return success;
            }
            case 8: {
                boolean success;
                try {
                    // Sets the time zone from getArg(2) read as a number, e.g. "5.5" gives 5.5. A
                    // missing or non-numeric value becomes 0.0. Devices without support fail with
                    // "not supported".
                    if (DeviceControl.isSetTimeZoneSupported()) {
                        String arg = getArg(2);
                        double offset;
                        if (arg != null) {
                            try {
                                offset = Double.parseDouble(arg);
                            } catch (Exception e) {
                                offset = 0.0d;
                            }
                        } else {
                            offset = 0.0d;
                        }
                        DeviceControl.setTimeZone(offset);
                        status = "";
                        success = true;
                    } else {
                        success = false;
                    }
                } catch (Exception e) {
                    e.toString();
                    status = e.getMessage();
                    e.printStackTrace();
                    success = false;
                }
                try {
                    report(status, null, success);
                } catch (Exception e) {
                    e.toString();
                }
                finish(this, success);
                return success;
            }
            case 9: {
                boolean success;
                try {
                    // TaskManager2's logs become the report result.
                    result = TaskManager2.getInstance().getLogs();
                    success = true;
                } catch (Exception e) {
                    e.toString();
                    e.printStackTrace();
                    success = false;
                }
                try {
                    report("", result, success);
                } catch (Exception e) {
                    e.toString();
                }
                finish(this, success);
                return success;
            }
            case 10: {
                // Uploads face log folders. Each earlier, non-empty day folder under
                // /pure_app/face is zipped beside itself as <folder>.zip, and each zip is
                // uploaded. After a successful upload, the day folder is removed. Failed uploads
                // still leave success true, no report is sent, and only an exception outside the
                // per-folder zip step fails the action.
                String uploadUrl = FileUtils.buildServerUrl("/s/terminalLog/uploadFaceFlowLog");
                DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
                ArrayList<String> directories = new ArrayList<>();
                boolean success;
                try {
                    File faceDir = new File(FileUtils.buildLocalPath("/pure_app/face"));
                    if (faceDir.exists()) {
                        // non-empty day folders (named yyyyMMdd) from before today
                        for (File dayDir : faceDir.listFiles()) {
                            // Folder names are compared as integers against today's yyyyMMdd
                            // value, so today's folder is skipped. A name that is not a number
                            // throws NumberFormatException, which ends the whole branch in the
                            // outer catch with failure.
                            if (dayDir.isDirectory() && Integer.parseInt(dayDir.getName()) < Integer.parseInt(dateFormat.format(new Date())) && dayDir.listFiles().length > 0) {
                                directories.add(dayDir.getAbsolutePath());
                            }
                        }
                    }
                    ArrayList<String> zipFiles = new ArrayList<>();
                    if (directories.size() > 0) {
                        for (String directory : directories) {
                            try {
                                // An existing zip is reused as it is instead of being rebuilt. A
                                // failure while zipping one folder only leaves that folder out.
                                if (new File(directory + ".zip").exists()) {
                                    zipFiles.add(directory + ".zip");
                                } else {
                                    FileUtils.zipDirectory(directory, directory + ".zip");
                                    zipFiles.add(directory + ".zip");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (zipFiles.size() > 0) {
                        for (String zipFile : zipFiles) {
                            if (uploadZipFile(uploadUrl, zipFile)) {
                                // Cuts at the last '.' (character 46), so <folder>.zip becomes
                                // <folder>. The zip itself was already deleted by uploadZipFile.
                                int lastIndexOf = zipFile.lastIndexOf(46);
                                if (lastIndexOf > -1 && lastIndexOf < zipFile.length()) {
                                    String directory = zipFile.substring(0, lastIndexOf);
                                    FileUtils.deleteRecursively(directory);
                                    Log.i("UploadFaceAction", "delete " + directory);
                                }
                            }
                        }
                    }
                    success = true;
                } catch (Exception e) {
                    e.toString();
                    e.printStackTrace();
                    success = false;
                }
                finish(this, success);
                return success;
            }
            // Any code without its own case, such as 11 or -1, runs the volume action.
            default:
                return runVolumeAction();
        }
    }
}
