/*
 * Turns click and playback events from page script into ActionLog or PlayLog objects and hands
 * each one to the shared ReporterHub. Arguments pass straight through in the order they arrive,
 * and nothing is returned to the script.
 */
package com.obreria.h5player.script;

import android.webkit.JavascriptInterface;

import report.ReporterHub;
import records.ActionLog;
import records.PlayLog;

final class Stats extends JsBridge {
    @Override
    public String name() {
        return "stats";
    }

    @JavascriptInterface
    public void record(String programId, String pageId, String elementId, int type) {
    }

    @JavascriptInterface
    public void recordClickLog(String programId, String programName, String pageId, String pageName,
                               String btnId, String btnName, String clickTime) {
        // The seven arguments keep their order in the ActionLog constructor, and clickTime stays
        // the string the script sent.
        ActionLog clickLog = new ActionLog(programId, programName, pageId,
                pageName, btnId, btnName, clickTime);
        ReporterHub.getInstance().report(clickLog);
    }

    @JavascriptInterface
    public void recordProgramPlayLog(String programId, String programName, String pageId,
                                     String pageName, int len, String beginTime) {
        // len arrives as an int from script and beginTime stays a string, matching the
        // six-argument PlayLog constructor.
        PlayLog prog = new PlayLog(programId, programName, pageId, pageName, len, beginTime);
        ReporterHub.getInstance().report(prog);
    }

    @JavascriptInterface
    public void recordResourcePlayLog(String fileId, String fileName, String url, int type, int len,
                                      String beginTime, String programId, String programName,
                                      String pageId, String pageName, String elementId, String elementName) {
        // Takes the same twelve arguments, in the same order, as recordResourceActionLog below;
        // the two methods differ only in whether a PlayLog or an ActionLog is built.
        PlayLog prog = new PlayLog(fileId, fileName, url, type, len, beginTime, programId,
                programName, pageId, pageName, elementId, elementName);
        ReporterHub.getInstance().report(prog);
    }

    @JavascriptInterface
    public void recordResourceActionLog(String fileId, String fileName, String url, int type, int len,
                                        String beginTime, String programId, String programName,
                                        String pageId, String pageName, String elementId, String elementName) {
        ActionLog prog = new ActionLog(fileId, fileName, url, type, len, beginTime, programId,
                programName, pageId, pageName, elementId, elementName);
        ReporterHub.getInstance().report(prog);
    }
}
