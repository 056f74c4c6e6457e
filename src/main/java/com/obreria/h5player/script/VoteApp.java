/*
 * Passes a vote from page script to the "upload_interaction" channel, tagged "VoteRecord". The
 * record is built with the seven-argument InteractionRecord constructor, which takes tickets and
 * an item name that the form path does not. The true result only means that the send call
 * returned.
 */
package com.obreria.h5player.script;

import android.webkit.JavascriptInterface;

import app.stats.HourlyInteractionLog;
import app.core.CommandRegistry;
import interaction.InteractionRecord;

public class VoteApp extends JsBridge{

    @Override
    public String name() {
        return "voteApp";
    }
    @JavascriptInterface
    public boolean vote(String formId, String itemName, String itemNum, String tickets,String itemInfo,
                        String resPageId, String resProgramID) {

        HourlyInteractionLog record = new InteractionRecord(formId,itemName,itemNum,tickets,itemInfo,resPageId,resProgramID);
        CommandRegistry.getInstance().channel("upload_interaction").send(true, "VoteRecord", record.getEntry());
        return true;
    }
}
