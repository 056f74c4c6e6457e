/*
 * Runs one device action, chosen by the integer passed to the constructor. The actions are:
 * pulling ad areas, terminal settings or the schedule from the server into local storage;
 * uploading a hardware description or a play record; pausing the player; rebooting, sleeping or
 * waking the device; wiping local data; and cleaning old logs. execute branches on the type,
 * gathers an error message, an optional response and a success flag, and in most branches passes
 * them to report and then notifyFinished. The private helpers write server JSON into database
 * services. They then notify the player, the timer tasks, the command registry and the event bus
 * so changes take effect.
 */
package app.sync;

import android.text.TextUtils;

import app.core.CommandRegistry;
import app.command.Task;

import com.google.gson.Gson;
import com.obreria.h5player.App;
import com.obreria.h5player.PlayerControl;
import com.obreria.h5player.models.AdAreaModel;
import com.obreria.h5player.models.DownloadSpeedModel;
import com.obreria.h5player.models.PowerModel;
import com.obreria.h5player.models.ScheduleModel;
import com.obreria.h5player.models.ScheduleResourceModel;
import com.obreria.h5player.models.TaxiPlayRecordModel;
import com.obreria.h5player.models.VolumeModel;
import com.obreria.h5player.routine.task.TimerTaskManager;
import com.obreria.h5player.sqlite.DatabaseManager;
import com.obreria.h5player.sqlite.service.AdvertisementService;
import com.obreria.h5player.sqlite.service.AttributeService;
import com.obreria.h5player.sqlite.service.ConfigService;
import com.obreria.h5player.sqlite.service.DefaultAttributeService;
import com.obreria.h5player.sqlite.service.DownloadSpeedService;
import com.obreria.h5player.sqlite.service.ExtraAttributeService;
import com.obreria.h5player.sqlite.service.PowerService;
import com.obreria.h5player.sqlite.service.TaxiRecordService;
import com.obreria.h5player.sqlite.service.VolumeService;
import com.obreria.p2p.ModuleInterface;

import app.device.DeviceControl;
import app.player.AdCacheStore;
import app.player.LogWriter;
import app.player.ScheduleManager;
import app.task.ScheduleTask;
import app.events.EventBus;
import app.events.TaskManager2;
import net.HttpRequester;
import app.util.FileUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Task whose only state is the final type, so each instance always repeats the same action.
 */
final class SyncTask extends Task {

    /**
     * Types 0 to 11 each have their own branch in execute, and any other value, including a
     * negative one, falls to the wake-up branch. getResult also keys on this value.
     */
    public final int type;

    public SyncTask(int type) {
        this.type = type;
    }

