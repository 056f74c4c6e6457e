package interaction;

import org.json.JSONObject;

import app.stats.HourlyInteractionLog;

/**
 * A form entry (FormRecord) or a vote (VoteRecord) from an H5 page, as one JSON object.
 */
public class InteractionRecord extends HourlyInteractionLog {
    private final String logName;

    /** A form entry. */
    public InteractionRecord(String formId, String itemNum, String itemInfo, String resPageId,
                             String resProgramId, String rule) {
        logName = "FormRecord";
        entry = new JSONObject(mapOf("formId", formId, "itemNum", itemNum, "itemInfo", itemInfo,
                "resPageId", resPageId, "resProgramId", resProgramId, "rule", rule)).toString();
    }

    /** A vote. */
    public InteractionRecord(String formId, String itemName, String itemNum, String tickets, String itemInfo,
                             String resPageId, String resProgramId) {
        logName = "VoteRecord";
        entry = new JSONObject(mapOf("formId", formId, "itemName", itemName, "itemNum", itemNum,
                "tickets", tickets, "itemInfo", itemInfo, "resPageId", resPageId, "resProgramId", resProgramId)).toString();
    }

    /** An entry kept from an earlier upload: kind 0 a form entry, 1 a vote. */
    public InteractionRecord(String entry, int kind) {
        logName = kind == 0 ? "FormRecord" : "VoteRecord";
        this.entry = entry;
    }

    static java.util.Map<String, String> mapOf(String... keysAndValues) {
        java.util.LinkedHashMap<String, String> map = new java.util.LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1] == null ? "" : keysAndValues[i + 1]);
        }
        return map;
    }

    @Override
    public String getLogName() {
        return logName;
    }
}
