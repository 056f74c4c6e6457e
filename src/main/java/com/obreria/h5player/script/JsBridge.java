/*
 * Base class for objects exposed to page JavaScript. attach registers the object under "pure_"
 * plus name(), so the bridge named "net" becomes the global pure_net.
 */
package com.obreria.h5player.script;

import android.annotation.SuppressLint;
import android.webkit.WebView;

abstract class JsBridge {
    private static final String PREFIX = "pure_";

    public abstract String name();

    @SuppressLint("JavascriptInterface")
    public void attach(WebView webView) {
        webView.addJavascriptInterface(this, PREFIX + name());
    }
}
