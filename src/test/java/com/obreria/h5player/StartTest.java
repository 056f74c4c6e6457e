/*
 * Checks start-up and run-level control: the launcher screen, boot handling, the run-level
 * broadcasts, MainProvider calls, crash logging and clock changes. Tests drive MainReceiver or
 * MainProvider directly. They then read what the app asked for from the shadow application's
 * queues of started or stopped activities and services. What the app told the device side is read
 * from DeviceBaseProvider.actions. setUp clears that record and installs the devicebase provider
 * and receiver before each test, so contains checks see only the current test's calls.
 */
package com.obreria.h5player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.obreria.devicebase.DeviceBaseProvider;
import com.obreria.h5player.routine.task.TimerTaskManager;
import com.obreria.h5player.sqlite.DatabaseManager;
import com.obreria.h5player.sqlite.service.ConfigService;
import com.obreria.h5player.ui.PrimaryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.security.Permission;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import app.util.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Application app;
    private ShadowApplication shadow;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadow = Shadows.shadowOf(app);
        // actions is static, so without clearing it would keep earlier tests' entries and contains
        // checks could pass on them.
        DeviceBaseProvider.actions.clear();
        Robolectric.setupContentProvider(DeviceBaseProvider.class, "com.obreria.devicebase.Provider");
        app.registerReceiver(new DeviceBaseProvider.Receiver(), new IntentFilter("obreria.intent.action.BROADCAST"));
    }

    /**
     * The receiver runs synchronously, and idling afterwards runs whatever it posted to the main
     * looper before the caller asserts.
     */
    private void broadcast(String action) {
        new MainReceiver().onReceive(app, new Intent(action));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launcherShowsTheLicenceNoticeAndNothingBehindIt() {
        PrimaryActivity activity = Robolectric.buildActivity(PrimaryActivity.class).setup().get();
        // Idling lets work the setup posted settle before the container's children are counted.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        FrameLayout container = activity.findViewById(R.id.container);
        assertEquals(1, container.getChildCount());
        assertEquals(0, App.getInstance().getRunLevel());
        assertNull(shadow.getNextStartedService());
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void bootOpensThePlayerAndStartupRunsTheServicesAndTheSetUpPage() throws Exception {
        // Deleting the schedule directory means start-up finds no saved program, and the page
        // expected is then the local server's viewport.
        FileUtils.delete(FileUtils.resolvePath("/pure_app/schedule"));
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        Intent started = shadow.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The activity is built from the queued intent, as the system would start it.
        MainActivity player = Robolectric.buildActivity(MainActivity.class, started).setup().get();

        broadcast("obreria.intent.action.STARTUP");
        assertEquals(3, App.getInstance().getRunLevel());
        Intent service = shadow.getNextStartedService();
        assertEquals(MainService.class.getName(), service.getComponent().getClassName());
        assertEquals(3, service.getIntExtra("level", 0));
        assertTrue(DeviceBaseProvider.actions.contains("run.level 3"));

        // Robolectric only queues the start request, so the test creates and starts the service
        // itself for the local server and page load to happen.
        ServiceController<MainService> controller = Robolectric.buildService(MainService.class, service).create().startCommand(0, 1);
        ShadowWebView web = Shadows.shadowOf((WebView) player.findViewById(IdResources.webview));
        // At most 40 polls, each advancing the looper 100 ms and sleeping 50 ms: about 4 s of
        // looper time and 2 s of real time.
        for (int i = 0; i < 40 && !"http://127.0.0.1:1080/viewport".equals(web.getLastLoadedUrl()); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // Destroying before the assertion stops the service even when the URL never arrived.
        controller.destroy();
        assertEquals("http://127.0.0.1:1080/viewport", web.getLastLoadedUrl());
    }

    @Test
    public void bootWithBootOffOpensNothing() {
        ConfigService config = DatabaseManager.instance().getService(ConfigService.class);
        config.updateByName("boot", "false");
        try {
            broadcast(Intent.ACTION_BOOT_COMPLETED);
            assertNull(shadow.getNextStartedActivity());
            assertTrue(DeviceBaseProvider.actions.contains("boot false"));
        } finally {
            // Restored in finally, so boot is enabled again whether or not the assertions pass.
            config.updateByName("boot", "true");
        }
    }

    @Test
    public void runLevelBroadcastsDriveThePlayerAndTheService() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        View webView = activity.findViewById(IdResources.webview);
        // Building the activity is enough for App to know it as the player.
        assertEquals(activity, App.getInstance().getPlayer());

        broadcast("obreria.intent.action.SLEEP");
        assertEquals(2, App.getInstance().getRunLevel());
        assertEquals(View.INVISIBLE, webView.getVisibility());
        // getNextStartedService pops the head of the queue; only SLEEP's request level is checked.
        assertEquals(2, shadow.getNextStartedService().getIntExtra("level", 0));

        broadcast("obreria.intent.action.BACKGROUND");
        assertEquals(1, App.getInstance().getRunLevel());
        assertEquals(View.VISIBLE, webView.getVisibility());

        broadcast("obreria.intent.action.WAKEUP");
        assertEquals(3, App.getInstance().getRunLevel());
        assertEquals(View.VISIBLE, webView.getVisibility());

        broadcast("obreria.intent.action.EXIT");
        assertEquals(0, App.getInstance().getRunLevel());
        // EXIT requests the stop and finishes the activity, but nothing here destroys it;
        // Robolectric only marks it finishing.
        assertEquals(MainService.class.getName(), shadow.getNextStoppedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void providerChangesAndReportsTheRunLevel() {
        MainProvider provider = Robolectric.setupContentProvider(MainProvider.class, "com.obreria.h5player.MainProvider");
        // exit first brings the level to 0 from whatever an earlier test left, and it must not
        // open the player.
        provider.call("exit", null, null);
        assertNull(shadow.getNextStartedActivity());
        Bundle result = provider.call("background", null, null);
        assertTrue(result.getBoolean("result"));
        assertEquals(0, result.getInt("arg0"));
        assertEquals(1, provider.call("get.run.level", null, null).getInt("result"));
        assertEquals(1, shadow.getNextStartedService().getIntExtra("level", 0));
        // is.ui.active follows whether a MainActivity exists, not the run level: false before
        // setup, true after.
        assertFalse(provider.call("is.ui.active", null, null).getBoolean("result"));
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(provider.call("is.ui.active", null, null).getBoolean("result"));
        provider.call("exit", null, null);
        assertEquals(0, provider.call("get.run.level", null, null).getInt("result"));
    }

    @Test
    public void anUncaughtExceptionIsWrittenToTheCrashLog() throws Exception {
        SecurityManager previous = System.getSecurityManager();
        // Any System.exit reached while the crash is handled becomes a SecurityException and
        // cannot end the test JVM. checkPermission allows everything, so the old manager can be
        // set back in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            // The thread has no handler of its own, so its exception reaches the default
            // uncaught-exception handler.
            Thread thread = new Thread(() -> {
                throw new IllegalStateException("crash for the log");
            });
            thread.start();
            thread.join();
        } finally {
            System.setSecurityManager(previous);
        }
        // The name follows Crash.yyyyMMddHH.log, the current hour's file in the log directory.
        String name = "Crash." + new SimpleDateFormat("yyyyMMddHH").format(new Date()) + ".log";
        File log = new File(FileUtils.resolvePath("/pure_app/log"), name);
        assertTrue(FileUtils.readText(log.getPath()).contains("crash for the log"));
    }

    @Test
    public void timeChangedReplansTheTimerTasks() {
        // Making the test thread the timer thread lets the test see the interrupt TIME_CHANGED
        // causes. Thread.interrupted reads and clears the flag, so the JUnit thread is not left
        // interrupted.
        TimerTaskManager.getInstance().setThread(Thread.currentThread());
        Intent intent = new Intent("obreria.intent.action.TIME_CHANGED");
        // 3600000 ms is one hour, passed as a Long extra named arg.
        intent.putExtra("arg", 3600000L);
        new MainReceiver().onReceive(app, intent);
        assertTrue(Thread.interrupted());
        TimerTaskManager.getInstance().setThread(null);
    }
}
