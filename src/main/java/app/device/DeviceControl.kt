/*
 * Wraps a device-side content provider and broadcast receiver so the app can query and drive
 * device functions. Queries go through ContentResolver.call on one provider URI, naming an
 * operation and reading the answer from the returned Bundle's "result" key. Commands that need no
 * answer are sent as broadcasts carrying an "action" extra and sometimes an "arg". Support flags,
 * version, device id and storage path are memoized in private fields for the life of the process,
 * so later device-side changes are not seen. Provider queries catch their failures and fall back
 * to a fixed default or a local value instead of throwing.
 */
package app.device

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.StatFs
import android.os.storage.StorageManager
import android.text.TextUtils
import com.obreria.h5player.App
import app.player.AppConfig
import java.lang.reflect.Array
import java.lang.reflect.InvocationTargetException

object DeviceControl {

    /**
     * Each support flag is tri-state: null means not yet queried, and once set it is returned as
     * is without asking the provider again.
     */
    private var supportScreenshot: Boolean? = null
    private var supportReboot: Boolean? = null
    private var supportShutdown: Boolean? = null
    private var supportSleep: Boolean? = null
    private var supportIdleTick: Boolean? = null
    private var supportUpdateRom: Boolean? = null
    private var supportSilentInstall: Boolean? = null
    private var supportSetTimeZone: Boolean? = null
    /**
     * Cached string values are re-fetched only while null or empty, as checked with
     * TextUtils.isEmpty.
     */
    private var cachedDeviceId: String? = null
    private var cachedVersion: String? = null
    /**
     * Filled only by getStoragePath; hasEnoughSpace reads it directly, so it stays null until
     * getStoragePath has run.
     */
    private var cachedStoragePath: String? = null
    /**
     * Every provider query targets this authority; the method string passed to call selects the
     * operation.
     */
    private val providerUri: Uri = Uri.parse("content://com.obreria.devicebase.Provider")

    /**
     * Returns 0xffff when there is no device base or its build is older than 20180530.
     */
    @JvmStatic
    fun getAnimationMode(): Int {
        // A failed version query caches the sentinel "no.device.base", which is checked here to
        // report the no-device-base mode.
        val version = this.version
        if (version == "no.device.base") {
            return 0xffff
        }
        // The last dot-separated segment is treated as the build revision, e.g. "1.2.20180601"
        // gives 20180601; dropLastWhile discards trailing empty pieces left by a trailing dot.
        val versionArray = version!!.split("\\.".toRegex()).dropLastWhile {
            it.isEmpty()
        }.toTypedArray()
        var revision = 0
        try {
            revision = Integer.parseInt(versionArray[versionArray.size - 1])
        } catch (e: Exception) {
            e.printStackTrace()
            // A non-numeric last segment is treated as a build older than the cutoff, so a
            // successful query below still ends in 0xffff.
            revision = 20180101
        }

        var mode = 0
        try {
            // The revision check sits after this call, so if the call throws the result is 0 even
            // for an old build, not 0xffff.
            val result = context.contentResolver.call(providerUri, "support.animation", null, null)!!
            mode = result.getInt("result", 0)
            // Overrides the provider's answer for builds before the cutoff: revision 20180401
            // yields 0xffff, while 20180601 keeps whatever the provider returned (0 if the key is
            // absent).
            if (revision < 20180530) {
                mode = 0xffff
            }
        } catch (e: Exception) {
            e.printStackTrace()
            mode = 0
        }
        return mode
    }

    /**
     * Asks the provider once and caches the answer; a failed call is cached as false and is not
     * retried.
     */
    @get:JvmStatic
    val isRomUpdateSupported: Boolean
        get() = if (supportUpdateRom == null) {
            try {
                val result = context.contentResolver.call(providerUri, "support.update.rom", null, null)!!
                supportUpdateRom = result.getBoolean("result")
                if (supportUpdateRom == null) {
                    supportUpdateRom = false
                }
            } catch (e: Exception) {
                supportUpdateRom = false
            }
            supportUpdateRom!!
        } else {
            supportUpdateRom!!
        }

    @JvmStatic
    fun sendUpdateRom(fileName: String?) {
        // Fire-and-forget: no result comes back and isRomUpdateSupported is not consulted here, so
        // callers check support first if they need to.
        val intent = Intent("obreria.intent.action.BROADCAST")
        intent.putExtra("action", "update.rom")
        intent.putExtra("arg", fileName)
        context.sendBroadcast(intent)
    }

