/*
 * Exposes device, network, version and app-control queries to page scripts through
 * JavascriptInterface methods, and reports the fixed bridge name "basic" through name(). Read
 * methods return values from DeviceControl, NetworkInfo2, App or the database, and give an empty
 * string where DeviceControl yields null. Control methods change App's run level or start the
 * player. Each control method wraps its work in try/catch so an exception is not passed back to
 * the calling script.
 */
package com.obreria.h5player.script

import android.content.Context
import android.content.pm.ApplicationInfo
import android.net.ConnectivityManager
import android.os.SystemClock
import android.util.Log
import android.webkit.JavascriptInterface
import com.obreria.h5player.App
import com.obreria.h5player.R
import com.obreria.h5player.sqlite.DatabaseManager
import com.obreria.h5player.sqlite.service.ConfigService
import com.obreria.h5player.sqlite.service.ExtraAttributeService
import app.device.DeviceControl
import app.player.LogWriter
import app.network.NetworkInfo2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class Basic : JsBridge() {

    override fun name(): String  = "basic"

    /**
     * Sends a message to the shared LogWriter under the tag "Basic"; it is called only from
     * supportAnimation's fallback path.
     */
    private fun output(s: String) {
        LogWriter.getInstance().log("Basic", s)
    }

    @JavascriptInterface
    fun getDeviceId(): String {
        return DeviceControl.getDeviceId() ?: ""
    }

    @JavascriptInterface
    fun getFirmwareVersion(): String {
        return NetworkInfo2.firmwareVersion()
    }

    @JavascriptInterface
    fun getDeviceBaseVersion():String{
        return DeviceControl.version ?: ""
    }

    @JavascriptInterface
    fun getVersion(): String {
        return App.getInstance().versionName
    }

    @JavascriptInterface
    fun getTimezone(): Double {
        return NetworkInfo2.timezone()
    }

    @JavascriptInterface
    fun getIp(): String {
        return NetworkInfo2.ip()
    }

    @JavascriptInterface
    fun getNetworkState(): Int {
        val connectivityManager:ConnectivityManager = App.getInstance().applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        // Returns 0 when there is no active network or it is not available, otherwise 1 for Wi-Fi,
        // 2 for mobile and 3 for any other type such as Ethernet.
        return if (networkInfo != null && networkInfo.isAvailable) {
            when(networkInfo.type) {
                ConnectivityManager.TYPE_WIFI -> 1
                ConnectivityManager.TYPE_MOBILE -> 2
                else -> 3
            }

        }else{
            0
        }
    }

    @JavascriptInterface
    fun os(): String {
        return "android"
    }

    @JavascriptInterface
    fun historyBack() {
        try {
            // Passes the current run level back into setRunLevel, so any effect comes from
            // setRunLevel re-applying it; exceptions are dropped without logging.
            App.getInstance().setRunLevel(App.getInstance().runLevel)
        }catch (e: Exception){
        }
    }

    @JavascriptInterface
    fun play() {
        try {
            App.getInstance().player.play()
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun sleep() {
        try {
            // sleep, background, exit and wakeup request run levels 2, 1, 0 and 3, so changing one
            // of these numbers changes which state that script call reaches.
            App.getInstance().setRunLevel(2)
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun exit() {
        try {
            App.getInstance().setRunLevel(0)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun background() {
        try {
            App.getInstance().setRunLevel(1)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun getLocalWebPort(): Int {
        return App.getInstance().state
    }

    @JavascriptInterface
    fun systemLanguage(): String {
        return App.getInstance().getString(R.string.systemLanguage)
    }

    /**
     * The fallback subtracts App.startUptime from SystemClock.uptimeMillis, a clock that stops in
     * deep sleep, so 90000 minus 30000 reports 60000 ms.
     */
    @JavascriptInterface
    fun idleTime(): Long {
        // 设备支持时读取设备空闲时长，否则按应用记录的时间计算
        return if (DeviceControl.isIdleTickSupported) DeviceControl.idleTick else (SystemClock.uptimeMillis() - App.getInstance().startUptime)
    }

    @JavascriptInterface
    fun supportAnimation(): Int {
        return try {
            val extraAttributeService = DatabaseManager.instance().getService(ExtraAttributeService::class.java)
            // toInt throws on a non-numeric value such as "abc", and any database failure throws
            // too, so control moves to the catch and the device's animation mode is returned; a
            // stored "2" returns 2.
            val animation = extraAttributeService.findByName("animation").toInt()
            // 仅保留可调试标志
            val debuggable = App.getInstance().applicationContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE
            // A debuggable build logs the value, and a build whose gradleType string is "dev" logs
            // it again, so both checks can fire.
            if(debuggable != 0){
                Log.i("Basic","extraAttribute animation: $animation")
            }
            if(App.getInstance().applicationContext.resources.getString(R.string.gradleType) == "dev"){
                Log.i("Basic","extraAttribute animation: $animation")
            }
            animation
        } catch (e: Exception) {
            e.printStackTrace()
            val deviceAnimation = DeviceControl.getAnimationMode()
            val debuggable = App.getInstance().applicationContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE
            if(debuggable != 0){
                Log.i("Basic","base animation: $deviceAnimation")
            }
            if(App.getInstance().applicationContext.resources.getString(R.string.gradleType) == "dev"){
                Log.i("Basic","base animation: $deviceAnimation")
            }
            // Only this fallback path also writes to LogWriter.
            output("extraAttribute animation: $deviceAnimation")
            deviceAnimation
        }
    }

    @JavascriptInterface
    fun wakeup(result: String) {
        try {
            // The database write runs later on an IO coroutine while setRunLevel(3) is called at
            // once, so the run level can change before companyId is stored, and the catch covers
            // only starting the job and the run-level call.
            CoroutineScope(Dispatchers.IO).launch {
                val onlyLetterAndDigits = result.replace("[\\u4e00-\\u9fa5]".toRegex(), "")
                Log.e("Basic",onlyLetterAndDigits)
                val configService = DatabaseManager.instance().getService(ConfigService::class.java)
                configService.updateByName("companyId",onlyLetterAndDigits)
            }
            App.getInstance().setRunLevel(3)
        }catch (e: Exception){
            e.printStackTrace()
        }
    }
}
