package com.obreria.devicebase;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.StatFs;
import android.os.SystemClock;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the device-base companion app, the board's system app (a device, not rebuilt).
 * The runner and the tests register it at content://com.obreria.devicebase.Provider and as the
 * receiver of obreria.intent.action.BROADCAST. It answers the player's calls from what it was
 * told (boot, alarm clock, time, time zone, adb) and prints each action it is asked for.
 */
public class DeviceBaseProvider extends ContentProvider {
    /** Every call and broadcast it got, as "method arg", oldest first. */
    public static final List<String> actions = new CopyOnWriteArrayList<>();
    /** What it was told, by method name. */
    public static final Map<String, String> told = new ConcurrentHashMap<>();
    private static long lastWakeup = SystemClock.uptimeMillis();

    static synchronized void record(String method, String arg) {
        actions.add(arg == null ? method : method + " " + arg);
        System.out.println("[devicebase] " + method + (arg == null ? "" : " " + arg));
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        record(method, arg);
        Bundle result = new Bundle();
        if (method.startsWith("support.")) {
            result.putBoolean("result", !"false".equals(System.getProperty("devicebase." + method)));
            if (method.equals("support.animation")) {
                result.putInt("result", 0);
            }
            return result;
        }
        switch (method) {
            case "version":
                result.putString("result", System.getProperty("devicebase.version", "devicebase.1.20200101"));
                break;
            case "get.device.id":
                result.putString("result", System.getProperty("devicebase.id", "devicebase-0001"));
                break;
            case "idle.tick":
                result.putLong("result", SystemClock.uptimeMillis() - lastWakeup);
                break;
            case "enough.space":
                StatFs stat = new StatFs(getContext().getFilesDir().getPath());
                result.putBoolean("result", stat.getAvailableBytes() > stat.getTotalBytes() / 10);
                break;
            case "boot":
            case "alarm.clock":
            case "set.time":
            case "set.time.zone":
            case "adb":
                told.put(method, arg);
                if (method.equals("adb")) {
                    result.putInt("result", 1);
                } else {
                    result.putBoolean("result", true);
                }
                break;
            default:
                result.putBoolean("result", false);
        }
        return result;
    }

    /** Receives obreria.intent.action.BROADCAST: wakeup, sleep, reboot, shutdown, run.level, ... */
    public static class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Object arg = intent.getExtras() == null ? null : intent.getExtras().get("arg");
            String action = intent.getStringExtra("action");
            if ("wakeup".equals(action)) {
                lastWakeup = SystemClock.uptimeMillis();
            }
            record(action, arg == null ? null : String.valueOf(arg));
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