    /**
     * Runs synchronously on the caller's thread, since the HTTP posts and database writes are made
     * inline. The same flag that is passed to notifyFinished is returned, except where a branch
     * returns early.
     */
    @Override
    public final boolean execute() {
        // These defaults reach report unchanged in any branch that does not set them. For example,
        // a failed case 5 reports an empty message and a false result.
        boolean result = false;
        String errorMessage = "";
        String response = null;
        switch (type) {
            // Ad-area sync: posts the device id and hands the returned array to updateAdAreas.
            case 0:
                try {
                    String url = FileUtils.buildUrl("/ad/api/area/info");
                    HttpRequester httpRequester = new HttpRequester(url);
                    httpRequester.addFormField("deviceId", DeviceControl.getDeviceId());
                    String body = httpRequester.fetchPostText();

                    JSONObject json = new JSONObject(body);

                    // org.json's getJSONArray throws when "value" is missing or is not an array.
                    // That skips the assignment below and lands in the JSONException handler with
                    // result still false.
                    if (json.getBoolean("success")) {
                        JSONArray jsonArray = json.getJSONArray("value");
                        if (jsonArray != null) {
                            updateAdAreas(jsonArray);
                        }

                        result = true;
                    } else {
                        // On a refusal, the message and value fields are read with a fallback to
                        // the message alone, and both lookups may fail silently. None of this
                        // changes what is reported.
                        try {
                            String message = json.getString("message");
                            String value = json.getString("value");
                        } catch (JSONException ex) {
                            try {
                                String message = json.getString("message");
                            } catch (JSONException ignored) {

                            }
                        }

                        // a refused request still counts as done
                        result = true;
                    }
                } catch (JSONException e) {
                    errorMessage = "JSONException " + e.toString();
                } catch (Exception e) {
                    errorMessage = "Exception " + e.toString();
                    e.printStackTrace();
                }
                break;
            // Terminal-info sync: applyTerminalInfo stores the policy objects and the terminal
            // attributes from "value".
            case 1:
                try {
                    String url = FileUtils.buildUrl("/s/terminal/info");

                    HttpRequester httpRequester = new HttpRequester(url);
                    httpRequester.addFormField("deviceId", DeviceControl.getDeviceId());
                    String body = httpRequester.fetchPostText();

                    JSONObject json = new JSONObject(body);
                    if (json.getBoolean("success")) {
                        JSONObject value = json.getJSONObject("value");
                        applyTerminalInfo(value);

                        result = true;
                    } else {
                        // The fallback read of "message" is not wrapped in its own try. If
                        // "message" is missing, the JSONException escapes to the outer handler and
                        // replaces the "success:false" text below with the exception text. In both
                        // cases result stays false.
                        try {
                            String message = json.getString("message");
                            String value = json.getString("value");
                        } catch (JSONException ex) {
                            String message = json.getString("message");
                        }
                        errorMessage = "json { success:false } ";
                    }
                } catch (JSONException e) {
                    e.toString();
                    errorMessage = "JSONException " + e.toString();
                } catch (Exception e) {
                    e.toString();
                    errorMessage = "Exception " + e.toString();
                    e.printStackTrace();
                }
                break;
            // Forwards TaskManager2's result string as the response argument of report, leaving
            // errorMessage empty.
            case 2:
                try {
                    response = TaskManager2.getInstance().getResult();

                    result = true;
                } catch (Exception e) {
                    e.toString();
                    e.printStackTrace();
                }
                break;
            // An exception here, for example from a missing player, becomes errorMessage through
            // getMessage, which can be null.
            case 3:
                try {
                    App.getInstance().getPlayer().pause();
                    result = true;
                } catch (Exception e) {
                    e.toString();
                    errorMessage = e.getMessage();
                }
                break;
            // Reboot is attempted only when DeviceControl reports support. Otherwise the branch
            // fails with "not supported" and the device is left untouched.
            case 4:
                try {
                    if (DeviceControl.isRebootSupported()) {
                        DeviceControl.reboot();
                        result = true;
                    } else {
                        errorMessage = "not supported";
                    }
                } catch (Exception e) {
                    e.toString();
                    errorMessage = e.getMessage();
                    e.printStackTrace();
                }
                break;
            // Hardware-parts upload: the whole description is sent as one form field named
            // terminalParts. It is written in object-literal form with unquoted keys, and the part
            // objects come from the fixed-value helpers below.
            case 5:
                try {
                    String url = FileUtils.buildUrl("/s/terminal/parts");

                    StringBuilder sb = new StringBuilder();
                    sb.append("{")
                            .append(String.format("deviceId: \"%s\",", DeviceControl.getDeviceId()))
                            .append(String.format("mainboard: %s,", "{type:'debug', memo:''}"))
                            .append(String.format("cpu: %s,", cpuInfo()))
                            .append(String.format("memory: %s,", memoryInfo()))
                            .append(String.format("disk: %s,", diskInfo()))
                            .append(String.format("displayScreen: %s,", displayInfo()))
                            .append(String.format("cameras: %s", "[]"))
                            .append("}");

                    HttpRequester httpRequester = new HttpRequester(url);
                    httpRequester.addFormField("terminalParts", sb.toString());
                    String body = httpRequester.fetchPostText();

                    JSONObject json = new JSONObject(body);
                    if (json.getBoolean("success")) {
                        result = true;
                    } else {
                        // A refusal leaves result false. Every exception in this branch is only
                        // printed, so report receives an empty errorMessage whatever went wrong.
                        try {
                            String message = json.getString("message");
                            String value = json.getString("value");
                        } catch (JSONException ex) {
                            String message = json.getString("message");
                        }
                    }
                } catch (Exception e) {
                    e.toString();
                    e.printStackTrace();
                }
                break;
            // Schedule sync: applySchedule decides whether the received schedule replaces the
            // current one.
            case 6:
                try {
                    String url = FileUtils.buildUrl("/s/schedule/info");

                    HttpRequester httpRequester = new HttpRequester(url);
                    httpRequester.addFormField("deviceId", DeviceControl.getDeviceId());
                    String body = httpRequester.fetchPostText();

                    JSONObject json = new JSONObject(body);
                    if (json.getBoolean("success")) {
                        JSONObject value = json.getJSONObject("value");
                        applySchedule(value);

                        result = true;
                    } else {
                        try {
                            String message = json.getString("message");
                            String value = json.getString("value");
                        } catch (JSONException ex) {
                            try {
                                String message = json.getString("message");
                            } catch (JSONException ignored) {

                            }
                        }

                        // a refused request counts as done but is reported with a message
                        errorMessage = "json { success:false } ";
                        result = true;
                    }
                } catch (JSONException e) {
                    e.toString();
                    errorMessage = "JSONException " + e.toString();
                } catch (Exception e) {
                    e.toString();
                    errorMessage = "Exception " + e.toString();
                    e.printStackTrace();
                }
                break;
            // After a successful sleep the run level becomes 2. Wake-up in the default branch sets
            // 3, and the wipe in case 9 sets 1.
            case 7:
                try {
                    if (DeviceControl.isSleepSupported()) {
                        DeviceControl.sleep();
                        App.getInstance().setRunLevel(2);
                        result = true;
                    } else {
                        errorMessage = "not supported";
                    }
                } catch (Exception e) {
                    e.toString();
                    errorMessage = e.getMessage();
                    e.printStackTrace();
                }
                break;
            // Play-record upload. Parameters 0 to 5 are the id, ad media id, begin time, end time,
            // latitude and longitude. Note that index 4 is latitude and index 5 is longitude.
            case 8:
                TaxiRecordService recordService = DatabaseManager.instance().getService(TaxiRecordService.class);
                ConfigService configService = DatabaseManager.instance().getService(ConfigService.class);
                Gson gson = new Gson();
                try {
                    TaxiPlayRecordModel recordModel = null;
                    boolean shouldInsert = false;
                    boolean shouldDelete = false;

                    // upload the given play record, or else the oldest stored one
                    String companyId = configService.findByName("companyId");
                    // With parameters, a fresh record is built and marked for insertion if the
                    // upload fails. Without them, the oldest stored record is retried and marked
                    // for deletion once it succeeds. A begin or end time that is not a valid long
                    // throws NumberFormatException, which reaches the general handler.
                    if (!TextUtils.isEmpty(getParam(0))) {
                        recordModel = new TaxiPlayRecordModel();
                        recordModel.setId(getParam(0));
                        recordModel.setAdMediaId(getParam(1));
                        recordModel.setDeviceId(DeviceControl.getDeviceId());
                        recordModel.setBeginTime(Long.parseLong(getParam(2)));
                        recordModel.setEndTime(Long.parseLong(getParam(3)));
                        recordModel.setLongitude(getParam(5));
                        recordModel.setLatitude(getParam(4));
                        recordModel.setCompanyId(companyId);
                        shouldInsert = true;
                    } else {
                        recordModel = recordService.getTop();
                        shouldDelete = true;
                        if (recordModel != null) {
                            recordModel.setDeviceId(DeviceControl.getDeviceId());
                            recordModel.setCompanyId(companyId);
                        }
                    }

                    // Nothing to send, meaning no parameters and an empty store: the method
                    // returns true at once and skips report and notifyFinished.
                    if (recordModel == null) {
                        return true;
                    }

                    String url = FileUtils.buildUrl("/taxi_ad/api/s/playRecord/upload");
                    HttpRequester httpRequester = new HttpRequester(url);
                    httpRequester.addFormField("content", gson.toJson(recordModel));
                    String body = httpRequester.fetchPostText();
                    // An empty reply for a fresh record stores it for a later parameterless run,
                    // which picks it up through getTop. The JSONObject constructor on the next
                    // line then throws on the empty text, so result stays false. An exception
                    // thrown by fetchPostText itself skips both inserts, and the fresh record is
                    // lost.
                    if (TextUtils.isEmpty(body) && shouldInsert) {
                        recordService.insert(recordModel);
                    }

                    JSONObject json = new JSONObject(body);
                    // Only a record that came from the store is deleted after success. A fresh
                    // record was never inserted, so nothing needs removing.
                    if (json.getBoolean("success")) {
                        if (shouldDelete) {
                            recordService.delete(recordModel.getId());
                        }

                        result = true;
                    } else {
                        try {
                            // On a refusal, a fresh record is kept for retry, while a stored
                            // record is left in place and will be picked by getTop again. Either
                            // way the branch reports success.
                            if (shouldInsert) {
                                recordService.insert(recordModel);
                            }

                            String message = json.getString("message");
                            String value = json.getString("value");
                        } catch (JSONException ex) {
                            try {
                                String message = json.getString("message");
                            } catch (JSONException ignored) {
                                ignored.printStackTrace();
                            }
                        }

                        result = true;
                    }
                } catch (JSONException e) {
                    errorMessage = "JSONException " + e.toString();
                } catch (Exception e) {
                    errorMessage = "Exception " + e.toString();
                    e.printStackTrace();
                }
                break;
            // Wipes local state. The player stop is attempted first and its failure is ignored, so
            // the wipe proceeds even when no player exists.
            case 9:
                try {
                    App.getInstance().getPlayer().stop();
                } catch (Exception ex) {

                }
                try {
                    // Steps run in order inside one try. If any step throws, every later step is
                    // skipped, including the run-level and socket-address reset, and the exception
                    // message is reported.
                    ConfigService service = DatabaseManager.instance().getService(ConfigService.class);
                    service.updateByName("companyId", "");

                    // clearAll runs after companyId has already been blanked through
                    // ConfigService.
                    DatabaseManager.instance().clearAll();

                    FileUtils.deleteFile(FileUtils.buildPath("/pure_app/schedule"));
                    FileUtils.deleteFile(FileUtils.buildPath("/pure_app/upgrade"));
                    FileUtils.deleteFile(FileUtils.buildPath("/pure_app/ad_schedule"));
                    FileUtils.deleteFile(FileUtils.buildPath("/pure_app/advertisement"));
                    FileUtils.deleteFile(FileUtils.buildPath("/pure_app/interaction"));
                    FileUtils.deleteFile(FileUtils.buildPath("/pure_app/stats"));
                    FileUtils.deleteFile(FileUtils.buildPath("/pure_app/schedule.json"));
                    // After the player's directories are deleted, the p2p module is asked to drop
                    // its own files.
                    ModuleInterface.removeAllFile();

                    // Run level 1 and a null socket address follow only after every deletion step
                    // above has finished.
                    App.getInstance().setRunLevel(1);
                    App.getInstance().setSocketAddress(null);
                    result = true;
                } catch (Exception e) {
                    e.toString();
                    errorMessage = e.getMessage();
                    e.printStackTrace();
                }
                break;
            // Always reports "{}" as the response once the TaskManager2 instance is obtained.
            case 10:
                try {
                    TaskManager2.getInstance();
                    response = "{}";

                    result = true;
                } catch (Exception e) {
                    e.toString();
                    e.printStackTrace();
                }
                break;
            // Log cleanup: failures are only printed. The branch notifies success and returns true
            // unconditionally, and it never calls report.
            case 11:
                try {
                    LogWriter.getInstance();
                    LogWriter.cleanOldLogs();
                } catch (Exception e) {
                    e.toString();
                    e.printStackTrace();
                }

                notifyFinished(this, true);
                return true;
            // Wake-up also depends on isSleepSupported rather than a separate wake check. On
            // success the run level is set to 3.
            default:
                try {
                    if (DeviceControl.isSleepSupported()) {
                        DeviceControl.wakeUp();
                        App.getInstance().setRunLevel(3);
                        result = true;
                    } else {
                        errorMessage = "not supported";
                    }
                } catch (Exception e) {
                    e.toString();
                    errorMessage = e.getMessage();
                    e.printStackTrace();
                }
                break;
        }

        // A failing report is swallowed so that notifyFinished below still runs and listeners are
        // not left waiting.
        try {
            report(errorMessage, response, result);
        } catch (Exception e) {
            e.toString();
        }

        notifyFinished(this, result);

        return result;
    }

