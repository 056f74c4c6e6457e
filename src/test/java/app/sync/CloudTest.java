/*
 * Robolectric tests that run the player's cloud sync against a local CloudServer. The server logs
 * each request line it receives in received, and command() sends a command and returns its id.
 * setUp gives every test a fresh server over a temporary data directory and registers the
 * device-base provider and its broadcast receiver, so device actions show up in
 * DeviceBaseProvider.actions; it then raises the run level to 3. Tests start work through a
 * started CommandRoutine or by calling commands from CommandRegistry directly, then poll with
 * waitFor until the expected requests or stored results appear.
 */
package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;

import com.obreria.devicebase.DeviceBaseProvider;
import com.obreria.h5player.App;
import com.obreria.h5player.MainActivity;
import com.obreria.h5player.sqlite.DatabaseManager;
import com.obreria.h5player.sqlite.service.AdvertisementService;
import com.obreria.h5player.sqlite.service.AttributeService;
import com.obreria.h5player.sqlite.service.ConfigService;
import com.obreria.h5player.sqlite.service.PowerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import app.command.CommandRoutine;
import app.core.CommandRegistry;
import app.util.FileUtils;
import cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class CloudTest {
    private CloudServer cloud;
    private File data;
    private CommandRoutine routine;

    @Before
    public void setUp() throws Exception {
        data = Files.createTempDirectory("cloud").toFile();
        cloud = new CloudServer(data, 80, 81);
        cloud.start();
        Robolectric.setupContentProvider(DeviceBaseProvider.class, "com.obreria.devicebase.Provider");
        RuntimeEnvironment.getApplication().registerReceiver(new DeviceBaseProvider.Receiver(),
                new IntentFilter("obreria.intent.action.BROADCAST"));
        // actions is static, so it is cleared to keep actions from earlier tests from satisfying
        // later checks.
        DeviceBaseProvider.actions.clear();
        App.getInstance().setRunLevel(3);
    }

    @After
    public void tearDown() {
        // Only some tests start a routine, so it may still be null here.
        if (routine != null) {
            routine.stop();
        }
        cloud.stop();
    }

    /**
     * Writes the body meant for a request path as <path>.json in the server's data directory,
     * creating the parent folders that nested paths need.
     */
    private void answer(String path, String json) throws Exception {
        File file = new File(data, path + ".json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes());
    }

    /**
     * Polls up to 200 times with 50 ms pauses, about 10 s, and runs the main looper's pending
     * tasks each round so work posted to the UI thread happens; if the condition still fails, the
     * final assert fails the test.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * True once any received line starts with the prefix, so "result>" plus an id also matches
     * results that carry further text.
     */
    private boolean got(String start) {
        return cloud.received.stream().anyMatch(line -> line.startsWith(start));
    }

    private static CommandRegistry registry() {
        return CommandRegistry.getInstance();
    }

    @Test
    public void beatsGetOkAndTheOkLoopSyncsTheTerminal() throws Exception {
        // The terminal answer carries a name, an expired flag, one weekday power plan of type 1
        // and one attribute, each checked after the sync below.
        answer("/s/terminal/info", "{\"success\":true,\"value\":{\"name\":\"Lobby\",\"isExpired\":\"true\","
                + "\"powerPolicy\":{\"weekplans\":[{\"id\":\"p1\",\"beginTime\":\"08:00\",\"endTime\":\"20:00\",\"type\":1,\"week\":\"1,2,3,4,5\"}],\"exceptions\":[]},"
                + "\"attributes\":[{\"name\":\"statistics\",\"value\":\"true\"}]}}");
        MainActivity player = Robolectric.buildActivity(MainActivity.class).setup().get();
        routine = new CommandRoutine();
        routine.start();
        // The routine must send a beat plus the register, info, local-time, schedule and upgrade
        // requests; their order is not checked.
        waitFor(() -> got("beat>") && got("POST /s/terminal/register") && got("POST /s/terminal/info")
                && got("GET /s/localTime") && got("POST /s/schedule/info") && got("POST /s/upgrade/info"));
        waitFor(() -> "Lobby".equals(DatabaseManager.instance().getService(ConfigService.class).findByName("name")));
        assertTrue(App.getInstance().isReady());
        assertEquals("true", DatabaseManager.instance().getService(AttributeService.class).findByName("isExpired"));
        // list(1) must hold one entry, matching the single weekplan of type 1 in the answer.
        assertEquals(1, DatabaseManager.instance().getService(PowerService.class).list(1).size());
        // The last child of the main view is the topmost one, and it must become a visible
        // TextView.
        waitFor(() -> {
            View main = player.findViewById(com.obreria.h5player.IdResources.main_view);
            View top = ((android.view.ViewGroup) main).getChildAt(((android.view.ViewGroup) main).getChildCount() - 1);
            return top instanceof android.widget.TextView && top.getVisibility() == View.VISIBLE;
        });
    }

    @Test
    public void aRemoteCommandIsReceiptedRunAndReported() throws Exception {
        routine = new CommandRoutine();
        routine.start();
        // Commands are sent only once the app reports a socket address.
        waitFor(() -> App.getInstance().getSocketAddress() != null);
        String id = cloud.command("volume>set>100");
        // Each command is first acknowledged with reply>id, then answered with result>id>1> and
        // its text; 100 is the volume set in the same command.
        waitFor(() -> got("reply>" + id) && got("result>" + id + ">1>current volume is 100"));
        String again = cloud.command("volume>get");
        waitFor(() -> got("result>" + again + ">1>current volume is "));
    }

    @Test
    public void reportingOpsSendTheirReportsBack() throws Exception {
        // Writes a JSON file and an asset, so the program folders are not empty when parts and
        // gather run.
        FileUtils.writeText(FileUtils.resolvePath("/pure_app/schedule/json/a.json"), "{}");
        FileUtils.writeText(FileUtils.resolvePath("/pure_app/schedule/assets/a.png"), "png");
        routine = new CommandRoutine();
        routine.start();
        waitFor(() -> App.getInstance().getSocketAddress() != null);
        String log = cloud.command("log>5");
        String tasks = cloud.command("tasks");
        String taskLogs = cloud.command("task_logs");
        String parts = cloud.command("parts");
        String gather = cloud.command("gather>http://localhost/s/gather/upload");
        // tasks must answer with status 1, an empty field and an empty list; gather must upload to
        // the given URL with the command id as requestId.
        waitFor(() -> got("result>" + log + ">1") && got("result>" + tasks + ">1>>[]")
                && got("result>" + taskLogs + ">1") && got("result>" + parts + ">1")
                && got("POST /s/terminal/parts") && got("POST /s/gather/upload?requestId=" + gather));
    }

    @Test
    public void adAreasAndAdSchedulesArePulled() throws Exception {
        answer("/ad/api/area/info", "{\"success\":true,\"value\":[{\"id\":\"z1\",\"name\":\"top\",\"startX\":0,\"startY\":0,\"endX\":50,\"endY\":40}]}");
        Robolectric.buildActivity(MainActivity.class).setup();
        // ad_area is run directly with force true; it must fetch both the areas and the ad
        // schedules, and the stored list must start with z1.
        registry().getCommand("ad_area").execute(true);
        waitFor(() -> got("POST /ad/api/area/info") && got("POST /ad/api/schedule/info"));
        waitFor(() -> !DatabaseManager.instance().getService(AdvertisementService.class).list().isEmpty());
        assertEquals("z1", DatabaseManager.instance().getService(AdvertisementService.class).list().get(0).getId());
    }

    @Test
    public void companyBindingChangesTheAttributeOnTheServer() throws Exception {
        // The binding change must reach the server as a changeAttributes post whose line carries
        // key=name and value=Hall.
        registry().get("change_attribute").set(true, "name", "Hall");
        waitFor(() -> got("POST /s/terminal/changeAttributes") && cloud.received.stream()
                .anyMatch(line -> line.contains("key=name") && line.contains("value=Hall")));
    }

    @Test
    public void interactionRecordsAreUploadedOrKeptWhenRefused() throws Exception {
        // The first form record goes out as an upload whose line contains its formId.
        registry().channel("upload_interaction").send(true, "FormRecord", "{\"formId\":\"f1\"}");
        waitFor(() -> cloud.received.stream().anyMatch(line -> line.startsWith("POST /s/formRecord/upload")
                && line.contains("f1")));

        // A false success for vote uploads must leave the record in the interaction folder as a
        // file whose name starts with VoteRecord.
        answer("/s/voteRecord/upload", "{\"success\":false}");
        registry().channel("upload_interaction").send(true, "VoteRecord", "{\"formId\":\"v1\"}");
        File kept = new File(FileUtils.resolvePath("/pure_app/interaction"));
        waitFor(() -> kept.list() != null && java.util.Arrays.stream(kept.list()).anyMatch(n -> n.startsWith("VoteRecord.")));

        // The kept vote, from an earlier hour, fails again; the new form record went through and stays sent.
        for (File f : kept.listFiles()) {
            // 7200000 ms is two hours back.
            f.setLastModified(System.currentTimeMillis() - 7200000L);
        }
        // received is cleared so only the requests made by the next send count.
        cloud.received.clear();
        registry().channel("upload_interaction").send(true, "FormRecord", "{\"formId\":\"f2\"}");
        waitFor(() -> got("POST /s/voteRecord/upload") && got("POST /s/formRecord/upload"));
        // The pause lets both uploads finish before checking that no FormRecord file was kept.
        Thread.sleep(1000);
        assertFalse(java.util.Arrays.stream(kept.list()).anyMatch(n -> n.startsWith("FormRecord.")));
    }

    @Test
    public void faceFlowLogsOfPastDaysAreUploadedAndRemoved() throws Exception {
        // The photo sits in a folder named for a past day, which upload_log must upload and then
        // delete.
        FileUtils.writeText(FileUtils.resolvePath("/pure_app/face/20200101/20200101120000_a_b.jpg"), "jpg");
        registry().getCommand("upload_log").execute(true);
        waitFor(() -> got("POST /s/terminalLog/uploadFaceFlowLog?deviceId=")
                && !new File(FileUtils.resolvePath("/pure_app/face/20200101")).exists());
    }

    @Test
    public void taxiPlayRecordsAreUploaded() throws Exception {
        // Only the media name is checked in the uploaded line.
        registry().getCommand("upload_record").execute(true, "t1", "media1", "1000", "2000", "31.2", "121.5");
        waitFor(() -> cloud.received.stream().anyMatch(line -> line.startsWith("POST /taxi_ad/api/s/playRecord/upload")
                && line.contains("media1")));
    }

    @Test
    public void deviceOpsReachTheDeviceBaseAndTheRunLevel() throws Exception {
        // sleep must drop the run level to 2 and pass sleep to the device base; wakeup must bring
        // the level back to 3.
        registry().getCommand("sleep").execute(true, "1", "sleep");
        waitFor(() -> App.getInstance().getRunLevel() == 2 && DeviceBaseProvider.actions.contains("sleep"));
        registry().getCommand("wakeup").execute(true, "2", "wakeup");
        waitFor(() -> App.getInstance().getRunLevel() == 3 && DeviceBaseProvider.actions.contains("wakeup"));
        registry().getCommand("reboot").execute(true, "3", "reboot");
        registry().getCommand("shutdown").execute(true, "4", "shutdown");
        // reboot and shutdown are only checked for reaching the device base.
        waitFor(() -> DeviceBaseProvider.actions.contains("reboot") && DeviceBaseProvider.actions.contains("shutdown"));
        // An offset of 8.00 must arrive as an action starting with set.time.zone 8.
        registry().getCommand("timezone").execute(true, "5", "timezone", "8.00");
        waitFor(() -> DeviceBaseProvider.actions.stream().anyMatch(a -> a.startsWith("set.time.zone 8")));
    }

    @Test
    public void playerOpsReachThePlayer() throws Exception {
        MainActivity player = Robolectric.buildActivity(MainActivity.class).setup().get();
        com.obreria.h5player.xwalk.CusWebView web = player.findViewById(com.obreria.h5player.IdResources.webview);
        // stop must blank the web view; play after setState must load some other page; pause must
        // call the view's onPause.
        registry().getCommand("stop").execute(true, "1", "stop");
        waitFor(() -> "about:blank".equals(Shadows.shadowOf(web).getLastLoadedUrl()));
        App.getInstance().setState(1080); // as the local web server does once it listens
        registry().getCommand("play").execute(true, "2", "play");
        waitFor(() -> !"about:blank".equals(Shadows.shadowOf(web).getLastLoadedUrl()));
        registry().getCommand("pause").execute(true, "3", "pause");
        waitFor(() -> Shadows.shadowOf(web).wasOnPauseCalled());
    }

    @Test
    public void resetAndUnbindWipeTheContent() throws Exception {
        FileUtils.writeText(FileUtils.resolvePath("/pure_app/local/p/index.html"), "x");
        FileUtils.writeText(FileUtils.resolvePath("/pure_app/stats/s"), "x");
        // reset must remove both the local program folder and the stats folder written above.
        registry().get("reset").execute(true, "1", "reset");
        waitFor(() -> !new File(FileUtils.resolvePath("/pure_app/local")).exists()
                && !new File(FileUtils.resolvePath("/pure_app/stats")).exists());

        ConfigService config = DatabaseManager.instance().getService(ConfigService.class);
        config.updateByName("companyId", "c1");
        // unbind must clear companyId and drop the run level to 1.
        registry().getCommand("unbind").execute(true, "2", "unbind");
        waitFor(() -> "".equals(config.findByName("companyId")) && App.getInstance().getRunLevel() == 1);
    }

    @Test
    public void aRefusedOrMissingAnswerLeavesTheJobToBeRetried() throws Exception {
        // A refused answer: the forced run posts once, and a later unforced run posts again, so
        // the refusal did not mark the job done.
        answer("/s/terminal/info", "{\"success\":false,\"message\":\"no such terminal\"}");
        registry().getCommand("attribute").execute(true);
        waitFor(() -> cloud.received.stream().filter(l -> l.startsWith("POST /s/terminal/info")).count() == 1);
        Thread.sleep(300);
        registry().getCommand("attribute").execute(false);
        waitFor(() -> cloud.received.stream().filter(l -> l.startsWith("POST /s/terminal/info")).count() == 2);

        // With the server down the unforced run gets no answer; after a new server starts on the
        // same data, the next unforced run must post again.
        cloud.stop();
        registry().getCommand("attribute").execute(false);
        Thread.sleep(500);
        cloud = new CloudServer(data, 80, 81);
        cloud.start();
        registry().getCommand("attribute").execute(false);
        waitFor(() -> got("POST /s/terminal/info"));
    }

    @Test
    public void throttlesRunOncePerPeriodUnlessForced() throws Exception {
        // Unforced h1 runs, unforced h2 in the same period is skipped, and forced h3 runs anyway.
        HourlyThrottledTask hourly = new HourlyThrottledTask();
        hourly.start(false, "FormRecord", "{\"formId\":\"h1\"}");
        hourly.start(false, "FormRecord", "{\"formId\":\"h2\"}");
        hourly.start(true, "FormRecord", "{\"formId\":\"h3\"}");
        waitFor(() -> got("POST /s/formRecord/upload") && cloud.received.stream().anyMatch(l -> l.contains("h3")));
        assertFalse(cloud.received.stream().anyMatch(l -> l.contains("h2")));
        assertTrue(cloud.received.stream().anyMatch(l -> l.contains("h1")));

        // The minute throttle: forced m1 is sent, and an unforced m2 right after it is skipped.
        ThrottledTaskMinute minute = new ThrottledTaskMinute();
        minute.execute(true, "m1", "a", "1", "2", "3", "4");
        minute.execute(false, "m2", "a", "1", "2", "3", "4");
        waitFor(() -> cloud.received.stream().anyMatch(l -> l.contains("m1")));
        // The extra pause gives m2 time to show up if it were sent.
        Thread.sleep(300);
        assertFalse(cloud.received.stream().anyMatch(l -> l.contains("m2")));
    }

    @Test
    public void commandsAreParsedOnceAndOnlyAllowedOpsRunWhileNotRunning() throws Exception {
        routine = new CommandRoutine();
        routine.start();
        waitFor(() -> App.getInstance().getSocketAddress() != null);
        // At level 2 a volume query is acknowledged but not run, while wakeup is allowed and
        // returns the level to 3.
        App.getInstance().setRunLevel(2);
        String refused = cloud.command("volume>get");
        String allowed = cloud.command("wakeup");
        waitFor(() -> got("reply>" + refused) && got("reply>" + allowed) && App.getInstance().getRunLevel() == 3);
        assertFalse(got("result>" + refused));

        cloud.received.clear();
        String id = cloud.command("volume>get");
        waitFor(() -> got("result>" + id));
        cloud.received.clear();
        // A raw datagram repeating the finished command's id must be ignored: no second result may
        // arrive within 500 ms.
        byte[] duplicate = ("message>" + id + ">volume>get").getBytes();
        try (java.net.DatagramSocket socket = new java.net.DatagramSocket()) {
            socket.send(new java.net.DatagramPacket(duplicate, duplicate.length, App.getInstance().getSocketAddress()));
        }
        Thread.sleep(500);
        assertFalse(got("result>" + id));
    }
}
