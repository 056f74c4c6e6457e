/*
 * Registers ten script bridges on one web view, each as a fresh instance exposed under "pure_"
 * plus its own name. Calling attachAll again on the same view replaces those objects with new
 * ones.
 */
package com.obreria.h5player.script;

import com.obreria.h5player.xwalk.CusWebView;

public final class ScriptRegistry {

    public static void attachAll(CusWebView webView) {
        new Attribute().attach(webView);
        new Basic().attach(webView);
        new Config().attach(webView);
        new Content().attach(webView);
        new Debug().attach(webView);
        new Stats().attach(webView);
        new Net().attach(webView);
        new FormApp().attach(webView);
        new LotteryApp().attach(webView);
        new VoteApp().attach(webView);
    }
}
