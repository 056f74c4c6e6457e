/*
 * Script bridge named "content". Its getLocalwebIndex turns a downloaded file path into the path
 * of an index.html inside a folder of the same base name, under the directory FileUtils gives for
 * "/pure_app/local".
 */
package com.obreria.h5player.script;

import android.webkit.JavascriptInterface;

import app.util.FileUtils;

final class Content extends JsBridge {
    @Override
    public String name() {
        return "content";
    }

    @JavascriptInterface
    public int showText(String text) {
        return 1;
    }

    @JavascriptInterface
    public void hideText(int id) {
    }

    @JavascriptInterface
    public void openWindow(int x, int y, int width, int height, String url, int device) {

    }

    @JavascriptInterface
    public void closeWindow() {
    }

    @JavascriptInterface
    public void startAnnouncement(String config) {
    }


    @JavascriptInterface
    public String getLocalwebIndex(String md5) {
        //取路径最后一段文件名，去掉扩展名作为目录名
        String[] downloadName = md5.split("/");
        // Only the text before the first dot is kept: "dl/ab12.tar.gz" gives "ab12" and then
        // <dir>/ab12/index.html. A name with no dot is used whole, and a null argument throws.
        String[] md5Name = downloadName[downloadName.length - 1].split("\\.");
        String path = FileUtils.getDirectory("/pure_app/local") + "/" + md5Name[0] + "/index.html";
        return path;
    }

    @JavascriptInterface
    public void stopAnnouncement() {
    }
}
