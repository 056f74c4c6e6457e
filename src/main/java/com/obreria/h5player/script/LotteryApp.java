package com.obreria.h5player.script;

import android.webkit.JavascriptInterface;

import app.stats.HourlyInteractionLog;
import app.core.CommandRegistry;
import interaction.LotteryInteractionRecord;

public class LotteryApp extends JsBridge{

    @Override
    public String name() {
        return "lotteryApp";
    }
    /**
     * @param lotteryId 抽奖活动Id
     * @param lotteryName 活动名称
     * @param itemName 奖品名称
     * @param resId 终端资源id
     * @param resName 终端资源名称
     * @param resPageId 终端节目页id
     * @param resProgramId 终端节目id
     */
    @JavascriptInterface
    public boolean record(String lotteryId, String lotteryName, String itemName, String resId, String resName, String resPageId, String resProgramId) {

        HourlyInteractionLog record = new LotteryInteractionRecord(lotteryId, lotteryName, itemName, resId, resName, resPageId,resProgramId);
        CommandRegistry.getInstance().channel("upload_interaction").send(true, "LotteryRecord", record.getEntry());

        return true;
    }
}
