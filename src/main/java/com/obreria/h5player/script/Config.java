/*
 * Script bridge named "config" that reads fixed keys from the configuration service and returns
 * the stored values. The port comes from the key "serverPort". isCompanySet reports whether a
 * non-empty companyId exists.
 */
package com.obreria.h5player.script;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.obreria.h5player.sqlite.DatabaseManager;
import com.obreria.h5player.sqlite.service.ConfigService;

final class Config extends JsBridge {
    @Override
    public String name() {
        return "config";
    }

    private String getConfig(String name) {
        return DatabaseManager.instance().getService(ConfigService.class).findByName(name);
    }

    @JavascriptInterface
    public String getName() {
        return getConfig("name");
    }

    @JavascriptInterface
    public String getServer() {
        return getConfig("server");
    }

    @JavascriptInterface
    public String getPort() {
        return getConfig("serverPort");
    }

    @JavascriptInterface
    public String getHttps() {
        return getConfig("https");
    }

    @JavascriptInterface
    public boolean isCompanySet() {
        // TextUtils.isEmpty treats null and "" alike, so a missing key and an empty stored value
        // both give false.
        return !TextUtils.isEmpty(getConfig("companyId"));
    }
}
