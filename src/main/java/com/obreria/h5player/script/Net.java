/*
 * Passes a raw request string from page script to the "js_request" command channel. Nothing is
 * returned to the page.
 */
package com.obreria.h5player.script;

import android.webkit.JavascriptInterface;

import app.core.CommandRegistry;

final class Net extends JsBridge {
    @Override
    public String name() {
        return "net";
    }

    @JavascriptInterface
    public void requestAsyn(String request) {
        CommandRegistry.getInstance().channel("js_request").send(true, request);
    }
}
