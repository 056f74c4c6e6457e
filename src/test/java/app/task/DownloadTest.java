/*
 * Robolectric tests of the download path, from the server's answer to files on disk and what the
 * player shows. setUp starts a fresh CloudServer, registers the device-base provider and receiver,
 * raises the run level and builds the main activity. It also calls ServiceLevels.setLevel(3), so
 * the HTTP server, command routine and timer task routine run during each test. serve puts a file
 * on the server and returns the resource entry, with SHA-1 hash and length, that schedule, ad and
 * upgrade answers list.
 */
package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.FrameLayout;

import com.obreria.devicebase.DeviceBaseProvider;
import com.obreria.h5player.App;
import com.obreria.h5player.IdResources;
import com.obreria.h5player.MainActivity;
import com.obreria.h5player.advertisement.AdArea;
import com.obreria.h5player.models.AdAreaModel;
import com.obreria.h5player.sqlite.DatabaseManager;
import com.obreria.h5player.sqlite.service.AdvertisementService;
import com.obreria.h5player.xwalk.CusWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.core.CommandRegistry;
import app.util.FileUtils;
import cloud.CloudServer;
import level.ServiceLevels;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private CloudServer cloud;
    private File data;
    private MainActivity player;

    @Before
    public void setUp() throws Exception {
        data = Files.createTempDirectory("cloud").toFile();
        cloud = new CloudServer(data, 80, 81);
        cloud.start();
        Robolectric.setupContentProvider(DeviceBaseProvider.class, "com.obreria.devicebase.Provider");
        App.getInstance().registerReceiver(new DeviceBaseProvider.Receiver(), new IntentFilter("obreria.intent.action.BROADCAST"));
        DeviceBaseProvider.actions.clear();
        App.getInstance().setRunLevel(3);
        player = Robolectric.buildActivity(MainActivity.class).setup().get();
        ServiceLevels.getInstance().setLevel(3);
    }

    @After
    public void tearDown() throws Exception {
        // Level 0 resets the singleton's started flag; without it, the next test's setLevel(3)
        // would not start the services again.
        ServiceLevels.getInstance().setLevel(0);
        Thread.sleep(300);
        cloud.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 400 rounds of 50 ms, about 20 s, running pending main-looper tasks each round
        // before the final assert.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    private static String sha1(byte[] bytes) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
            // %02x on a byte prints its unsigned value as two lowercase hex digits, so the 20-byte
            // SHA-1 digest becomes 40 characters, the form placed in the hash field.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** Puts a file on the server and gives the resource entry that names it. */
    private JSONObject serve(String id, String name, String dst, byte[] content, int priority) throws Exception {
        // Files live under files/<id>/<name>, the same path the url field below points at on
        // localhost.
        File file = new File(data, "files/" + id + "/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        return new JSONObject().put("id", id).put("hash", sha1(content)).put("length", content.length)
                .put("url", "http://localhost/files/" + id + "/" + name).put("dst", dst).put("dstfile", name)
                .put("name", name).put("priority", priority).put("type", 0);
    }

    private void answer(String path, JSONObject json) throws Exception {
        File file = new File(data, path + ".json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.toString().getBytes());
    }

    /**
     * Arguments alternate entry name and text; an odd count throws ArrayIndexOutOfBoundsException
     * for the missing text.
     */
    private static byte[] zip(String... namesAndTexts) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
                zip.write(namesAndTexts[i + 1].getBytes());
            }
        }
        return bytes.toByteArray();
    }

    @Test
    public void aProgramDownloadsUnpacksAndPlays() throws Exception {
        // Four resources: a page, a zip whose entries sit in a site folder, a zip with entries at
        // its root, and a JSON file with dst temp/json.
        JSONArray resources = new JSONArray()
                .put(serve("r1", "index.html", "", "<html>new program</html>".getBytes(), 1))
                .put(serve("r2", "site.zip", "", zip("site/index.html", "site", "site/a.css", "a"), 1))
                .put(serve("r3", "top.zip", "", zip("index.html", "top", "b.css", "b"), 1))
                .put(serve("r4", "data.json", "temp/json", "{\"k\":1}".getBytes(), 1));
        answer("/s/schedule/info", new JSONObject().put("success", true).put("value", new JSONObject()
                .put("homepage", "index.html").put("scheduleId", "s9").put("name", "New").put("updatedTime", "9")
                .put("resources", resources)));
        CommandRegistry.getInstance().getCommand("schedule").execute(true);
        // The homepage counts as played once the web view's last loaded URL is this file URL under
        // the schedule folder.
        String home = "file://" + FileUtils.resolvePath("/pure_app/schedule/index.html");
        CusWebView web = player.findViewById(IdResources.webview);
        waitFor(() -> home.equals(Shadows.shadowOf(web).getLastLoadedUrl()));
        // The resource with dst temp/json ends up in schedule/json.
        assertEquals("{\"k\":1}", FileUtils.readText(FileUtils.resolvePath("/pure_app/schedule/json/data.json")));
        assertEquals("<html>new program</html>", FileUtils.readText(FileUtils.resolvePath("/pure_app/schedule/index.html")));
        // site.zip lands in local/site without a doubled site folder; top.zip, whose entries have
        // no folder, goes to local/top rather than the content root.
        waitFor(() -> new File(FileUtils.resolvePath("/pure_app/local/site/index.html")).exists());
        assertFalse(new File(FileUtils.resolvePath("/pure_app/local/site/site")).exists());
        assertEquals("top", FileUtils.readText(FileUtils.resolvePath("/pure_app/local/top/index.html")));
        assertFalse(new File(FileUtils.resolvePath("/pure_app/top")).exists());
        // Once the program is applied, the player must report the sync result to the server.
        waitFor(() -> cloud.received.stream().anyMatch(l -> l.startsWith("POST /s/terminal/scheduleSyncResult")));

        // A program without JSON files plays too.
        answer("/s/schedule/info", new JSONObject().put("success", true).put("value", new JSONObject()
                .put("homepage", "two.html").put("scheduleId", "s10").put("name", "Two").put("updatedTime", "10")
                .put("resources", new JSONArray().put(serve("r5", "two.html", "", "<html>two</html>".getBytes(), 1)))));
        CommandRegistry.getInstance().getCommand("schedule").execute(true);
        String two = "file://" + FileUtils.resolvePath("/pure_app/schedule/two.html");
        waitFor(() -> two.equals(Shadows.shadowOf(web).getLastLoadedUrl()));
    }

    @Test
    public void adFilesLandInTheirAreaAndPlay() throws Exception {
        // Area a1 is stored first; its id names both target folders checked below.
        DatabaseManager.instance().getService(AdvertisementService.class).update(Collections.singletonList(
                AdAreaModel.parse(new JSONObject().put("id", "a1").put("name", "left").put("startX", 0)
                        .put("startY", 0).put("endX", 100).put("endY", 100))));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8×8 PNG made at runtime gives the ad a real image to decode.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The image goes to the default destination, and schedule.json goes to dst json with a.png
        // as its one base sheet.
        JSONArray resources = new JSONArray()
                .put(serve("i1", "a.png", "", png.toByteArray(), 1))
                .put(serve("j1", "schedule.json", "json", ("{\"areaId\":\"a1\",\"cycleLength\":60,\"ads\":[],"
                        + "\"baseSheets\":[{\"url\":\"a.png\",\"type\":2,\"length\":10}]}").getBytes(), 1));
        answer("/ad/api/schedule/info", new JSONObject().put("success", true).put("value", new JSONArray()
                .put(new JSONObject().put("areaId", "a1").put("updatedTime", "5").put("resources", resources))));
        CommandRegistry.getInstance().getCommand("ad_schedule").execute(true);
        // The image must land in the area's ad_schedule folder, and a file named for the area must
        // appear under advertisement.
        waitFor(() -> new File(FileUtils.resolvePath("/pure_app/ad_schedule/a1/a.png")).isFile()
                && new File(FileUtils.resolvePath("/pure_app/advertisement/a1")).isFile());
        // updateView is called directly; the test then waits for an AdArea in the main view
        // holding exactly one child.
        player.updateView();
        FrameLayout main = player.findViewById(IdResources.main_view);
        waitFor(() -> {
            for (int i = 0; i < main.getChildCount(); i++) {
                if (main.getChildAt(i) instanceof AdArea && ((AdArea) main.getChildAt(i)).getChildCount() == 1) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void anUpgradeInstallsOnlyWhenItsDownloadChecks() throws Exception {
        byte[] apk = "apk bytes".getBytes();
        File file = new File(data, "files/app.apk");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), apk);
        answer("/s/upgrade/info", new JSONObject().put("success", true).put("value", new JSONObject()
                .put("hash", sha1(apk)).put("id", "u1").put("length", apk.length).put("name", "app")
                .put("url", "http://localhost/files/app.apk")));
        // The served apk's hash matches, so it must reach the device base as a silent install of
        // upgrade/app.apk and be replied with status=0.
        CommandRegistry.getInstance().getCommand("upgrade").execute(true, "1", "upgrade", "app");
        waitFor(() -> DeviceBaseProvider.actions.stream().anyMatch(a -> a.startsWith("silent.install")
                && a.endsWith("/pure_app/upgrade/app.apk")));
        waitFor(() -> cloud.received.stream().anyMatch(l -> l.startsWith("POST /s/upgrade/reply") && l.contains("status=0")));
        // The app's own sync may check for upgrades too: its installs are over once the device hears nothing for 2 s.
        for (int seen = -1; seen != DeviceBaseProvider.actions.size(); ) {
            // Each round records the action count and then idles 2 s as 40 steps of 50 ms; the
            // loop ends after a round that added nothing.
            seen = DeviceBaseProvider.actions.size();
            for (int i = 0; i < 40; i++) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
        }

        // Cleared so any install action seen below comes from the second run.
        DeviceBaseProvider.actions.clear();
        // The hash now belongs to other bytes, so the downloaded apk cannot match it.
        answer("/s/upgrade/info", new JSONObject().put("success", true).put("value", new JSONObject()
                .put("hash", sha1("other".getBytes())).put("id", "u2").put("length", apk.length).put("name", "app")
                .put("url", "http://localhost/files/app.apk")));
        // The second run starts without the first run's app.apk on disk.
        FileUtils.delete(FileUtils.resolvePath("/pure_app/upgrade"));
        CommandRegistry.getInstance().getCommand("upgrade").execute(true, "2", "upgrade", "app");
        // The mismatch must be replied for u2 with status=4, and nothing may be installed.
        waitFor(() -> cloud.received.stream().anyMatch(l -> l.startsWith("POST /s/upgrade/reply")
                && l.contains("id=u2") && l.contains("status=4")));
        assertFalse(DeviceBaseProvider.actions.stream().anyMatch(a -> a.startsWith("silent.install")));
    }
}
