/*
 * Resolves variable names sent from page script into strings, drawing on three database lookups
 * (program attributes, global attributes and configuration) and on live device details. get()
 * reads global attributes, or program attributes when the name starts with "extra.", while var()
 * picks the source from a leading symbol or walks a fallback chain. Both methods catch exceptions
 * and turn null into "", so script callers get a string back from every call.
 */
package com.obreria.h5player.script;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import app.device.DeviceControl;
import com.obreria.h5player.App;
import com.obreria.h5player.sqlite.DatabaseManager;
import com.obreria.h5player.sqlite.service.AttributeService;
import com.obreria.h5player.sqlite.service.ConfigService;
import com.obreria.h5player.sqlite.service.ExtraAttributeService;
import app.network.NetworkInfo2;

/**
 * 1: 如果变量是 @ 开头，则会将其识别为：系统变量
 * 2: 如果变量是 # 开头，则会将其识别为：配置
 * 3: 如果变量是 $ 开头，则会将其识别为：变量
 * 4: 如果变量是 % 开头，则会将其识别为：节目变量
 * 5: 如果变量没有标识符号，则会按如下顺序进行识别：
 * <p>
 * 5.1: 从节目变量中寻找是否该变量
 * 5.2: 从全局变量中寻找是否有该变量
 * 5.3: 从系统配置中寻找是否有该配置
 * 5.4: 从系统变量（如设备信息）中寻找是否有该变量
 */
final class Attribute extends JsBridge {

    /**
     * Prefix that get() strips to reach program attributes, so "extra.title" looks up "title" in
     * the program attribute service.
     */
    private static final String EXTRA_PREFIX = "extra.";

    // 全局变量
    private String getAttribute(String name) {
        return DatabaseManager.instance().getService(AttributeService.class).findByName(name);
    }

    // 系统参数
    private String getConfig(String name) {
        return DatabaseManager.instance().getService(ConfigService.class).findByName(name);
    }

    // 节目变量
    private String getExtraAttribute(String name) {
        return DatabaseManager.instance().getService(ExtraAttributeService.class).findByName(name);
    }

    // 系统信息
    private String getSystemVar(String name) {
        // Matching ignores case, so "DeviceId" and "deviceid" both return the device id. An
        // unknown name yields "" rather than null, and the fallback chain in var() depends on
        // that.
        switch (name.toLowerCase()) {
            case "version":
                return App.getInstance().getVersionName();
            case "deviceid":
                return DeviceControl.getDeviceId();
            case "firmwareversion":
                return NetworkInfo2.getFirmwareVersion();
            case "osversion":
                return Build.VERSION.RELEASE;
            case "mac":
                return NetworkInfo2.getMac();
            case "ip":
                return NetworkInfo2.getIp();
            default:
                return "";
        }
    }

    @Override
    public String name() {
        return "attribute";
    }

    @JavascriptInterface
    public String get(String name) {
        String result = "";
        try {
            // A null name throws here and is caught below, so the call returns "".
            if (name.startsWith(EXTRA_PREFIX)) {
                String varName = name.substring(EXTRA_PREFIX.length());
                result = getExtraAttribute(varName);
            } else {
                result = getAttribute(name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A service may return null for a name it does not hold, and the script receives "" in
        // that case.
        return result == null ? "" : result;
    }

    @JavascriptInterface
    public String var(String varName) {
        String result = "";
        try {
            // The symbol is tested before trimming, and only the rest is trimmed. So "@ mac"
            // resolves to "mac", but " @mac" falls to the unprefixed chain as "@mac" and ends as
            // "".
            if (varName.startsWith("@")) {
                result = getSystemVar(varName.substring(1).trim());
            } else if (varName.startsWith("#")) {
                result = getConfig(varName.substring(1).trim());
            } else if (varName.startsWith("$")) {
                result = getAttribute(varName.substring(1).trim());
            } else if (varName.startsWith("%")) {
                result = getExtraAttribute(varName.substring(1).trim());
            } else {
                // The two database fallbacks run only on null, so an empty string found earlier
                // skips them. The final system lookup runs on null or empty. Example: "mac" is
                // stored nowhere, the three lookups give null, and the result is
                // NetworkInfo2.getMac().
                varName = varName.trim();
                result = getExtraAttribute(varName);
                if (result == null) {
                    result = getAttribute(varName);
                }
                if (result == null) {
                    result = getConfig(varName);
                }
                if (TextUtils.isEmpty(result)) {
                    result = getSystemVar(varName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result == null ? "" : result;
    }
}
