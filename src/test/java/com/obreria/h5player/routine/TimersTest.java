/*
 * Exercises the timer tasks that apply stored plans: volume, power on/off and sleep windows,
 * download speed limit, and the daily program reload. Each test writes plans through a sqlite
 * service, building the JSON with plan, whose window is a weekday list or today's date. It then
 * calls a task's update and run directly, or starts a TimerTaskRoutine and polls for the effect.
 * Results are read from the shadowed AudioManager, the WebView, App's run level and text, and what
 * DeviceBaseProvider recorded. setUp leaves run level 3, a live MainActivity and music volume 5,
 * and tearDown stops any routine a test started.
 */
package com.obreria.h5player.routine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;

import com.obreria.devicebase.DeviceBaseProvider;
import com.obreria.h5player.App;
import com.obreria.h5player.IdResources;
import com.obreria.h5player.MainActivity;
import com.obreria.h5player.MainReceiver;
import com.obreria.h5player.models.DownloadSpeedModel;
import com.obreria.h5player.models.PowerModel;
import com.obreria.h5player.models.ScheduleModel;
import com.obreria.h5player.models.VolumeModel;
import com.obreria.h5player.routine.task.TimerTaskManager;
import com.obreria.h5player.routine.task.TimerTaskRoutine;
import com.obreria.h5player.routine.task.impl.TimerTaskAlarmClock;
import com.obreria.h5player.routine.task.impl.TimerTaskDownloadSpeed;
import com.obreria.h5player.routine.task.impl.TimerTaskSchedule;
import com.obreria.h5player.routine.task.impl.TimerTaskVolume;
import com.obreria.h5player.sqlite.DatabaseManager;
import com.obreria.h5player.sqlite.service.DefaultAttributeService;
import com.obreria.h5player.sqlite.service.DownloadSpeedService;
import com.obreria.h5player.sqlite.service.PowerService;
import com.obreria.h5player.sqlite.service.VolumeService;
import com.obreria.h5player.xwalk.CusWebView;
import com.obreria.p2p.ModuleInterface;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.function.BooleanSupplier;

