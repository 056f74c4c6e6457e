/*
 * Replaces the process-wide uncaught-exception handler with one shared instance. On a crash it
 * stops a service in its own package, gathers the app version and Build fields into a map, appends
 * them with the stack traces to a crash log named by the hour, and kills the process. install
 * stores the Context that the crash path reads, so it must run before any crash; uninstall puts
 * the earlier handler back.
 */
package com.obreria.h5player;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.util.FileUtils;

/**
 * Default uncaught exception handler: stops the main service, writes package and
 * device info plus the stack trace to a crash log file, then kills the process.
 */
public final class CrashReporter implements Thread.UncaughtExceptionHandler {

    private volatile static CrashReporter instance = null;

    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * A second call while installed is ignored, even with a different Context, so the first
     * Context is kept until uninstall.
     */
    public synchronized static void install(Context context) {
        if (instance == null) {
            instance = new CrashReporter();
            instance.context = context;
            // The current handler is read before it is replaced; in the other order this instance
            // would be saved as its own predecessor.
            instance.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(instance);
        }
    }

    public synchronized static void uninstall() {
        if (instance != null) {
            Thread.setDefaultUncaughtExceptionHandler(instance.defaultHandler);
            instance.context = null;
            instance = null;
        }
    }

    private CrashReporter() {

    }

    @Override
    public final void uncaughtException(Thread t, Throwable ex) {
        boolean handled = false;
        if (ex != null) {
            // Setting both an action and a package makes the service Intent explicit, which
            // Android requires for service Intents.
            final Intent intent = new Intent("com.obreria.player.MainService");
            intent.setPackage(context.getPackageName());
            context.stopService(intent);
            HashMap<String, String> infos = new HashMap<>();
            try {
                PackageManager pm = context.getPackageManager();
                // If the package lookup throws, the crash is still logged, only without
                // versionName and versionCode.
                PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
                if (pi != null) {
                    String versionName = pi.versionName == null ? "null" : pi.versionName;
                    String versionCode = pi.versionCode + "";
                    infos.put("versionName", versionName);
                    infos.put("versionCode", versionCode);
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("m", "an error occured when collect package info", e);
            }
            // Every declared field of Build is read statically. A field whose read throws, such as
            // one holding null that then fails toString, is logged and skipped without ending the
            // loop.
            Field[] fields = Build.class.getDeclaredFields();
            for (Field field : fields) {
                try {
                    field.setAccessible(true);
                    infos.put(field.getName(), field.get(null).toString());
                    Log.d("m", field.getName() + " : " + field.get(null));
                } catch (Exception e) {
                    Log.e("m", "an error occured when collect crash info", e);
                }
            }
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            StringBuffer sb = new StringBuffer();
            // No newline follows the timestamp, so the first key=value pair shares its line, and
            // HashMap iteration makes the pair order vary.
            sb.append(dateFormat.format(new Date()));
            for (Map.Entry<String, String> entry : infos.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                sb.append(key + "=" + value + "\n");
            }
            StringWriter writer = new StringWriter();
            PrintWriter pw = new PrintWriter(writer);
            ex.printStackTrace(pw);
            Throwable cause = ex.getCause();
            while (cause != null) {
                cause.printStackTrace(pw);
                cause = cause.getCause();
            }
            pw.close();
            String result = writer.toString();
            Log.i("m", "throwable:" + result);
            sb.append(result);
            sb.append("\r\n-------------------------------------------------------------------\r\n");
            // Any failure in this block, including a folder that mkdirs could not create, is
            // logged and swallowed, so the process is still killed.
            try {
                // The name changes only by the hour, so crashes within the same clock hour append
                // to one file, separated by the dashed line; the true flag of FileWriter appends
                // rather than overwrites.
                String fileName = "Crash." + new SimpleDateFormat("yyyyMMddHH", Locale.getDefault()).format(new Date()) + ".log";
                String logPath = FileUtils.resolvePath("/pure_app/log");
                File pathFile = new File(logPath);
                if (!pathFile.exists()) {
                    pathFile.mkdirs();
                }
                String path = FileUtils.joinPath(logPath, fileName);
                BufferedWriter bout = new BufferedWriter(new FileWriter(path, true));
                bout.append(sb.toString());
                bout.flush();
                bout.close();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("m", "an error occured while writing file...", e);
            }
            handled = true;
        }

        // handled is set for every non-null ex, even when the write failed, so the earlier handler
        // is reached only for a null ex. Every other path kills the process, with System.exit as a
        // second stop after killProcess.
        if (!handled && defaultHandler != null) {
            defaultHandler.uncaughtException(t, ex);
        } else {
            Process.killProcess(Process.myPid());
            System.exit(1);
        }
    }
}
