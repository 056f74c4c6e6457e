/*
 * Runs the app as a long session under Robolectric, not as a check. One loop asks the shadow
 * application which activities and services the app wants started or stopped and turns each
 * request into lifecycle calls on controllers. It then replays host commands from the input file
 * and advances the main looper. The activity and service controllers live across passes, so
 * requests keep acting on the same MainActivity and MainService instance until it is finished or
 * stopped. Bridge commands go through call, which finds the interface on the activity's WebView
 * and invokes a matching method by reflection.
 */
package com.obreria.h5player;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.webkit.WebView;

import com.obreria.devicebase.DeviceBaseProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.time.Duration;

/**
 * The start: plays the device's part for the app under Robolectric. It boots the app, starts each
 * activity that the app asks for and destroys it once it finishes, keeps one MainService (created on its first start, destroyed when
 * the app stops it), idles the main looper, and reads host events from
 * the file named by -Drun.input ("broadcast ACTION [arg]", "provider METHOD", "call OBJECT METHOD
 * ARG..." for the JS bridge), following it as it
 * grows. Ends after -Drun.seconds. Left out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Runner {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadow = Shadows.shadowOf(app);
        // The deadline is wall-clock time, not looper time, checked once per pass; with the
        // default of 60 it is now plus 60000 ms.
        long end = System.currentTimeMillis() + Long.getLong("run.seconds", 60L) * 1000;
        String inputName = System.getProperty("run.input", "");
        // Creating the file first lets the FileReader below open before the host has written
        // anything; createNewFile leaves an existing file as it is.
        if (!inputName.isEmpty()) {
            new File(inputName).createNewFile();
        }
        // A null reader means no file was named, and the read loop never runs. The reader stays
        // open, so lines appended after readLine returned null are read on a later pass.
        BufferedReader input = inputName.isEmpty() ? null : new BufferedReader(new FileReader(new File(inputName)));
        // The devicebase provider and receiver are registered before boot, so calls and broadcasts
        // the app sends to the device side during start-up have a target.
        Robolectric.setupContentProvider(DeviceBaseProvider.class, "com.obreria.devicebase.Provider");
        app.registerReceiver(new DeviceBaseProvider.Receiver(), new IntentFilter("obreria.intent.action.BROADCAST"));
        MainProvider provider = Robolectric.setupContentProvider(MainProvider.class, "com.obreria.h5player.MainProvider");

        // Boot is delivered by calling the receiver directly; what it asks to start is picked up
        // from the shadow queues in the first pass.
        new MainReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Last port printed; starting at 0 means nothing is printed until App's state holds a
        // nonzero value.
        int port = 0;
        ActivityController<MainActivity> screen = null;
        MainActivity player = null;
        ServiceController<MainService> service = null;
        while (System.currentTimeMillis() < end) {
            Intent intent;
            // Teardown comes before new start requests are read, so an activity restarted in the
            // same pass gets a fresh controller.
            if (player != null && player.isFinishing()) {
                screen.pause().stop().destroy();
                player = null;
                System.out.println("[runner] destroyed MainActivity");
            }
            // Drains every queued activity start; intents with no component or naming another
            // class are consumed and ignored.
            while ((intent = shadow.getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(MainActivity.class.getName())) {
                    screen = Robolectric.buildActivity(MainActivity.class, intent).setup();
                    player = screen.get();
                    System.out.println("[runner] started MainActivity");
                }
            }
            // Stops are drained before starts, so a stop followed by a start in one pass destroys
            // the old service and builds a new one. A stop with no live service does nothing.
            while ((intent = shadow.getNextStoppedService()) != null) {
                if (service != null && intent.getComponent().getClassName().equals(MainService.class.getName())) {
                    service.destroy();
                    service = null;
                    System.out.println("[runner] stopped MainService");
                }
            }
            while ((intent = shadow.getNextStartedService()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(MainService.class.getName())) {
                    // The service is created once; later starts only deliver another
                    // onStartCommand with the new intent, with flags 0 and start id 1.
                    if (service == null) {
                        service = Robolectric.buildService(MainService.class, intent).create();
                    }
                    service.withIntent(intent).startCommand(0, 1);
                    System.out.println("[runner] started MainService level " + intent.getIntExtra("level", 0));
                }
            }
            if (App.getInstance().getState() != port) {
                port = App.getInstance().getState();
                System.out.println("[runner] local web server port " + port);
            }
            String line;
            // Reads every line available now; at the current end of file readLine returns null and
            // the next pass resumes there. Tokens are split on single spaces, so doubled spaces
            // give empty tokens, and too few tokens throw out of run.
            while (input != null && (line = input.readLine()) != null) {
                String[] parts = line.trim().split(" ");
                if (parts[0].equals("broadcast")) {
                    // For "broadcast ACTION 3600000" the intent carries a Long extra named arg of
                    // 3600000.
                    Intent event = new Intent(parts[1]);
                    if (parts.length > 2) {
                        event.putExtra("arg", Long.parseLong(parts[2]));
                    }
                    new MainReceiver().onReceive(app, event);
                } else if (parts[0].equals("call") && player != null) {
                    call(player, parts);
                } else if (parts[0].equals("provider")) {
                    // No argument or extras are passed; the returned Bundle is printed through its
                    // toString.
                    System.out.println("[runner] " + provider.call(parts[1], null, null));
                }
            }
            // Each pass advances the looper clock by 50 ms, running messages due in that time,
            // then sleeps 50 ms so background threads progress.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** "call OBJECT METHOD ARG...": calls pure_OBJECT.METHOD(ARG...) as the page would, off the UI thread. */
    private static void call(MainActivity player, String[] parts) throws Exception {
        // The name the page uses is the object name prefixed with pure_, the same key the activity
        // added the interface under.
        Object bridge = Shadows.shadowOf((WebView) player.findViewById(IdResources.webview))
                .getJavascriptInterface("pure_" + parts[1]);
        for (Method method : bridge.getClass().getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            // Matches on name and argument count only, taking the first public method found,
            // inherited ones included.
            if (method.getName().equals(parts[2]) && types.length == parts.length - 3) {
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    String arg = parts[i + 3];
                    // Each token becomes the parameter's primitive: token 40 for an int gives
                    // Integer 40. Any other type gets the raw token, and Boolean.valueOf yields
                    // false for anything but true in any letter case.
                    args[i] = types[i] == int.class ? Integer.valueOf(arg) : types[i] == long.class ? Long.valueOf(arg)
                            : types[i] == boolean.class ? Boolean.valueOf(arg) : types[i] == double.class ? Double.valueOf(arg) : arg;
                }
                // Lets invoke reach a public method declared on a class that is not itself public.
                method.setAccessible(true);
                // The method runs on its own thread named JavaBridge instead of the runner's
                // thread; join waits for it, so the result prints before the next command.
                Thread caller = new Thread(() -> {
                    try {
                        System.out.println("[runner] pure_" + parts[1] + "." + parts[2] + " = " + method.invoke(bridge, args));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, "JavaBridge");
                caller.start();
                caller.join();
                return;
            }
        }
        // Reached only when no method had that name and argument count.
        System.out.println("[runner] no pure_" + parts[1] + "." + parts[2] + " with " + (parts.length - 3) + " arguments");
    }
}