import app.player.ScheduleManager;
import app.util.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class TimersTest {
    private MainActivity player;
    private TimerTaskRoutine routine;
    /**
     * Fetched for each test, since JUnit makes a new instance per test method.
     */
    private final AudioManager audio = (AudioManager) App.getInstance().getSystemService("audio");

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(DeviceBaseProvider.class, "com.obreria.devicebase.Provider");
        App.getInstance().registerReceiver(new DeviceBaseProvider.Receiver(), new IntentFilter("obreria.intent.action.BROADCAST"));
        DeviceBaseProvider.actions.clear();
        App.getInstance().setRunLevel(3);
        player = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A known volume of 5 lets each test tell whether a task changed it.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
    }

    @After
    public void tearDown() {
        if (routine != null) {
            routine.stop();
        }
    }

    private static void waitFor(BooleanSupplier done, int seconds) throws InterruptedException {
        // Polls up to seconds × 20 times with 50 ms sleeps, roughly seconds of real time. idle
        // runs only main-looper work already due and does not advance its clock, so timed waits
        // rely on the real sleep.
        for (int i = 0; i < seconds * 20 && !done.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    private static String weekday(int daysFromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, daysFromToday);
        // DAY_OF_WEEK runs 1 for Sunday to 7 for Saturday, so minus 1 gives the 0–6 form the plans
        // use. weekday(1) is tomorrow, a day a plan for today does not cover.
        return String.valueOf(day.get(Calendar.DAY_OF_WEEK) - 1);
    }

    private static JSONObject plan(String id, String begin, String end, String week, int type, int value) throws Exception {
        // One value fills both volume and downloadSpeed, so the same JSON serves the volume and
        // download-speed parsers.
        JSONObject json = new JSONObject().put("id", id).put("beginTime", begin).put("endTime", end)
                .put("type", type).put("volume", value).put("downloadSpeed", value);
        // With week null the plan is dated today via beginDate; in the volume test that dated plan
        // overrides the week plan.
        if (week == null) {
            json.put("beginDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        } else {
            json.put("week", week);
        }
        return json;
    }

    private static String time(long offsetMs) {
        // Now plus the offset as a clock time; an offset that crosses midnight wraps to the other
        // day's time.
        return new SimpleDateFormat("HH:mm:ss").format(new Date(System.currentTimeMillis() + offsetMs));
    }

    private int volume() {
        return audio.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Test
    public void volumeFollowsTheWeekPlanTheExceptionDayAndTheDefault() throws Exception {
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        VolumeService volumes = DatabaseManager.instance().getService(VolumeService.class);
        TimerTaskVolume task = new TimerTaskVolume();
        volumes.updatePolicy(Collections.singletonList(VolumeModel.parse(plan("w", "00:00:00", "23:59:59", weekday(0), 0, 100))));
        task.update();
        task.run();
        assertEquals(max, volume());

        // Adding a dated plan at 40 for today must win over the week plan. The result uses integer
        // arithmetic, so a max of 15 gives 40 * 15 / 100 = 6.
        volumes.updatePolicy(Arrays.asList(VolumeModel.parse(plan("w", "00:00:00", "23:59:59", weekday(0), 0, 100)),
                VolumeModel.parse(plan("x", "00:00:00", "23:59:59", null, 0, 40))));
        task.update();
        task.run();
        assertEquals(40 * max / 100, volume());

        // With the week plan moved to tomorrow nothing covers now, so default_volume 60 applies:
        // 60 * max / 100.
        volumes.updatePolicy(Collections.singletonList(VolumeModel.parse(plan("w", "00:00:00", "23:59:59", weekday(1), 0, 100))));
        DatabaseManager.instance().getService(DefaultAttributeService.class).add("default_volume", 60);
        task.update();
        task.run();
        assertEquals(60 * max / 100, volume());
    }

    @Test
    public void anOffWindowSleepsThePlayerAndItWakesAfter() throws Exception {
        // The on plan covers all day every day. The hibernate plan runs from one minute ago to 15
        // s ahead, so the player should sleep at once and wake about 15 s later.
        DatabaseManager.instance().getService(PowerService.class).updatePolicy(Arrays.asList(
                PowerModel.parse(plan("on", "00:00:00", "23:59:59", "0,1,2,3,4,5,6", PowerModel.ALARM_CLOCK, 0)),
                PowerModel.parse(plan("off", time(-60000), time(15000), weekday(0), PowerModel.HIBERNATE, 0))));
        View web = player.findViewById(IdResources.webview);
        // Both named tasks are refreshed from the plans just written before the routine starts
        // running them.
        TimerTaskManager.getInstance().updateAndInterrupt("alarmClock");
        TimerTaskManager.getInstance().updateAndInterrupt("hibernate");
        routine = new TimerTaskRoutine();
        routine.start();
        waitFor(() -> App.getInstance().getRunLevel() == 2 && web.getVisibility() == View.INVISIBLE
                && DeviceBaseProvider.actions.contains("sleep"), 30);
        // The 60 s wait covers the remaining 15 s of the window plus the routine's own timing.
        waitFor(() -> App.getInstance().getRunLevel() == 3 && web.getVisibility() == View.VISIBLE
                && DeviceBaseProvider.actions.contains("wakeup"), 60);
    }

    @Test
    public void outsideEveryOnWindowTheDeviceIsAskedToPowerOffAndOnAgain() throws Exception {
        // The only on window is tomorrow 08:00–20:00, so now is outside every on window.
        DatabaseManager.instance().getService(PowerService.class).updatePolicy(Collections.singletonList(
                PowerModel.parse(plan("on", "08:00:00", "20:00:00", weekday(1), PowerModel.ALARM_CLOCK, 0))));
        long now = System.currentTimeMillis();
        TimerTaskAlarmClock task = new TimerTaskAlarmClock();
        task.update();
        task.run();
        // The value told to devicebase is off|on in epoch milliseconds.
        String[] times = DeviceBaseProvider.told.get("alarm.clock").split("\\|");
        long off = Long.parseLong(times[0]);
        long on = Long.parseLong(times[1]);
        // Off must fall about two minutes ahead: no earlier than 115 s after the start and no
        // later than 125 s after this check, which absorbs the time run took.
        assertTrue(off >= now + 115000 && off <= System.currentTimeMillis() + 125000);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 8);
        tomorrow.set(Calendar.MINUTE, 0);
        tomorrow.set(Calendar.SECOND, 0);
        tomorrow.set(Calendar.MILLISECOND, 0);
        // On must be exactly tomorrow 08:00:00.000 local time, the start of the next on window.
        assertEquals(tomorrow.getTimeInMillis(), on);
        assertTrue(App.getInstance().getText().contains(","));
    }

    @Test
    public void aPlanWithNoOffTimeClearsTheAlarmAtOnce() throws Exception {
        // An all-day, every-day on window leaves no off time at all.
        DatabaseManager.instance().getService(PowerService.class).updatePolicy(Collections.singletonList(
                PowerModel.parse(plan("on", "00:00:00", "23:59:59", "0,1,2,3,4,5,6", PowerModel.ALARM_CLOCK, 0))));
        TimerTaskAlarmClock task = new TimerTaskAlarmClock();
        task.update();
        long start = System.currentTimeMillis();
        task.run();
        // run must return within 5 s rather than wait for a window that never comes.
        assertTrue(System.currentTimeMillis() - start < 5000);
        assertEquals("0|0", DeviceBaseProvider.told.get("alarm.clock"));
        // A zero epoch time formatted as a date reads 1970 in UTC and zones east of it, so this
        // shows 0|0 was not shown as a date.
        assertTrue(!App.getInstance().getText().contains("1970"));
    }

    @Test
    public void downloadSpeedFollowsItsWindowAndElseTheDefault() throws Exception {
        // Beginning the module makes statJson available for reading back the limit; end closes it
        // at the end.
        ModuleInterface.begin(App.getInstance());
        DownloadSpeedService speeds = DatabaseManager.instance().getService(DownloadSpeedService.class);
        TimerTaskDownloadSpeed task = new TimerTaskDownloadSpeed();
        speeds.updatePolicy(Collections.singletonList(DownloadSpeedModel.parse(plan("d", "00:00:00", "23:59:59", weekday(0), 0, 50))));
        task.update();
        task.run();
        // A plan value of 50 shows as 50000, and 200 as 200000 below: the value times 1000.
        assertTrue(ModuleInterface.statJson().contains("limit:[50000,"));

        // With the window moved to tomorrow nothing covers now, so default_downloadSpeed applies.
        speeds.updatePolicy(Collections.singletonList(DownloadSpeedModel.parse(plan("d", "00:00:00", "23:59:59", weekday(1), 0, 50))));
        DatabaseManager.instance().getService(DefaultAttributeService.class).add("default_downloadSpeed", 200);
        task.update();
        task.run();
        assertTrue(ModuleInterface.statJson().contains("limit:[200000,"));
        ModuleInterface.end();
    }

    @Test
    public void theDayChangeReloadsTheProgram() throws Exception {
        // Writes the homepage file and saves a schedule naming it, so a reload has a real page on
        // disk to load.
        FileUtils.writeText(FileUtils.resolvePath("/pure_app/schedule/index.html"), "<html></html>");
        String json = "{\"homepage\":\"index.html\",\"scheduleId\":\"s\",\"name\":\"P\",\"updatedTime\":\"1\",\"resources\":[]}";
        ScheduleModel model = ScheduleModel.parse(json);
        model.setJson(json);
        ScheduleManager.getInstance().saveSchedule(model);
        TimerTaskSchedule task = new TimerTaskSchedule();
        Field date = TimerTaskSchedule.class.getDeclaredField("date");
        date.setAccessible(true);
        // date is private; moving it back 24 h makes run see a new day and reload the program.
        date.setLong(task, date.getLong(task) - 24 * 3600000L);
        task.run();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("file://" + FileUtils.resolvePath("/pure_app/schedule/index.html"),
                Shadows.shadowOf((CusWebView) player.findViewById(IdResources.webview)).getLastLoadedUrl());
        // date is read after run, which moved it; the next due time is one day after the new
        // value.
        assertEquals(date.getLong(task) + 24 * 3600000L, task.when());
    }

    @Test
    public void aClockChangeReplansEveryTask() throws Exception {
        DatabaseManager.instance().getService(PowerService.class).updatePolicy(Collections.singletonList(
                PowerModel.parse(plan("on", "00:00:00", "23:59:59", "0,1,2,3,4,5,6", PowerModel.ALARM_CLOCK, 0))));
        DatabaseManager.instance().getService(VolumeService.class).updatePolicy(Collections.singletonList(
                VolumeModel.parse(plan("w", "00:00:00", "23:59:59", weekday(0), 0, 100))));
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        ModuleInterface.begin(App.getInstance());
        TimerTaskManager.getInstance().updateAndInterrupt("alarmClock");
        TimerTaskManager.getInstance().updateAndInterrupt("volume");
        routine = new TimerTaskRoutine();
        routine.start();
        // The routine first brings volume to max from the plan for today at 100.
        waitFor(() -> volume() == max, 30);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // Volume set by hand must stay at 5 for 500 ms, so the later return to max can be put down
        // to the clock change.
        Thread.sleep(500);
        assertEquals(5, volume());
        Intent changed = new Intent("obreria.intent.action.TIME_CHANGED");
        changed.putExtra("arg", 3600000L);
        // A one-hour clock change must make the tasks replan, which brings the volume back to the
        // plan's max.
        new MainReceiver().onReceive(App.getInstance(), changed);
        waitFor(() -> volume() == max, 30);
        ModuleInterface.end();
    }
}
