/*
 * Calls the JavaScript bridge objects the player's WebView exposes to the page, taken from the
 * shadow WebView under pure_ names. Checks what they return or cause: attributes and variables,
 * device facts, run-level changes, config, debug aids, statistics records and interaction uploads.
 * setUp gives each test a fresh MainActivity at run level 3 with the devicebase provider
 * installed. Work the bridges finish on other threads is polled for with waitFor. Statistics reads
 * go through a separate executor thread.
 */
package com.obreria.h5player.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Looper;

import com.obreria.devicebase.DeviceBaseProvider;
import com.obreria.h5player.App;
import com.obreria.h5player.IdResources;
import com.obreria.h5player.MainActivity;
import com.obreria.h5player.sqlite.DatabaseManager;
import com.obreria.h5player.sqlite.service.AttributeService;
import com.obreria.h5player.sqlite.service.ClickRecordService;
import com.obreria.h5player.sqlite.service.ConfigService;
import com.obreria.h5player.sqlite.service.ExtraAttributeService;
import com.obreria.h5player.sqlite.service.ProgramPlayRecordService;
import com.obreria.h5player.sqlite.service.ResourcePlayRecordService;
import com.obreria.h5player.sqlite.service.ResourceRecordService;
import com.obreria.h5player.xwalk.CusWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import app.player.LogWriter;
import app.util.FileUtils;
import cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {
    private ShadowWebView page;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(DeviceBaseProvider.class, "com.obreria.devicebase.Provider");
        App.getInstance().setRunLevel(3);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        page = Shadows.shadowOf((CusWebView) activity.findViewById(IdResources.webview));
    }

    @SuppressWarnings("unchecked")
    private <T> T bridge(String name) {
        // Unchecked: the caller's declared type picks the class, so a wrong type fails with
        // ClassCastException at the assignment.
        return (T) page.getJavascriptInterface("pure_" + name);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 200 polls of 50 ms, about 10 s, idling the main looper each time.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void attributesAndVariablesByPrefix() {
        DatabaseManager.instance().getService(AttributeService.class).add("city", "Lyon");
        DatabaseManager.instance().getService(ExtraAttributeService.class).add("theme", "dark");
        Attribute attribute = bridge("attribute");
        assertEquals("Lyon", attribute.get("city"));
        // get reads extra attributes under the extra. prefix, and an unknown name gives an empty
        // string, not null.
        assertEquals("dark", attribute.get("extra.theme"));
        assertEquals("", attribute.get("nothing"));
        // Per these checks, var dispatches on a prefix: @ a device fact, # a config value, $ an
        // attribute, % an extra attribute. A bare name finds an extra or a system fact.
        assertEquals("devicebase-0001", attribute.var("@deviceId"));
        assertEquals("localhost", attribute.var("#server"));
        assertEquals("Lyon", attribute.var("$city"));
        assertEquals("dark", attribute.var("%theme"));
        assertEquals("dark", attribute.var("theme"));
        assertEquals(Build.VERSION.RELEASE, attribute.var("osVersion"));
    }

    @Test
    public void basicDeviceFacts() {
        Basic basic = bridge("basic");
        assertEquals("devicebase-0001", basic.getDeviceId());
        assertEquals("devicebase.1.20200101", basic.getDeviceBaseVersion());
        assertEquals(App.getInstance().getVersionName(), basic.getVersion());
        // The offset in hours as a double: a +5:30 zone gives 5.5; the delta only absorbs
        // rounding.
        assertEquals(java.util.TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000.0, basic.getTimezone(), 0.001);
        assertEquals(Build.DISPLAY, basic.getFirmwareVersion());
        // The reported address must not be loopback.
        assertFalse(basic.getIp().startsWith("127."));
        assertTrue(basic.getNetworkState() >= 0);
        assertEquals("android", basic.os());
        assertEquals(App.getInstance().getState(), basic.getLocalWebPort());
        assertEquals("en", basic.systemLanguage());
        assertTrue(basic.idleTime() >= 0);
    }

    @Test
    public void basicRunLevels() {
        Basic basic = bridge("basic");
        basic.sleep();
        assertEquals(2, App.getInstance().getRunLevel());
        basic.background();
        assertEquals(1, App.getInstance().getRunLevel());
        basic.historyBack();
        assertEquals(1, App.getInstance().getRunLevel());
        App.getInstance().setState(1080); // as the local web server does once it listens
        // play loads the viewport on the port held in App's state; idling lets the load reach the
        // WebView before the check.
        basic.play();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.getLastLoadedUrl().endsWith(":1080/viewport"));
        basic.exit();
        assertEquals(0, App.getInstance().getRunLevel());
    }

    @Test
    public void wakeupSavesTheCompanyAndRuns() throws Exception {
        Basic basic = bridge("basic");
        App.getInstance().setRunLevel(1);
        // The argument contains a non-ASCII character, and the stored companyId is expected
        // without it. The write completes off this thread, hence the wait.
        basic.wakeup("ACME中42");
        assertEquals(3, App.getInstance().getRunLevel());
        ConfigService config = DatabaseManager.instance().getService(ConfigService.class);
        waitFor(() -> "ACME42".equals(config.findByName("companyId")));
        assertTrue(((Config) bridge("config")).isCompanySet());
    }

    @Test
    public void supportAnimationLeavesTheAppFlagsAlone() {
        Basic basic = bridge("basic");
        int flags = App.getInstance().getApplicationInfo().flags;
        // The animation extra attribute drives supportAnimation: 2 gives 2, none gives 0.
        DatabaseManager.instance().getService(ExtraAttributeService.class).add("animation", "2");
        assertEquals(2, basic.supportAnimation());
        DatabaseManager.instance().getService(ExtraAttributeService.class).add("animation", "none");
        assertEquals(0, basic.supportAnimation());
        assertEquals(flags, App.getInstance().getApplicationInfo().flags);
        assertNotEquals(0, flags & ~ApplicationInfo.FLAG_DEBUGGABLE);
    }

    @Test
    public void configValues() {
        Config config = bridge("config");
        DatabaseManager.instance().getService(ConfigService.class).updateByName("name", "Lobby");
        // An empty companyId counts as not set.
        DatabaseManager.instance().getService(ConfigService.class).updateByName("companyId", "");
        assertEquals("Lobby", config.getName());
        assertEquals("localhost", config.getServer());
        assertEquals("80", config.getPort());
        assertEquals("http", config.getHttps());
        assertFalse(config.isCompanySet());
    }

    @Test
    public void contentIndexAndDebugTools() throws Exception {
        Content content = bridge("content");
        // The zip's name without .zip becomes a folder under local holding index.html, so a URL
        // ending in abc.zip gives local/abc/index.html.
        assertEquals(FileUtils.resolvePath("/pure_app/local") + "/abc/index.html",
                content.getLocalwebIndex("http://host/files/abc.zip"));
        Debug debug = bridge("debug");
        debug.log("hello from the page");
        // Page log lines are kept under the script.Debug tag.
        assertTrue(LogWriter.getInstance().getLogText("script.Debug").contains("hello from the page"));
        debug.toast("shown");
        assertEquals("shown", ShadowToast.getTextOfLatestToast());
        debug.remoteDebug("true");
        // remoteDebug passes its argument to devicebase under adb.
        assertEquals("true", DeviceBaseProvider.told.get("adb"));
    }

    private List<List<?>> storedToday() throws Exception {
        // Today as yyyyMMdd; records are kept per day.
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        Callable<List<List<?>>> query = () -> Arrays.asList(new ClickRecordService().queryRecords(day),
                new ProgramPlayRecordService().queryRecords(day), new ResourcePlayRecordService().queryRecords(day),
                new ResourceRecordService().queryRecords(day));
        // Queries run on a fresh single-thread executor, off the test thread. The lists come in
        // order: click, program play, resource play, resource action.
        return Executors.newSingleThreadExecutor().submit(query).get();
    }

    @Test
    public void statisticsAreStoredOnlyWhenOn() throws Exception {
        Stats stats = bridge("stats");
        DatabaseManager.instance().getService(ExtraAttributeService.class).add("statistics", "false");
        stats.recordClickLog("p", "P", "g", "G", "b", "B", "10:00");
        // With statistics off the click must not be stored; the 300 ms pause gives any
        // asynchronous write time to land first.
        Thread.sleep(300);
        assertTrue(storedToday().get(0).isEmpty());

        DatabaseManager.instance().getService(ExtraAttributeService.class).add("statistics", "true");
        stats.recordClickLog("p", "P", "g", "G", "b", "B", "10:00");
        stats.recordProgramPlayLog("p", "P", "g", "G", 12, "10:00");
        stats.recordResourcePlayLog("f", "a.mp4", "u", 1, 3, "10:00", "p", "P", "g", "G", "e", "E");
        stats.recordResourceActionLog("f", "b.png", "u", 2, 3, "10:00", "p", "P", "g", "G", "e", "E");
        // Each list must reach exactly one entry, which also shows the click sent while statistics
        // were off was never stored.
        waitFor(() -> {
            try {
                return storedToday().stream().allMatch(list -> list.size() == 1);
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void formVoteAndLotteryEntriesReachTheServerOrWait() throws Exception {
        File data = Files.createTempDirectory("cloud").toFile();
        // A local CloudServer on ports 80 and 81 acts as the configured server, localhost on port
        // 80 per configValues. Its received lines show what arrived.
        CloudServer cloud = new CloudServer(data, 80, 81);
        cloud.start();
        try {
            // submit and vote return true at once; the uploads are awaited separately.
            assertTrue(((FormApp) bridge("formApp")).submit("form1", "2", "info", "page", "prog", "r"));
            assertTrue(((VoteApp) bridge("voteApp")).vote("vote1", "item", "3", "1", "info", "page", "prog"));
            waitFor(() -> cloud.received.stream().anyMatch(l -> l.startsWith("POST /s/formRecord/upload") && l.contains("form1"))
                    && cloud.received.stream().anyMatch(l -> l.startsWith("POST /s/voteRecord/upload") && l.contains("vote1")));
        } finally {
            cloud.stop();
        }
        // Recorded after the server stopped, with nothing listening.
        assertTrue(((LotteryApp) bridge("lotteryApp")).record("lot1", "Draw", "Prize", "r1", "R", "page", "prog"));
        File kept = new File(FileUtils.resolvePath("/pure_app/interaction"));
        // The entry must then be kept as a LotteryRecord. file in the interaction directory; list
        // gives null while that directory does not exist.
        waitFor(() -> kept.list() != null && Arrays.stream(kept.list()).anyMatch(n -> n.startsWith("LotteryRecord.")
                && FileUtils.readText(new File(kept, n).getPath()).contains("lot1")));
    }
}
