/*
 * Keeps, in the order added, every schedule and upgrade handed over for download, stamping each
 * with the time it was added, and renders them as a JSON list for status queries. The shown code
 * never removes an entry, so the list grows for as long as the singleton lives.
 */
package app.events;

import com.obreria.h5player.models.ScheduleModel;
import com.obreria.h5player.models.UpgradeModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The downloads under way: each schedule and upgrade from when its files were handed over.
 */
public final class TaskManager2 {
    private static TaskManager2 instance;
    /**
     * Holds only ScheduleModel and UpgradeModel objects, since the two add methods are its only
     * writers; getResult's cast of every non-schedule relies on this.
     */
    private final List<Object> models = new ArrayList<>();

    public static synchronized TaskManager2 getInstance() {
        if (instance == null) {
            instance = new TaskManager2();
        }
        return instance;
    }

    public synchronized void addSchedule(ScheduleModel model) {
        // Overwrites any begin time the model already had.
        model.setBegin(System.currentTimeMillis());
        models.add(model);
    }

    public synchronized void addUpgrade(UpgradeModel model) {
        model.setBegin(System.currentTimeMillis());
        models.add(model);
    }

    /** The downloads as a JSON array: kind, id, name, begin and, when ended, end. */
    public synchronized String getResult() {
        JSONArray list = new JSONArray();
        try {
            for (Object model : models) {
                JSONObject item = new JSONObject();
                if (model instanceof ScheduleModel) {
                    ScheduleModel schedule = (ScheduleModel) model;
                    item.put("kind", "schedule").put("id", schedule.getId()).put("name", schedule.getName())
                            .put("begin", schedule.getBegin()).put("end", schedule.getEnd());
                } else {
                    UpgradeModel upgrade = (UpgradeModel) model;
                    item.put("kind", "upgrade").put("id", upgrade.getId()).put("name", upgrade.getName())
                            .put("begin", upgrade.getBegin()).put("end", upgrade.getEnd());
                }
                list.put(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list.toString();
    }

    public String getLogs() {
        return getResult();
    }

    public String getList() {
        return getResult();
    }
}
