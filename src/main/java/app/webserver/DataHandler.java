/*
 * Serves the /data/ HTTP endpoints of the device. handle splits the request path into a command
 * and an argument, then a switch either reads settings and device state into a response body, or
 * runs an action such as sleep, reboot, Wi-Fi switching or player control. Settings live in the
 * ConfigService table reached through getConfig and setConfig, which the summary, setting and
 * detail commands share. Each body is an EntityTemplate around a small ContentProducer, so the
 * text is only written when the server streams the response. A company id change in setting/set
 * goes through the change_attribute command, and the handler then calls awaitResult on an
 * ActionTask before it returns.
 */
package app.webserver;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.google.zxing.EncodeHintType;
import com.obreria.h5player.App;
import com.obreria.h5player.StringResources;
import com.obreria.h5player.sqlite.DatabaseManager;
import com.obreria.h5player.sqlite.service.ConfigService;
import com.obreria.p2p.ModuleInterface;

import app.command.BaseCommandTask;
import app.core.CommandRegistry;
import app.sync.CompanyIdSetter;
import app.events.TaskManager2;
import task.ActionTask;
import app.network.NetworkInfo2;
import app.device.DeviceControl;
import com.google.zxing.common.BitMatrix;
import app.util.FileUtils;
import app.player.AppConfig;
import app.player.LogWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import org.apache.http.HttpStatus;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.protocol.HttpContext;

/**
 * Holds no fields; every branch of handle returns straight after filling the response, so one
 * request sets at most one entity.
 */
public final class DataHandler extends BaseRequestHandler {
    /**
     * Stores the id under the companyId setting; the handler argument is not used, and setConfig
     * ignores an empty id.
     */
    static void saveCompanyId(DataHandler handler, String companyId) {
        setConfig("companyId", companyId);
    }

    /**
     * Sends a JSON body built by ErrorResponseProducer from the code and message, always with
     * status 200; this is the same producer setting/set uses with code "1" and message "ok", and
     * the handler argument is not used.
     */
    static void writeJson(DataHandler handler, HttpResponse httpResponse, String code, String message) {
        EntityTemplate entityTemplate = new EntityTemplate(new ErrorResponseProducer(code, message));
        entityTemplate.setContentType("application/json");
        httpResponse.setEntity(entityTemplate);
        httpResponse.setStatusCode(HttpStatus.SC_OK);
    }

    /**
     * Maps a missing setting to the empty string, so callers can call equals on the result, and
     * Boolean.parseBoolean reads an absent boot flag as false.
     */
    private static String getConfig(String name) {
        String value = DatabaseManager.instance().getService(ConfigService.class).findByName(name);
        return value == null ? "" : value;
    }

    /**
     * Skips null or empty values and returns false, so a form field left blank keeps the stored
     * setting instead of clearing it; otherwise it returns what updateByName reports.
     */
    static boolean setConfig(String name, String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        return DatabaseManager.instance().getService(ConfigService.class).updateByName(name, value);
    }