    /**
     * An empty array means the server lists no ad areas: the table is cleared, the view refreshed
     * and every cached ad schedule file deleted. Otherwise each element is parsed. Only if
     * service.update reports a change is the view refreshed, the ad_schedule command enabled and
     * stale ads dropped from AdCacheStore. An element that is not a JSONObject fails the cast with
     * ClassCastException rather than JSONException.
     */
    private static void updateAdAreas(JSONArray adAreas) throws JSONException {
        AdvertisementService service = DatabaseManager.instance().getService(AdvertisementService.class);
        if (adAreas.length() == 0) {
            service.clear();
            App.getInstance().getPlayer().updateView();

            // remove the cached ad schedule files
            AdCacheStore.getInstance();
            // listFiles fills this list with paths under the ad_schedule directory. Each path is
            // then deleted one by one.
            LinkedList<String> files = new LinkedList<>();
            FileUtils.listFiles(FileUtils.buildPath("/pure_app/ad_schedule"), files);
            Iterator<String> iterator = files.iterator();
            while (iterator.hasNext()) {
                FileUtils.deleteFile(iterator.next());
            }
        } else {
            ArrayList<AdAreaModel> list = new ArrayList<>();
            for (int i = 0; i < adAreas.length(); ++i) {
                AdAreaModel adAreaModel = AdAreaModel.parse((JSONObject) adAreas.get(i));
                list.add(adAreaModel);
            }

            // Ads missing from the new list are removed only after the view has been refreshed and
            // the ad_schedule command enabled, and only when the stored areas actually changed.
            if (service.update(list)) {
                App.getInstance().getPlayer().updateView();

                CommandRegistry.getInstance().getCommand("ad_schedule").setEnabled(true);

                AdCacheStore.getInstance().removeStaleAds(list);
            }
        }
    }

