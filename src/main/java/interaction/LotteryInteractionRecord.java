package interaction;

import org.json.JSONObject;

import app.stats.HourlyInteractionLog;

/**
 * A lottery draw (LotteryRecord) from an H5 page, as one JSON object.
 */
public class LotteryInteractionRecord extends HourlyInteractionLog {

    public LotteryInteractionRecord(String lotteryId, String lotteryName, String itemName, String resId,
                                    String resName, String resPageId, String resProgramId) {
        entry = new JSONObject(InteractionRecord.mapOf("lotteryId", lotteryId, "lotteryName", lotteryName,
                "itemName", itemName, "resId", resId, "resName", resName, "resPageId", resPageId,
                "resProgramId", resProgramId)).toString();
    }

    /** An entry kept from an earlier upload. */
    public LotteryInteractionRecord(String entry) {
        this.entry = entry;
    }

    @Override
    public String getLogName() {
        return "LotteryRecord";
    }
}
