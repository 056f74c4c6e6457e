/*
 * Gives page script three outlets: lines written through LogWriter under the tag "script.Debug",
 * long toasts on the application context, and a switch for ADB.
 */
package com.obreria.h5player.script;

import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import app.device.DeviceControl;
import app.player.LogWriter;
import com.obreria.h5player.App;

final class Debug extends JsBridge {
    private static final String TAG="script.Debug";

    @Override
    public String name() {
        return "debug";
    }

    @JavascriptInterface
    public void log(String text) {

        LogWriter.getInstance().log(TAG,text);
    }

    @JavascriptInterface
    public void toast(String text) {
        Log.d(TAG, "toast:"+text);
        // Each toast is also written to logcat first, so the message stays recorded after the
        // toast disappears.
        Toast.makeText(App.getInstance(), text, Toast.LENGTH_LONG).show();
    }

    @JavascriptInterface
    public void remoteDebug(String isTrueString) {

        if (DeviceControl.isAdbSupported()) {
            // Boolean.parseBoolean returns true only for "true" in any letter case, so null or
            // "yes" turns ADB off. Devices without ADB support ignore the call.
            DeviceControl.setAdbEnabled(Boolean.parseBoolean(isTrueString));
        }
    }
}