    @get:JvmStatic
    val version: String?
        get() {
            // A null or empty string from the provider leaves the cache empty, so the next access
            // queries again; a failure caches the sentinel permanently.
            if (TextUtils.isEmpty(cachedVersion)) {
                try {
                    val result = context.contentResolver.call(providerUri, "version", null, null)!!
                    cachedVersion = result.getString("result")
                } catch (e: Exception) {
                    cachedVersion = "no.device.base"
                }

            }

            return cachedVersion
        }

    /**
     * 唤醒
     */
    @JvmStatic
    fun wakeUp() {
        val intent = Intent("obreria.intent.action.BROADCAST")
        intent.putExtra("action", "wakeup")
        context.sendBroadcast(intent)
    }

    @get:JvmStatic
    val isAlarmClockSupported: Boolean
        get() {
            var result = false
            // Not cached, so each access makes a provider call; any failure yields false.
            return try {
                val bundle = context.contentResolver.call(providerUri, "support.alarm.clock", null, null)!!
                bundle.getBoolean("result")
            } catch (e: Exception) {
                result
            }

        }

    @JvmStatic
    fun setAlarmClock(timeMillis: Long, action: Long): Boolean {
        return try {
            // Both values travel as one string joined by a pipe, e.g. 5000 and 1 become "5000|1".
            val param = String.format("%d|%d", timeMillis, action)
            val result = context.contentResolver
                .call(providerUri, "alarm.clock", param, null)!!

            // False when the provider omits the key or the call fails.
            result.getBoolean("result", false)
        } catch (e: Exception) {
            false
        }

    }

