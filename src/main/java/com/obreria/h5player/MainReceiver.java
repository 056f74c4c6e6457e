/*
 * Turns system and app-specific broadcasts into player actions. Boot completion launches
 * MainActivity unless the "boot" config entry turns this off. WAKEUP, STARTUP, BACKGROUND, SLEEP
 * and EXIT map to run levels 3, 3, 1, 2 and 0 through App.setRunLevel. TIME_CHANGED passes a time
 * to the timer task manager, and a media mount starts a MediaMountTask while the player UI exists.
 * All of this, including the one-second sleeps, runs inside onReceive.
 */
package com.obreria.h5player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.obreria.h5player.routine.task.TimerTaskManager;
import com.obreria.h5player.sqlite.DatabaseManager;
import com.obreria.h5player.sqlite.service.ConfigService;

import app.device.DeviceControl;
import media.MediaMountTask;

public class MainReceiver extends BroadcastReceiver {
    public MainReceiver() {
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i("PlayerReceiver", "onReceive action=" + action);
        switch (action) {
            case Intent.ACTION_BOOT_COMPLETED: {
                try {
                    // Waits one second before reading the config and launching.
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                boolean enable = true;
                // A missing or empty "boot" entry leaves launching on. Otherwise parseBoolean
                // decides, so only "true" in any letter case keeps it on, and values like "yes" or
                // "1" turn it off.
                String afterFullBoot = DatabaseManager.instance().getService(ConfigService.class).findByName("boot");
                if (!TextUtils.isEmpty(afterFullBoot)) {
                    enable = Boolean.parseBoolean(afterFullBoot);
                }
                if (enable) {
                    Intent start = new Intent(context, MainActivity.class);
                    start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(start);
                    Log.i("PlayerReceiver", "true");
                }
                Log.i("PlayerReceiver", "onReceive");
            }
            break;
            case "obreria.intent.action.TIME_CHANGED": {
                Log.i("PlayerReceiver", "action_time_changed");
                Bundle bundle = intent.getExtras();
                // Hands the "arg" long from the extras to the timer manager; when that key is
                // absent, getLong gives 0.
                long time = bundle.getLong("arg");
                TimerTaskManager.getInstance().updateTasks(time);
            }
            break;
            case "obreria.intent.action.WAKEUP": {
                Log.i("PlayerReceiver", "action_wakeup");
                try {
                    // Exceptions, such as one from a null App instance, are printed and ignored so
                    // the broadcast completes normally.
                    App.getInstance().setRunLevel(3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            case "obreria.intent.action.STARTUP": {
                Log.i("PlayerReceiver", "action_startup");
                try {
                    // Unlike WAKEUP, STARTUP waits one second before switching to the running
                    // level.
                    Thread.sleep(1000);
                    App.getInstance().setRunLevel(3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            case "obreria.intent.action.BACKGROUND": {
                Log.i("PlayerReceiver", "action_background");
                try {
                    App.getInstance().setRunLevel(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            case "obreria.intent.action.SLEEP": {
                Log.i("PlayerReceiver", "action_sleep");
                try {
                    App.getInstance().setRunLevel(2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            case "obreria.intent.action.EXIT": {
                Log.i("PlayerReceiver", "action_exit");
                try {
                    App.getInstance().setRunLevel(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            case Intent.ACTION_MEDIA_MOUNTED: {
                Log.i("PlayerReceiver", "ACTION_MEDIA_MOUNTED");
                // Mounts are handled only while a player UI is registered.
                if (App.getInstance().getPlayer() != null) {
                    String path = intent.getDataString().substring(7);
                    if (!path.equals(DeviceControl.getStoragePath())) {
                        new MediaMountTask(intent).execute();
                    }
                }
            }
            break;
        }
    }
}
