/*
 * Exercises the app's SQLite layer under Robolectric: settings with defaults, power, volume and
 * download-speed policies, ad areas, and play and click records. Each test fetches services from
 * the shared DatabaseManager instance and writes through them; several then read back through a
 * service built by ServiceFactory.newInstance, so they check what was stored rather than what one
 * instance holds. The update methods are expected to return true only when the stored rows
 * actually change. Record submission runs on a worker thread before the records are queried by
 * day.
 */
package com.obreria.h5player.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.IntentFilter;
import android.os.Build;

import com.obreria.devicebase.DeviceBaseProvider;
import com.obreria.h5player.App;
import com.obreria.h5player.models.AdAreaModel;
import com.obreria.h5player.models.ClickRecord;
import com.obreria.h5player.models.DownloadSpeedModel;
import com.obreria.h5player.models.PowerModel;
import com.obreria.h5player.models.ProgramPlayRecord;
import com.obreria.h5player.models.ResourcePlayRecord;
import com.obreria.h5player.models.ResourceRecord;
import com.obreria.h5player.models.VolumeModel;
import com.obreria.h5player.sqlite.service.AdvertisementService;
import com.obreria.h5player.sqlite.service.ClickRecordService;
import com.obreria.h5player.sqlite.service.ConfigService;
import com.obreria.h5player.sqlite.service.DownloadSpeedService;
import com.obreria.h5player.sqlite.service.ExtraAttributeService;
import com.obreria.h5player.sqlite.service.PowerService;
import com.obreria.h5player.sqlite.service.ProgramPlayRecordService;
import com.obreria.h5player.sqlite.service.ResourcePlayRecordService;
import com.obreria.h5player.sqlite.service.ResourceRecordService;
import com.obreria.h5player.sqlite.service.ServiceFactory;
import com.obreria.h5player.sqlite.service.VolumeService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import records.ActionLog;
import records.PlayLog;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * Returns the service held by the DatabaseManager singleton, so every call for the same type
     * within a test works on the same store.
     */
    private static <T extends DatabaseServiceBase> T service(Class<T> type) {
        return DatabaseManager.instance().getService(type);
    }

    /**
     * Runs the job on a new single-thread executor and blocks until it finishes; an assertion that
     * fails inside the job comes back from get() as an ExecutionException, so the test still
     * fails.
     */
    private static <T> T offMainThread(Callable<T> job) throws Exception {
        return Executors.newSingleThreadExecutor().submit(job).get();
    }

    @Test
    public void settingsHaveDefaultsAndUpdatesReachTheDevice() {
        // Registers the device provider under this authority so that settings written through
        // ConfigService can reach it, and the test can then read them from
        // DeviceBaseProvider.told.
        Robolectric.setupContentProvider(DeviceBaseProvider.class, "com.obreria.devicebase.Provider");
        ConfigService config = service(ConfigService.class);
        assertEquals("true", config.findByName("boot"));
        assertEquals("81", config.findByName("udpPort"));
        assertEquals("80", config.findByName("serverPort"));
        assertEquals("http", config.findByName("https"));
        assertEquals("localhost", config.findByName("server"));
        // The device name default is built from Build.PRODUCT followed by an underscore and a
        // suffix, so only the prefix can be checked.
        assertTrue(config.findByName("name").startsWith(Build.PRODUCT + "_"));
        assertEquals("", config.findByName("no-such-setting"));

        // updateByName reports success, and the new value is returned by the very next lookup.
        assertTrue(config.updateByName("server", "cloud.example"));
        assertEquals("cloud.example", config.findByName("server"));
        config.updateByName("serverPort", "8080");
        assertEquals("8080", config.findByName("serverPort"));
        assertEquals("80", config.findByName("serverPort"));

        config.updateByName("boot", "false");
        // Changing "boot" is passed on to the device provider as well as being stored.
        assertEquals("false", DeviceBaseProvider.told.get("boot"));
        // Puts "boot" back to its default of "true".
        config.updateByName("boot", "true");
    }

    /**
     * Builds a policy JSON with fixed type 1, volume 30 and download speed 100, so two calls with
     * the same id, times and week produce identical rows.
     */
    private static JSONObject policy(String id, String begin, String end, String week) throws Exception {
        return new JSONObject().put("id", id).put("beginTime", begin).put("endTime", end)
                .put("type", 1).put("volume", 30).put("downloadSpeed", 100).put("week", week);
    }

    @Test
    public void policiesReportAChangeOnlyWhenTheRowsChange() throws Exception {
        PowerService power = service(PowerService.class);
        List<PowerModel> powerList = Collections.singletonList(PowerModel.parse(policy("p1", "08:00", "20:00", "1,2,3")));
        // The first write of p1 is a change.
        assertTrue(power.updatePolicy(powerList));
        // Writing the same row again is not a change.
        assertFalse(power.updatePolicy(Collections.singletonList(PowerModel.parse(policy("p1", "08:00", "20:00", "1,2,3")))));
        // Moving the start from 08:00 to 09:00 counts as a change.
        assertTrue(power.updatePolicy(Collections.singletonList(PowerModel.parse(policy("p1", "09:00", "20:00", "1,2,3")))));
        // The edited p1 replaced the earlier row instead of being added beside it.
        assertEquals(1, power.list(1).size());

        VolumeService volume = service(VolumeService.class);
        assertTrue(volume.updatePolicy(Collections.singletonList(VolumeModel.parse(policy("v1", "08:00", "20:00", "0,6")))));
        assertFalse(volume.updatePolicy(Collections.singletonList(VolumeModel.parse(policy("v1", "08:00", "20:00", "0,6")))));

        DownloadSpeedService speed = service(DownloadSpeedService.class);
        assertTrue(speed.updatePolicy(Collections.singletonList(DownloadSpeedModel.parse(policy("d1", "01:00", "05:00", "1")))));
        assertFalse(speed.updatePolicy(Collections.singletonList(DownloadSpeedModel.parse(policy("d1", "01:00", "05:00", "1")))));
        // An empty list removes d1, so it is still reported as a change.
        assertTrue(speed.updatePolicy(Collections.emptyList()));
    }

    @Test
    public void aDayPolicyTurnedIntoARuleIsReadBackAsARuleWithItsLimits() throws Exception {
        // With the week nulled and a begin date added, this policy becomes a one-day exception;
        // the rule below reuses the id x1 with a weekly pattern.
        JSONObject day = policy("x1", "08:00", "20:00", "1").put("week", JSONObject.NULL).put("beginDate", "2026-01-01");
        JSONObject rule = policy("x1", "08:00", "20:00", "1,2");
        service(PowerService.class).updatePolicy(Collections.singletonList(PowerModel.parse(day)));
        service(PowerService.class).updatePolicy(Collections.singletonList(PowerModel.parse(rule)));
        // A newly created service reads the row back, which confirms that the stored row itself
        // was turned into a rule.
        assertFalse(ServiceFactory.newInstance(PowerService.class).list(1).get(0).isException());
        service(VolumeService.class).updatePolicy(Collections.singletonList(VolumeModel.parse(day)));
        service(VolumeService.class).updatePolicy(Collections.singletonList(VolumeModel.parse(rule)));
        assertFalse(ServiceFactory.newInstance(VolumeService.class).list().get(0).isException());
        DownloadSpeedService speed = service(DownloadSpeedService.class);
        speed.updatePolicy(Collections.singletonList(DownloadSpeedModel.parse(day)));
        DownloadSpeedModel limited = DownloadSpeedModel.parse(policy("x2", "01:00", "05:00", "1"));
        limited.setUdpUp(7);
        // x1 changes from a day into a rule and x2 is new with udpUp 7, so the read-back has to
        // keep each row's own limit: 7 for x2 and 0 for x1.
        speed.updatePolicy(Arrays.asList(DownloadSpeedModel.parse(rule), limited));
        for (DownloadSpeedModel model : ServiceFactory.newInstance(DownloadSpeedService.class).list()) {
            assertFalse(model.isException());
            assertEquals("x2".equals(model.getId()) ? 7 : 0, model.getUdpUp());
        }
    }

    @Test
    public void policyModelsMatchTheirDaysAndTimes() throws Exception {
        PowerModel weekly = PowerModel.parse(policy("p1", "08:30", "20:00:15", "1,5"));
        // "08:30" becomes milliseconds since midnight: 8 × 3600000 + 30 × 60000 = 30600000.
        assertEquals(8 * 3600000L + 30 * 60000L, weekly.dayBeginTime());
        // Seconds are honoured: "20:00:15" becomes 20 × 3600000 + 15 × 1000 = 72015000.
        assertEquals(20 * 3600000L + 15000L, weekly.dayEndTime());
        Calendar monday = Calendar.getInstance();
        // The chosen day is a Monday and the next one is the Sunday before it; only the date is
        // set, and the time of day stays at the current time.
        monday.set(2026, Calendar.DECEMBER, 14);
        Calendar sunday = Calendar.getInstance();
        sunday.set(2026, Calendar.DECEMBER, 13);
        // Week "1,5" matches the Monday and does not match the Sunday.
        assertTrue(weekly.match(monday));
        assertFalse(weekly.match(sunday));

        JSONObject oneDay = policy("p2", "08:00", "09:00", null);
        // With no week and a begin date, the parsed policy is an exception that matches only that
        // one day.
        oneDay.remove("week");
        oneDay.put("beginDate", "2026-12-13");
        PowerModel exception = PowerModel.parse(oneDay);
        assertTrue(exception.isException());
        assertTrue(exception.match(sunday));
        assertFalse(exception.match(monday));
    }

    /**
     * Builds an area that is fixed except for its id and right edge, so changing endX alone is
     * enough to make it differ.
     */
    private static AdAreaModel area(String id, int endX) throws Exception {
        return AdAreaModel.parse(new JSONObject().put("id", id).put("name", "area " + id)
                .put("startX", 0).put("startY", 0).put("endX", endX).put("endY", 200));
    }

    @Test
    public void adAreasReportChangeAndNoChange() throws Exception {
        AdvertisementService ads = service(AdvertisementService.class);
        assertTrue(ads.update(Arrays.asList(area("a1", 300), area("a2", 400))));
        // The same two areas a second time are not a change.
        assertFalse(ads.update(Arrays.asList(area("a1", 300), area("a2", 400))));
        // Only a1's right edge moved, from 300 to 350, and that is reported as a change.
        assertTrue(ads.update(Arrays.asList(area("a1", 350), area("a2", 400))));
        assertEquals(2, ads.list().size());
        // Dropping a2 is a change, and the list that is read back holds exactly the one remaining
        // area, compared by value.
        assertTrue(ads.update(Collections.singletonList(area("a1", 350))));
        assertEquals(Collections.singletonList(area("a1", 350)), ads.list());
    }

    @Test
    public void reportedRecordsLandInTheRecordStoreForTheirDay() throws Exception {
        // Turns on the "statistics" extra attribute before any record is submitted.
        service(ExtraAttributeService.class).add("statistics", "true");
        // Records are keyed by day as yyyyMMdd, so today's key is the one that finds what is
        // submitted below.
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        List<Object> found = offMainThread(() -> {
            // The short forms log at program and page level, and the long forms also carry a file,
            // its URL and an element; the assertions below show which store each form reaches.
            assertTrue(new ActionLog("prog", "Program", "page", "Page", "btn", "Button", "10:00").submit());
            assertTrue(new PlayLog("prog", "Program", "page", "Page", 30, "10:00").submit());
            assertTrue(new PlayLog("f1", "a.mp4", "http://x/a.mp4", 1, 20, "10:01", "prog", "Program", "page", "Page", "e1", "Video").submit());
            assertTrue(new ActionLog("f2", "b.png", "http://x/b.png", 2, 5, "10:02", "prog", "Program", "page", "Page", "e2", "Image").submit());
            return Arrays.asList(
                    new ClickRecordService().queryRecords(day),
                    new ProgramPlayRecordService().queryRecords(day),
                    new ResourcePlayRecordService().queryRecords(day),
                    new ResourceRecordService().queryRecords(day),
                    new ClickRecordService().queryRecords("19990101"));
        });
        // The click from the short ActionLog is found by its button name.
        assertEquals("Button", ((List<ClickRecord>) found.get(0)).get(0).getBtnName());
        // The short PlayLog is stored as a program play with length 30.
        assertEquals(30, ((List<ProgramPlayRecord>) found.get(1)).get(0).getLen());
        // The long PlayLog is stored as a resource play for a.mp4.
        assertEquals("a.mp4", ((List<ResourcePlayRecord>) found.get(2)).get(0).getFileName());
        // The long ActionLog is stored as a resource record for b.png.
        assertEquals("b.png", ((List<ResourceRecord>) found.get(3)).get(0).getFileName());
        // A long-past day key finds no records.
        assertTrue(((List<?>) found.get(4)).isEmpty());
    }
}