    /**
     * Parses the schedule and keeps the raw JSON on the model. A schedule that fails validate is
     * dropped silently, and case 6 still reports success. When ScheduleManager says an update is
     * needed, two tasks are queued. The first is a type-0 copy holding only resources with
     * priority below 4. The second is the full model, retyped to 1. For example, resources of
     * priority 1, 3 and 5 give a copy with the first two and a full task with all three.
     */
    private static void applySchedule(JSONObject value) throws JSONException {
        ScheduleModel model = ScheduleModel.parse(value);
        model.setJson(value.toString());
        if (!model.validate())
            return;

        if (ScheduleManager.getInstance().needsUpdate(model)) {
            // The copy shares the header fields and raw JSON with the full model. It relies on a
            // new ScheduleModel exposing a mutable resource list, because resources are appended
            // to getResources directly.
            ScheduleModel tModel = new ScheduleModel();
            tModel.setHomepage(model.getHomepage());
            tModel.setId(model.getId());
            tModel.setName(model.getName());
            tModel.setUpdatedTime(model.getUpdatedTime());
            tModel.setJson(model.getJson());
            tModel.setType(0);

            List<ScheduleResourceModel> resources = model.getResources();
            for (ScheduleResourceModel resource : resources) {
                if (resource.getPriority() < 4) {
                    tModel.getResources().add(resource);
                }
            }

            model.setType(1);

            ScheduleTask priorityTask = new ScheduleTask();
            priorityTask.setModel(tModel);

            ScheduleTask fullTask = new ScheduleTask();
            fullTask.setModel(model);

            // Existing ScheduleTask registrations are removed before posting. The priority copy is
            // posted before the full model so that it is handled first.
            EventBus.getInstance().unregister(ScheduleTask.class);
            EventBus.getInstance().post(priorityTask);
            EventBus.getInstance().post(fullTask);
        }
    }

