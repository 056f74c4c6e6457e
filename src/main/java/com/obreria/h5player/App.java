/*
 * Holds process-wide player state as a singleton Application: the current PlayerControl, the run
 * level, the socket address, the open dialog, and small values that other components read through
 * getInstance(). setRunLevel is the central switch. It records the level, tells DeviceControl,
 * starts or stops MainService, launches MainActivity when no player is registered, and then
 * forwards the level to the player. onCreate publishes the instance before the base class runs its
 * one-time injection, and it sets up Umeng analytics only in non-debuggable builds. getInstance()
 * returns null before onCreate and after onTerminate.
 */
package com.obreria.h5player;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import androidx.multidex.MultiDex;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.net.InetSocketAddress;

import app.device.DeviceControl;
import task.ActionTask;

public class App extends BaseApplication {

    /**
     * Set in onCreate and cleared in onTerminate. It is static so receivers, providers and binder
     * stubs can reach the app without a Context.
     */
    private static App instance;

    /**
     * Registered by the UI through setPlayer. Null means no player UI exists, and both setRunLevel
     * and MainProvider's "is.ui.active" use that as the visibility test.
     */
    private PlayerControl player;

    private InetSocketAddress socketAddress;
    /**
     * Volatile because it can be read and reset from different threads. It is captured when the
     * object is constructed and moved forward only by resetStartUptime.
     */
    private volatile long startUptime = SystemClock.uptimeMillis();

    private Dialog dialog;
    /**
     * Notified on every address change made through setSocketAddress.
     */
    private ActionTask sessionHolder = new ActionTask(0);

    private boolean ready = false;
    private int state = 0;
    private String text = "";
    private String key = "";
    /**
     * Volatile so that a level written from a receiver or a provider call is visible to other
     * threads. The values are 3 running, 2 sleeping, 1 background and 0 exit.
     */
    private volatile int runLevel = 0;

    public static App getInstance() {
        return instance;
    }

    /**
     * Maps a run level to the word used in MainProvider replies. Any value outside 0..3 gives
     * "unknown".
     */
    public static String getLevelName(int level) {
        switch (level) {
            case 3:
                return "running";
            case 2:
                return "sleeping";
            case 1:
                return "background";
            case 0:
                return "exit";
        }
        return "unknown";
    }

    /**
     * MultiDex.install must run here, before any class from a secondary dex is loaded, and that
     * includes code run in onCreate.
     */
    @Override
    protected final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
    }

    public final Dialog getDialog() {
        return dialog;
    }

    public final int getState() {
        return state;
    }

    public final String getText() {
        return text;
    }

    public final int getRunLevel() {
        return runLevel;
    }

    public final InetSocketAddress getSocketAddress() {
        return socketAddress;
    }

    public final long getStartUptime() {
        return startUptime;
    }

    public final String getKey() {
        return key;
    }

    public final PlayerControl getPlayer() {
        return player;
    }

    public final boolean isReady() {
        return ready;
    }

    /**
     * Compares against the volatile field, so another thread can change the level right after this
     * returns.
     */
    public final boolean isRunLevel(int level) {
        return runLevel == level;
    }

    public final void setReady(boolean ready) {
        this.ready = ready;
    }

    public final void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    public final void setState(int state) {
        this.state = state;
    }

    @Override
    public final void onCreate() {
        // The instance is set before super.onCreate so the injection in BaseApplication.onCreate,
        // and anything it triggers, can already call getInstance().
        instance = this;
        super.onCreate();

        CrashReporter.install(getApplicationContext());

        // 当前应用是否是调试模式
        boolean release = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
        // FLAG_DEBUGGABLE is clear in release builds, so analytics is configured only there.
        if (release) {
            // Any exception from the analytics SDK is printed and swallowed, so a setup failure
            // does not stop the application from starting.
            try {
                // log开关
                UMConfigure.setLogEnabled(false);
                // 初始化
                UMConfigure.init(this, "YOUR_UMENG_APPKEY", "Umeng",
                        UMConfigure.DEVICE_TYPE_PHONE, "");
                // 非自动捕获
                MobclickAgent.setCatchUncaughtExceptions(false);
                UMConfigure.setProcessEvent(true);
                // 默认为页面自动采集模式，无需调用MobclickAgent.onResume()和MobclickAgent.onPause()这两个接口
                MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onTerminate() {
        // Cleared first so callers stop receiving this instance while shutdown runs.
        instance = null;

        CrashReporter.uninstall();

        super.onTerminate();
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final void setRunLevel(int level) {
        // Stored before any side effect, so code reached from the service start, the activity
        // launch or the player call below sees the new level through getRunLevel.
        runLevel = level;

        DeviceControl.setRunLevel(level);

        // The same intent starts the service with the level extra for levels above 0 and stops it
        // for level 0. Starting a service that is already running delivers the new level to its
        // onStartCommand again.
        Intent it = new Intent(this, MainService.class);
        if (level > 0) {
            it.putExtra("level", level);
            startService(it);
        } else {
            stopService(it);
        }

        // With no registered player, any level above 0 brings up MainActivity. NEW_TASK is needed
        // because this is not an activity context. The player is still null at this point, so the
        // switch below does nothing on this call; setRunLevel(3) with no UI only launches the
        // activity.
        if (level > 0 && player == null) {
            it = new Intent(this, MainActivity.class);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(it);
        }

        // Each known level maps to one player action: 3 play, 2 blank, 1 init, 0 close. Other
        // values only update the field, DeviceControl and the service.
        switch (level) {
            case 3:
                if (player != null) {
                    player.play();
                }
                break;
            case 2:
                if (player != null) {
                    // 熄屏
                    player.blank();
                }
                break;
            case 1:
                if (player != null) {
                    player.init();
                }
                break;
            case 0:
                if (player != null) {
                    player.close();
                }
                break;
        }
    }

    public final void setSocketAddress(InetSocketAddress socketAddress) {
        this.socketAddress = socketAddress;
        // Tells the session holder whether an address is now known; passing null clears it.
        if (socketAddress == null) {
            sessionHolder.onAddressCleared();
        } else {
            sessionHolder.onAddressSet();
        }
    }

    public final void resetStartUptime() {
        startUptime = SystemClock.uptimeMillis();
    }

    public final void setKey(String key) {
        this.key = key;
    }

    public final void setPlayer(PlayerControl player) {
        this.player = player;
    }

    public final String getVersionName() {
        // Starts empty, so an exception before versionName is read returns "".
        String version = "";
        try {
            PackageManager pm = getPackageManager();
            PackageInfo p = pm.getPackageInfo(getPackageName(), 0);
            version = p.versionName;
            // Reads the build type from resources. Any type other than "release" is prefixed, so
            // type "dev" with versionName "2.1" gives "dev.2.1".
            String type = getApplicationContext().getString(StringResources.gradleType);
            if (!type.equals("release")) {
                version = type + "." + version;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }
}
