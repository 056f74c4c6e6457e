/*
 * Turns a form submission from page script into an InteractionRecord and sends its entry on the
 * "upload_interaction" channel, tagged "FormRecord". The true result only means that the send call
 * returned.
 */
package com.obreria.h5player.script;

import android.webkit.JavascriptInterface;

import app.stats.HourlyInteractionLog;
import app.core.CommandRegistry;
import interaction.InteractionRecord;

public class FormApp extends JsBridge{

    @Override
    public String name() {
        return "formApp";
    }
    @JavascriptInterface
    public boolean submit(String formId, String itemNum, String itemInfo,String resPageId,String resProgramID,String rule) {

        HourlyInteractionLog record = new InteractionRecord(formId,itemNum,itemInfo,resPageId,resProgramID,rule);
        CommandRegistry.getInstance().channel("upload_interaction").send(true, "FormRecord", record.getEntry());

        return true;
    }
}