    /**
     * Applies the three policy sections, then the terminal attribute keys. For each policy
     * section, a missing object yields an empty list for updatePolicy. A parse error part-way
     * leaves the list with whatever parsed before the error, and that partial list is still passed
     * on. Week plans are always added before exceptions.
     */
    private static void applyTerminalInfo(JSONObject json) {
        ConfigService configService = DatabaseManager.instance().getService(ConfigService.class);
        AttributeService attributeService = DatabaseManager.instance().getService(AttributeService.class);

        JSONObject value;

        value = null;
        try {
            value = json.getJSONObject("powerPolicy");
        } catch (JSONException ex) {
        }

        PowerService powerService = DatabaseManager.instance().getService(PowerService.class);
        ArrayList<PowerModel> powerPolicies = new ArrayList<>();
        if (value != null) {
            try {
                final JSONArray exceptions = value.getJSONArray("exceptions");
                final JSONArray weekplans = value.getJSONArray("weekplans");

                for (int i = 0; i < weekplans.length(); ++i) {
                    PowerModel model = PowerModel.parse((JSONObject) weekplans.get(i));
                    powerPolicies.add(model);
                }

                for (int i = 0; i < exceptions.length(); ++i) {
                    PowerModel model = PowerModel.parse((JSONObject) exceptions.get(i));
                    powerPolicies.add(model);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The alarmClock and hibernate timers are reloaded only when the power service reports
        // that the stored policy changed.
        if (powerService.updatePolicy(powerPolicies)) {
            TimerTaskManager tm = TimerTaskManager.getInstance();
            tm.updateAndInterrupt("alarmClock");
            tm.updateAndInterrupt("hibernate");
        }


        value = null;
        try {
            value = json.getJSONObject("volumePolicy");
        } catch (JSONException ex) {
        }
        VolumeService volumeService = DatabaseManager.instance().getService(VolumeService.class);
        DefaultAttributeService attrService = DatabaseManager.instance().getService(DefaultAttributeService.class);
        ArrayList<VolumeModel> volumePolicies = new ArrayList<>();
        boolean vchanged = false;
        if (value != null) {
            try {
                // The default volume is compared with the stored one. For example, stored 50 and
                // received 70 saves 70 and sets vchanged, which reloads the volume timer even when
                // the policy list is unchanged.
                int volume = value.getInt("volume");
                int oldVolume = attrService.findByName("default_volume");
                if (volume != oldVolume) {
                    attrService.add("default_volume", volume);
                    vchanged = true;
                }

                final JSONArray exceptions = value.getJSONArray("exceptions");
                final JSONArray weekplans = value.getJSONArray("weekplans");

                for (int i = 0; i < weekplans.length(); ++i) {
                    VolumeModel model = VolumeModel.parse((JSONObject) weekplans.get(i));
                    volumePolicies.add(model);
                }

                for (int i = 0; i < exceptions.length(); ++i) {
                    VolumeModel model = VolumeModel.parse((JSONObject) exceptions.get(i));
                    volumePolicies.add(model);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Without a volumePolicy section the stored default volume is removed. The empty list
            // below is still passed to updatePolicy.
            attrService.delete("default_volume");
        }
        // updatePolicy sits on the left of the || operator, so it always runs and is never
        // short-circuited by vchanged.
        if (volumeService.updatePolicy(volumePolicies) || vchanged) {
            TimerTaskManager.getInstance().updateAndInterrupt("volume");
        }

        value = null;
        try {
            value = json.getJSONObject("downloadPolicy");
        } catch (JSONException ex) {
        }
        DownloadSpeedService downloadSpeedService = DatabaseManager.instance().getService(DownloadSpeedService.class);
        // This resolves to the same DefaultAttributeService type as attrService above, so both
        // defaults live in one attribute store.
        DefaultAttributeService downloadAttrService = DatabaseManager.instance().getService(DefaultAttributeService.class);
        ArrayList<DownloadSpeedModel> downloadSpeedPolicies = new ArrayList<>();
        boolean downloadChanged = false;
        if (value != null) {
            try {
                // Same pattern as volume, keyed by "default_downloadSpeed". A missing
                // downloadSpeed field throws before any list is filled, so an empty list is passed
                // on.
                int speed = value.getInt("downloadSpeed");
                int oldSpeed = downloadAttrService.findByName("default_downloadSpeed");
                if (speed != oldSpeed) {
                    downloadAttrService.add("default_downloadSpeed", speed);
                    downloadChanged = true;
                }

                final JSONArray exceptions = value.getJSONArray("exceptions");
                final JSONArray weekplans = value.getJSONArray("weekplans");

                for (int i = 0; i < weekplans.length(); ++i) {
                    DownloadSpeedModel model = DownloadSpeedModel.parse((JSONObject) weekplans.get(i));
                    downloadSpeedPolicies.add(model);
                }

                for (int i = 0; i < exceptions.length(); ++i) {
                    DownloadSpeedModel model = DownloadSpeedModel.parse((JSONObject) exceptions.get(i));
                    downloadSpeedPolicies.add(model);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            downloadAttrService.delete("default_downloadSpeed");
        }
        // The download-speed timer is reloaded when either the week-plan and exception policy list
        // or the default speed changed.
        if (downloadSpeedService.updatePolicy(downloadSpeedPolicies) || downloadChanged) {
            TimerTaskManager.getInstance().updateAndInterrupt("downloadSpeed");
        }

        // Walks every key of the terminal object. Keys not listed in the cases below, including
        // the three policy objects already handled, are ignored.
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            switch (key) {
                case "companyId":
                case "terminalId":
                case "groupId":
                case "name":
                case "categoryCode":
                case "code":
                case "sn":
                case "osType":
                case "firmwareRevision":
                case "firmwareUpdate":
                case "province":
                case "city":
                case "district":
                case "detailAddress":
                case "ip":
                case "mac":
                case "publicIp":
                case "longitude":
                case "latitude":
                case "groupCode":
                case "osVersion":
                case "version":
                case "status":
                case "statusTime":
                case "managerId":
                case "createdId":
                case "lastUpdatedTime":
                case "lastUpdatedId":
                case "createdTime":
                case "deviceId":
                case "powerPolicyId":
                case "volumePolicyId":
                case "downloadPolicyId":
                case "password":
                case "receiverVersion":
                case "preDownloadDays":
                case "extendInfo":
                case "registered":
                case "registeredTime":
                case "registeredBeginTime":
                case "registeredEndTime":
                    try {
                        // A listed key is stored as a string attribute, and a JSON null removes
                        // that attribute. Only name, companyId, groupCode and categoryCode are
                        // also copied into ConfigService.
                        if (!json.isNull(key)) {
                            String v = json.getString(key);
                            attributeService.add(key, v);

                            if (key.equals("name")) {
                                configService.updateByName("name", v);
                            }
                            if (key.equals("companyId")) {
                                configService.updateByName("companyId", v);
                            }
                            if (key.equals("groupCode")) {
                                configService.updateByName("groupCode", v);
                            }
                            if (key.equals("categoryCode")) {
                                configService.updateByName("categoryCode", v);
                            }
                        } else {
                            attributeService.delete(key);
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    break;
                case "isExpired":
                    try {
                        if (!json.isNull(key)) {
                            String v = json.getString(key);
                            attributeService.add(key, v);
                            PlayerControl pc = App.getInstance().getPlayer();
                            // Boolean.parseBoolean treats only "true", in any case, as true. Any
                            // other text stores the attribute and hides the expired overlay. With
                            // no player, the attribute is still stored.
                            if (pc != null && Boolean.parseBoolean(v)) {
                                pc.showExpired(true);
                            } else if (pc != null && !Boolean.parseBoolean(v)) {
                                pc.showExpired(false);
                            }
                        } else {
                            attributeService.delete(key);
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    break;
                case "attributes":
                    try {
                        // A non-array "attributes" value is ignored, leaving the extra attributes
                        // untouched.
                        applyAttributes(json.getJSONArray(key));
                    } catch (JSONException ex) {
                    }
                    break;
            }
        }
    }

    /**
     * Upserts each name and value pair, then passes the full list of received names to clear. A
     * JSONException aborts the remaining elements, the clear call and the server split, and it is
     * swallowed.
     */
    private static void applyAttributes(JSONArray attrs) {
        try {
            ExtraAttributeService service = DatabaseManager.instance().getService(ExtraAttributeService.class);
            ArrayList<String> keys = new ArrayList<>();
            for (int i = 0; i < attrs.length(); ++i) {
                JSONObject elem = attrs.getJSONObject(i);
                String name = elem.getString("name");
                String value = elem.getString("value");

                service.add(name, value);
                keys.add(name);
            }

            // clear is reached only after every element has been added, so it receives the
            // complete set of names from this response.
            service.clear(keys);

            // "server" holds host:serverPort:udpPort
            String server = service.findByName("server");
            // A value such as "host:8080:9000" is split into three config entries. A value with
            // fewer than two colons throws ArrayIndexOutOfBoundsException, which neither this
            // catch nor the one in applyTerminalInfo handles. It reaches execute's general
            // handler, and case 1 then reports failure.
            if (!TextUtils.isEmpty(server)) {
                String[] parts = server.split(":");
                ConfigService configService = DatabaseManager.instance().getService(ConfigService.class);
                configService.updateByName("server", parts[0]);
                configService.updateByName("serverPort", parts[1]);
                configService.updateByName("udpPort", parts[2]);
            }
        } catch (JSONException ex) {
        }
    }

    /**
     * Returns a fixed display description in the same object-literal form as the other part
     * helpers. Only string and integer arguments are formatted, so no locale is passed.
     */
    private static String displayInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("{")
                .append(String.format("type: \"%s\",", "display"))
                .append(String.format("memo: \"%s\",", "display"))
                .append(String.format("touch: %d,", 6))
                .append(String.format("resolution: \"%s\",", "1920*1080"))
                .append(String.format("size:  \"%s\",", "32"))
                .append(String.format("scale:  \"%s\",", "16:9"))
                .append(String.format("responseTime:  \"%s\",", "25ms"))
                .append(String.format("pixelPitch:  \"%s\",", "4"))
                .append(String.format("luminance:  \"%s\",", "3"))
                .append(String.format("contrastRatio:  \"%s\",", "1"))
                .append(String.format("viewAngle:  \"%s\"", "178"))
                .append("}");

        return sb.toString();
    }

    /**
     * Fixed CPU figures formatted with Locale.US so decimals always use a dot. For example, 1.2
     * becomes "1.20" even on a device whose locale writes "1,20".
     */
    private static String cpuInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("{")
                .append(String.format("type: \"%s\",", "armv7"))
                .append(String.format("memo: \"%s\",", "armv7"))
                .append(String.format(Locale.US, "usedSpace: %.2f,", 1.2))
                .append(String.format(Locale.US, "availableSpace: %.2f,", 0.8))
                .append(String.format(Locale.US, "capacity: %.2f", 2.0))
                .append("}");

        return sb.toString();
    }

    /**
     * Fixed storage figures. Used plus available equals capacity, for example 0.6 + 3.4 = 4.00.
     */
    private static String diskInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("{")
                .append(String.format("type: \"%s\",", "sdcard"))
                .append(String.format("memo: \"%s\",", "sdcard"))
                .append(String.format(Locale.US, "usedSpace: %.2f,", 0.6))
                .append(String.format(Locale.US, "availableSpace: %.2f,", 3.4))
                .append(String.format(Locale.US, "capacity: %.2f", 4.0))
                .append("}");

        return sb.toString();
    }

    /**
     * Fixed memory figures, identical in value to diskInfo apart from the type and memo text.
     */
    private static String memoryInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("{")
                .append(String.format("type: \"%s\",", "ddr III"))
                .append(String.format("memo: \"%s\",", "ddr III"))
                .append(String.format(Locale.US, "usedSpace: %.2f,", 0.6))
                .append(String.format(Locale.US, "availableSpace: %.2f,", 3.4))
                .append(String.format(Locale.US, "capacity: %.2f", 4.0))
                .append("}");

        return sb.toString();
    }

    /**
     * Empty, so a running execute cannot be interrupted through this task. Each branch runs to
     * completion.
     */
    @Override
    public final void cancel() {

    }

    /**
     * Types 0 and 1 return a new placeholder Object and every other type returns null. Data
     * produced by cases 2 and 10 leaves only through report, never through this method.
     */
    @Override
    public final Object getResult() {
        switch (type) {
            case 0:
                return new Object();
            case 1:
                return new Object();
        }

        return null;
    }
}