    @JvmStatic
    fun setBoot(enable: Boolean) {
        // Sent as "true" or "false"; the provider's answer is ignored and failures are only
        // printed.
        val param = enable.toString()
        try {
            context.contentResolver.call(providerUri, "boot", param, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    @JvmStatic
    fun setAdbEnabled(enabled: Boolean) {
        val param = enabled.toString()
        try {
            val result = context.contentResolver
                .call(providerUri, "adb", param, null)!!
            // The integer result is read but not used, so callers get no feedback on whether ADB
            // changed.
            result.getInt("result")
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Queried on every access, not cached; failure reports false.
     */
    @get:JvmStatic
    val isAdbSupported: Boolean
        get() = try {
            val result = context.contentResolver
                .call(providerUri, "support.adb", null, null)!!
            result.getBoolean("result", false)
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }

    @JvmStatic
    fun hasEnoughSpace(): Boolean {
        var result = false
        try {
            // The provider's answer takes priority; local disk statistics are used only if this
            // call throws.
            val bundle = context.contentResolver
                .call(providerUri, "enough.space", null, null)!!
            result = bundle.getBoolean("result", false)
        } catch (e: Exception) {
            try {
                val stat = StatFs(cachedStoragePath!!)
                // Used fraction under 0.6 counts as enough: 1000 blocks with 500 free gives 0.5,
                // true; with 300 free gives 0.7, false.
                result = (stat.blockCountLong - stat.availableBlocksLong).toDouble() / stat.blockCountLong < 0.6
            } catch (statError: Exception) {
                // Any local failure, including a storage path not yet resolved by getStoragePath,
                // is treated as having enough space.
                result = true
            }

        }

        return result
    }

    /**
     * Resolved from the application singleton on each access rather than held, so every call uses
     * the current base context.
     */
    private val context: Context
        get() = App.getInstance().baseContext

    @JvmStatic
    fun getDeviceId(): String? {
        // An empty or null id triggers a provider lookup; a non-empty result is kept for the rest
        // of the process.
        if (TextUtils.isEmpty(cachedDeviceId)) {
            try {
                val bundle = context.contentResolver
                    .call(providerUri, "get.device.id", null, null)!!
                cachedDeviceId = bundle.getString("result")
            } catch (e: Exception) {
                // Falls back to the app's locally generated id when the provider is unreachable.
                cachedDeviceId = AppConfig.localDeviceId()
            }

        }
        return cachedDeviceId
    }

    /**
     * 存储路径
     */
    @JvmStatic
    fun getStoragePath(): String? {
        if (TextUtils.isEmpty(cachedStoragePath)) {

            // From API 23 the path comes from the app-specific external files directories; older
            // versions enumerate storage volumes by reflection.
            if (Build.VERSION.SDK_INT >= 23) {
                val dirs = context.getExternalFilesDirs("")
                for (file in dirs) {
                    val path = file.absolutePath
                    // Each iteration overwrites the cache, so it ends holding the last directory
                    // returned by getExternalFilesDirs.
                    cachedStoragePath = if (path.contains("emulated")) {
                        file.absolutePath
                    } else {
                        file.absolutePath
                    }
                }
            } else {
                // Prefers the first removable volume; if none is found the cache stays null and
                // the next call repeats the lookup.
                val path = findStorageVolumePath(context, true)
                findStorageVolumePath(context, false)
                cachedStoragePath = path
            }
        }
        return cachedStoragePath
    }

    /**
     * 查找存储路径
     */
    private fun findStorageVolumePath(context: Context, removable: Boolean): String? {
        // Uses reflection on StorageVolume through getVolumeList, getPath and isRemovable to walk
        // the mounted volumes.
        var mStorageManager = context
            .getSystemService(Context.STORAGE_SERVICE) as StorageManager
        var storageVolumeClazz: Class<*>? = null
        try {
            storageVolumeClazz = Class.forName("android.os.storage.StorageVolume")
            val getVolumeList = mStorageManager.javaClass.getMethod("getVolumeList")
            val getPath = storageVolumeClazz.getMethod("getPath")
            val isRemovable = storageVolumeClazz.getMethod("isRemovable")
            val result = getVolumeList.invoke(mStorageManager)
            // Array reflection is needed because getVolumeList's return type is only known at
            // runtime.
            for (i in 0..Array.getLength(result) - 1) {
                val storageVolumeElement = Array.get(result, i)
                val path = getPath.invoke(storageVolumeElement) as String
                val isRemovableResult = isRemovable.invoke(storageVolumeElement) as Boolean

                // Returns the first volume whose removable flag matches the request, in the order
                // getVolumeList lists them.
                if (removable == isRemovableResult) {
                    return path
                }
            }
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }

        // Reached when no volume matches or one of the four caught reflection errors occurs; other
        // exception types propagate to the caller.
        return null
    }

    @get:JvmStatic
    val idleTick: Long
        get() {
            var idleTick: Long
            return try {
                val bundle = context.contentResolver
                    .call(providerUri, "idle.tick", null, null)!!
                // -1 stands for unknown, both when the provider omits the value and when the call
                // fails.
                idleTick = bundle.getLong("result", -1)
                idleTick
            } catch (e: Exception) {
                -1
            }

        }

    /**
     * Same cache-once pattern as the other support flags: the first answer, or false on failure,
     * is kept for the process.
     */
    @get:JvmStatic
    val isIdleTickSupported: Boolean
        get() = if (supportIdleTick == null) {
            try {
                val bundle = context.contentResolver.call(providerUri, "support.idle.tick", null, null)!!
                supportIdleTick = bundle.getBoolean("result")
                if (supportIdleTick == null) {
                    supportIdleTick = false
                }
            } catch (e: Exception) {
                supportIdleTick = false
            }
            supportIdleTick!!
        } else {
            supportIdleTick!!
        }

    @get:JvmStatic
    val isRebootSupported: Boolean
        get() = if (supportReboot == null) {
            try {
                val bundle = context.contentResolver.call(providerUri, "support.reboot", null, null)!!
                supportReboot = bundle.getBoolean("result")
                if (supportReboot == null) {
                    supportReboot = false
                }
            } catch (e: Exception) {
                supportReboot = false
            }
            supportReboot!!
        } else {
            supportReboot!!
        }

    /**
     * 重启设备
     */
    @JvmStatic
    fun reboot() {
        // No confirmation is returned; the receiver side decides whether to act on the action.
        val intent = Intent("obreria.intent.action.BROADCAST")
        intent.putExtra("action", "reboot")
        context.sendBroadcast(intent)
    }

    /**
     * 运行等级
     */
    @JvmStatic
    fun setRunLevel(level: Int) {
        val intent = Intent("obreria.intent.action.BROADCAST")
        intent.putExtra("action", "run.level")
        // Sent as an Int extra, unlike the string args of the other broadcasts.
        intent.putExtra("arg", level)
        context.sendBroadcast(intent)
    }

    /**
     * 全屏截图
     */
    @JvmStatic
    fun takeScreenshot(): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            val result = context.contentResolver.call(providerUri, "screenshot", null, null)!!
            // Null when the provider returns no bitmap under "result" or the call fails.
            bitmap = result.getParcelable("result")
            return bitmap
        } catch (e: Exception) {
            return bitmap
        }

    }

    @get:JvmStatic
    val isScreenshotSupported: Boolean
        get() = if (supportScreenshot == null) {
            try {
                val result = context.contentResolver.call(providerUri, "support.screenshot", null, null)!!
                supportScreenshot = result.getBoolean("result")
                if (supportScreenshot == null) {
                    supportScreenshot = false
                }
            } catch (e: Exception) {
                supportScreenshot = false
            }
            supportScreenshot!!
        } else {
            supportScreenshot!!
        }

    @JvmStatic
    fun setTime(newTime: Long) {
        try {
            // The time is sent as its decimal string; the boolean answer is discarded and failures
            // are silently ignored.
            val result = context.contentResolver
                .call(providerUri, "set.time", newTime.toString() + "", null)!!
            result.getBoolean("result", false)
        } catch (e: Exception) {
        }

    }

    @JvmStatic
    fun setTimeZone(timeZone: Double) {
        try {
            // Offset formatted with two decimals in the default locale, e.g. 5.5 becomes "5.50";
            // the result is discarded.
            val result = context.contentResolver
                .call(providerUri, "set.time.zone", String.format("%.2f", timeZone), null)!!
            result.getBoolean("result", false)
        } catch (e: Exception) {
        }

    }

    /**
     * 关闭设备
     */
    @JvmStatic
    fun shutdown() {
        val intent = Intent("obreria.intent.action.BROADCAST")
        intent.putExtra("action", "shutdown")
        context.sendBroadcast(intent)
    }

    /**
     * Cached once per process; a failed query is remembered as false.
     */
    @get:JvmStatic
    val isShutdownSupported: Boolean
        get() = if (supportShutdown == null) {
            try {
                val bundle = context.contentResolver.call(providerUri, "support.shutdown", null, null)!!
                supportShutdown = bundle.getBoolean("result")
                if (supportShutdown == null) {
                    supportShutdown = false
                }
            } catch (e: Exception) {
                supportShutdown = false
            }
            supportShutdown!!
        } else {
            supportShutdown!!
        }

    @get:JvmStatic
    val isSilentInstallSupported: Boolean
        get() = if (supportSilentInstall == null) {
            try {
                val bundle = context.contentResolver.call(providerUri, "support.silent.install", null, null)!!
                supportSilentInstall = bundle.getBoolean("result")
                if (supportSilentInstall == null) {
                    supportSilentInstall = false
                }
            } catch (e: Exception) {
                supportSilentInstall = false
            }
            supportSilentInstall!!
        } else {
            supportSilentInstall!!
        }

    @JvmStatic
    fun silentInstall(fileName: String?) {
        // The file name goes in the "arg" extra and may be null; no install result is reported
        // back.
        val intent = Intent("obreria.intent.action.BROADCAST")
        intent.putExtra("action", "silent.install")
        intent.putExtra("arg", fileName)
        context.sendBroadcast(intent)
    }

    @JvmStatic
    fun sleep() {
        val intent = Intent("obreria.intent.action.BROADCAST")
        intent.putExtra("action", "sleep")
        context.sendBroadcast(intent)
    }

    /**
     * Cached once per process; unlike the other support flags, a failed query is recorded as true.
     */
    @get:JvmStatic
    val isSleepSupported: Boolean
        get() = if (supportSleep == null) {
            try {
                val result = context.contentResolver.call(providerUri, "support.sleep", null, null)!!
                supportSleep = result.getBoolean("result")
                if (supportSleep == null) {
                    supportSleep = false
                }
            } catch (e: Exception) {
                supportSleep = true
            }
            supportSleep!!
        } else {
            supportSleep!!
        }

    /**
     * Cached once per process like the other flags; a failed query is stored as false.
     */
    @get:JvmStatic
    val isSetTimeZoneSupported: Boolean
        get() = if (supportSetTimeZone == null) {
            try {
                val bundle = context.contentResolver.call(providerUri, "support.set.time.zone", null, null)!!
                supportSetTimeZone = bundle.getBoolean("result")
                if (supportSetTimeZone == null) {
                    supportSetTimeZone = false
                }
            } catch (e: Exception) {
                supportSetTimeZone = false
            }
            supportSetTimeZone!!
        } else {
            supportSetTimeZone!!
        }
}