    @Override
    public final void handle(HttpRequest httpRequest, HttpResponse httpResponse, HttpContext httpContext) throws IOException {
        String uri = httpRequest.getRequestLine().getUri();
        String result = "";
        // "/data/<command>/<argument>..." with an optional query string
        String[] parts = uri.replace("/data/", "").split("/|\\?");
        // Pads a bare command such as "/data/summary" to two entries, so parts[1] reads as "" and
        // none of the sub-command checks below match it.
        if (parts.length < 2) parts = new String[]{parts[0], ""};
        String command = parts[0];
        switch (command) {
            case "summary": {
                httpResponse.setStatusCode(HttpStatus.SC_OK);
                String versionName = App.getInstance().getVersionName();
                String name = getConfig("name");
                String companyId = getConfig("companyId");
                String server = getConfig("server");
                String serverPort = getConfig("serverPort");
                String udpPort = getConfig("udpPort");
                String ip = NetworkInfo2.getIp();
                String deviceId = DeviceControl.getDeviceId();
                String deviceInfo = App.getInstance().getKey();
                String viewportUrl = "http://" + (TextUtils.isEmpty(ip) ? "127.0.0.1" : ip) + ":" + App.getInstance().getState() + "/viewport";
                // Points back at this handler's qrcode command and asks for a 300 by 300 image of
                // the viewport address.
                String qrcodeUrl = "/data/qrcode?text=" + viewportUrl + "&width=300&height=300";
                Context applicationContext = App.getInstance().getApplicationContext();
                String connectionState = applicationContext.getString(App.getInstance().isReady() ? StringResources.connected : StringResources.disConnect);
                String powerOnTime = applicationContext.getString(StringResources.noPowerTime);
                String powerOffTime = applicationContext.getString(StringResources.noPowerTime);
                // getText() holds the power-on and power-off times as one comma-separated string,
                // and the first two entries are used; when it is empty, the "no power time" text
                // stays.
                if (!TextUtils.isEmpty(App.getInstance().getText())) {
                    String[] times = App.getInstance().getText().split(",");
                    powerOnTime = times[0];
                    powerOffTime = times[1];
                }
                // Runs after the parse, so a device without alarm-clock support always reports
                // "not supported", whatever getText() holds.
                if (!DeviceControl.isAlarmClockSupported()) {
                    powerOnTime = applicationContext.getString(StringResources.do_not_support);
                    powerOffTime = applicationContext.getString(StringResources.do_not_support);
                }
                EntityTemplate entity = new EntityTemplate(new SystemInfoProducer(versionName, name, companyId, server, serverPort, udpPort, ip, deviceId, connectionState, powerOnTime, powerOffTime, deviceInfo, viewportUrl, qrcodeUrl));
                entity.setContentType("text/html");
                httpResponse.setEntity(entity);
                return;
            }
            case "action": {
                // Status is 200 for every action, unknown ones included, and those leave result
                // empty; failures show only in the body text.
                httpResponse.setStatusCode(HttpStatus.SC_OK);
                if ("wakeup".equals(parts[1])) {
                    try {
                        if (DeviceControl.isSleepSupported()) {
                            DeviceControl.wakeUp();
                            // Run levels set here: 3 after wake-up, 2 after sleep, 1 for
                            // background and 0 for exit.
                            App.getInstance().setRunLevel(3);
                            result = "wakeup ok";
                        } else {
                            result = "not supported";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // On an exception the reply is the bare word without the " ok" suffix, so
                        // a caller can tell it apart from both success and "not supported".
                        result = "wakeup";
                    }
                } else if ("sleep".equals(parts[1])) {
                    try {
                        if (DeviceControl.isSleepSupported()) {
                            DeviceControl.sleep();
                            App.getInstance().setRunLevel(2);
                            result = "sleep ok";
                        } else {
                            result = "not supported";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        result = "sleep";
                    }
                } else if ("background".equals(parts[1])) {
                    try {
                        // background, exit and the three player commands report their own name
                        // even when the call throws, since the exception is only printed.
                        App.getInstance().setRunLevel(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    result = "background";
                } else if ("exit".equals(parts[1])) {
                    try {
                        App.getInstance().setRunLevel(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    result = "exit";
                } else if ("play".equals(parts[1])) {
                    try {
                        App.getInstance().getPlayer().play();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    result = "play";
                } else if ("pause".equals(parts[1])) {
                    try {
                        App.getInstance().getPlayer().pause();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    result = "pause";
                } else if ("stop".equals(parts[1])) {
                    try {
                        App.getInstance().getPlayer().stop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    result = "stop";
                } else if ("reboot".equals(parts[1])) {
                    if (!DeviceControl.isRebootSupported()) {
                        result = "reboot not supported";
                    } else {
                        DeviceControl.reboot();
                        result = "reboot";
                    }
                } else if ("shutdown".equals(parts[1])) {
                    if (DeviceControl.isShutdownSupported()) {
                        DeviceControl.shutdown();
                        result = "shutdown";
                    } else {
                        result = "shutdown not supported";
                    }
                }
                EntityTemplate entity = new EntityTemplate(new TextContentProducer(result));
                entity.setContentType("text/html");
                httpResponse.setEntity(entity);
                return;
            }
            case "device": {
                httpResponse.setStatusCode(HttpStatus.SC_OK);
                // Only device/name returns the stored name; any other argument gets an empty body
                // with status 200.
                String deviceName = "name".equals(parts[1]) ? getConfig("name") : result;
                EntityTemplate entity = new EntityTemplate(new ContentTextProducer(deviceName));
                entity.setContentType("text/html");
                httpResponse.setEntity(entity);
                return;
            }
            case "log":
                // tags lists the LogWriter keys as a JSON array; tag returns the text stored under
                // the key given as the third path segment, as in /data/log/tag/<key>.
                if ("tags".equals(parts[1])) {
                    ArrayList<String> keys = LogWriter.getInstance().getKeys();
                    httpResponse.setStatusCode(HttpStatus.SC_OK);
                    EntityTemplate entity = new EntityTemplate(new JsonArrayProducer(keys));
                    entity.setContentType("text/html");
                    httpResponse.setEntity(entity);
                    return;
                } else if ("tag".equals(parts[1])) {
                    String logText = LogWriter.getInstance().getLogText(parts[2]);
                    httpResponse.setStatusCode(HttpStatus.SC_OK);
                    EntityTemplate entity = new EntityTemplate(new RawTextProducer(logText));
                    entity.setContentType("text/html");
                    httpResponse.setEntity(entity);
                    return;
                } else {
                    // Any other log argument returns without setting a status or entity.
                    return;
                }
            case "setting":
                if ("get".equals(parts[1])) {
                    httpResponse.setStatusCode(HttpStatus.SC_OK);
                    String name = getConfig("name");
                    String companyId = getConfig("companyId");
                    String server = getConfig("server");
                    String serverPort = getConfig("serverPort");
                    String udpPort = getConfig("udpPort");
                    String groupCode = getConfig("groupCode");
                    String categoryCode = getConfig("categoryCode");
                    // The boot flag is stored as text, and it reads as false when it is absent or
                    // anything other than "true".
                    boolean bootEnabled = Boolean.parseBoolean(getConfig("boot"));
                    String gradleType = App.getInstance().getApplicationContext().getString(StringResources.gradleType);
                    EntityTemplate entity = new EntityTemplate(new ServerConfigProducer(name, companyId, server, serverPort, udpPort, groupCode, categoryCode, bootEnabled, gradleType));
                    entity.setContentType("text/html");
                    httpResponse.setEntity(entity);
                    return;
                } else if ("set".equals(parts[1])) {
                    // Reads the submitted fields; a missing or empty field leaves its setting
                    // untouched, because setConfig skips it.
                    HashMap params = FileUtils.parseParams(httpRequest);
                    String name = (String) params.get("name");
                    String company = (String) params.get("company");
                    String server = (String) params.get("server");
                    String serverPort = (String) params.get("serverPort");
                    String udpPort = (String) params.get("udpPort");
                    String group = (String) params.get("group");
                    String category = (String) params.get("category");
                    String boot = (String) params.get("boot");
                    // Read before any write, so the comparison below sees the company id in force
                    // when the request arrived.
                    String currentCompanyId = getConfig("companyId");
                    setConfig("server", server);
                    setConfig("serverPort", serverPort);
                    setConfig("udpPort", udpPort);
                    setConfig("name", name);
                    setConfig("groupCode", group);
                    setConfig("categoryCode", category);
                    setConfig("boot", boot);
                    CommandRegistry registry = CommandRegistry.getInstance();
                    boolean companyChanged = false;
                    // An empty company field never counts as a change, so clearing it in the form
                    // keeps the current id.
                    if (!TextUtils.isEmpty(company) && !currentCompanyId.equals(company)) {
                        companyChanged = true;
                    }
                    if (companyChanged) {
                        // When the change_attribute command is a CompanyIdSetter, it gets a
                        // ResetResultCallback holding this response and the ActionTask, so that
                        // callback has what it needs to answer; the handler then calls awaitResult
                        // on the same task, and an interruption is only printed.
                        BaseCommandTask attributeCommand = registry.find("change_attribute");
                        ActionTask actionTask = new ActionTask(0);
                        if (attributeCommand instanceof CompanyIdSetter) {
                            ((CompanyIdSetter) attributeCommand).setCallback(new ResetResultCallback(this, company, registry, httpResponse, actionTask));
                        }
                        attributeCommand.set(true, "companyId", company);
                        try {
                            actionTask.awaitResult();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // With no company change, the reply is the JSON code "1" and message "ok",
                        // sent at once.
                        EntityTemplate entity = new EntityTemplate(new ErrorResponseProducer("1", "ok"));
                        entity.setContentType("application/json");
                        httpResponse.setEntity(entity);
                        httpResponse.setStatusCode(HttpStatus.SC_OK);
                    }
                    // On both paths, after the company step, name, group and category are passed
                    // through change_attribute with the same values just written to the settings.
                    registry.find("change_attribute").set(true, "name", name);
                    registry.find("change_attribute").set(true, "groupCode", group);
                    registry.find("change_attribute").set(true, "categoryCode", category);
                    return;
                } else if ("enable".equals(parts[1])) {
                    // enable and disable write the boot flag only when it differs from the stored
                    // value, and neither sets a status or a body.
                    if (!Boolean.parseBoolean(getConfig("boot"))) {
                        setConfig("boot", "true");
                        return;
                    }
                    return;
                } else if ("disable".equals(parts[1])) {
                    if (Boolean.parseBoolean(getConfig("boot"))) {
                        setConfig("boot", "false");
                        return;
                    }
                    return;
                } else {
                    return;
                }
            case "qrcode": {
                HashMap params = FileUtils.parseParams(httpRequest);
                String text = (String) params.get("text");
                String widthParam = (String) params.get("width");
                String heightParam = (String) params.get("height");
                // Width and height fall back to 300 when the parameter is absent or not a number,
                // since Integer.parseInt throws for null as well as for malformed text.
                int width = 300;
                try {
                    width = Integer.parseInt(widthParam);
                } catch (Exception ignored) {
                }
                int height = 300;
                try {
                    height = Integer.parseInt(heightParam);
                } catch (Exception ignored) {
                }
                byte[] jpegBytes = null;
                try {
                    Hashtable hashtable = new Hashtable();
                    hashtable.put(EncodeHintType.CHARACTER_SET, "utf-8");
                    // Any exception from encoding through JPEG compression is swallowed and leaves
                    // jpegBytes null, which ends in the 403 below.
                    BitMatrix matrix = AppConfig.encodeQr(text, width, height, hashtable);
                    // Holds one int per pixel in row-major order: with width 300, the pixel at x
                    // 5, y 2 is index 2*300+5 = 605.
                    int[] pixels = new int[width * height];
                    for (int y = 0; y < height; y++) {
                        for (int x = 0; x < width; x++) {
                            if (matrix.get(x, y)) {
                                // -16777216 is opaque black (0xFF000000) for a set module, and -1
                                // is opaque white.
                                pixels[(y * width) + x] = -16777216;
                            } else {
                                pixels[(y * width) + x] = -1;
                            }
                        }
                    }
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    // Compresses at quality 100, the highest JPEG setting; the bitmap is recycled
                    // once its bytes are in the array.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    jpegBytes = outputStream.toByteArray();
                    bitmap.recycle();
                } catch (Exception ignored) {
                }
                if (jpegBytes != null && jpegBytes.length > 0) {
                    httpResponse.setStatusCode(HttpStatus.SC_OK);
                    EntityTemplate entity = new EntityTemplate(new BytesProducer(jpegBytes));
                    entity.setContentType("image/jpeg");
                    httpResponse.setEntity(entity);
                    return;
                }
                // A failed or empty encoding gets 403 with no body.
                httpResponse.setStatusCode(HttpStatus.SC_FORBIDDEN);
                return;
            }
            case "wifi": {
                // The Wi-Fi service is fetched before the argument is checked, so an unknown wifi
                // argument still looks it up and then returns with nothing set.
                WifiManager wifiManager = (WifiManager) App.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if ("get".equals(parts[1])) {
                    boolean isWifiEnabled = wifiManager.isWifiEnabled();
                    httpResponse.setStatusCode(HttpStatus.SC_OK);
                    EntityTemplate entity = new EntityTemplate(new WifiStatusProducer(isWifiEnabled));
                    entity.setContentType("text/html");
                    httpResponse.setEntity(entity);
                    return;
                } else if ("enable".equals(parts[1])) {
                    // enable and disable change the radio only when its state differs, and they
                    // answer 200 with no body.
                    if (!wifiManager.isWifiEnabled()) {
                        wifiManager.setWifiEnabled(true);
                    }
                    httpResponse.setStatusCode(HttpStatus.SC_OK);
                    return;
                } else if ("disable".equals(parts[1])) {
                    if (wifiManager.isWifiEnabled()) {
                        wifiManager.setWifiEnabled(false);
                    }
                    httpResponse.setStatusCode(HttpStatus.SC_OK);
                    return;
                } else {
                    return;
                }
            }
            case "detail": {
                httpResponse.setStatusCode(HttpStatus.SC_OK);
                String name = getConfig("name");
                String companyId = getConfig("companyId");
                String server = getConfig("server");
                String serverPort = getConfig("serverPort");
                // DeviceInfoProducer takes the company id first, ahead of the name, unlike the
                // order the settings are read in.
                EntityTemplate entity = new EntityTemplate(new DeviceInfoProducer(companyId, name, server, serverPort));
                entity.setContentType("text/html");
                httpResponse.setEntity(entity);
                return;
            }
            case "download":
                if ("stat".equals(parts[1])) {
                    // stat returns the JSON from ModuleInterface.statJson() and list returns the
                    // text from TaskManager2.getList(), both labelled text/html; any other
                    // argument returns with nothing set.
                    String statJson = ModuleInterface.statJson();
                    httpResponse.setStatusCode(HttpStatus.SC_OK);
                    EntityTemplate entity = new EntityTemplate(new PlainTextProducer(statJson));
                    entity.setContentType("text/html");
                    httpResponse.setEntity(entity);
                    return;
                } else if ("list".equals(parts[1])) {
                    String list = TaskManager2.getInstance().getList();
                    httpResponse.setStatusCode(HttpStatus.SC_OK);
                    EntityTemplate entity = new EntityTemplate(new StringBodyProducer(list));
                    entity.setContentType("text/html");
                    httpResponse.setEntity(entity);
                    return;
                } else {
                    return;
                }
            // Unknown commands return without a status or entity, leaving the response as the
            // server created it.
            default:
                return;
        }
    }
}
