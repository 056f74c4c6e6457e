/*
 * Parses an area's schedule JSON into an area id, an update time and a list of
 * ScheduleResourceModel entries, and validate checks that the identifying fields arrived. The
 * string overload lets malformed text throw. The object overload catches field errors and returns
 * whatever it filled before the failure. json, type, begin and end are not touched by parse and
 * keep their defaults until their setters run.
 */
package com.obreria.h5player.models;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdScheduleModel {
    public static final int TYPE_TODAY = 0;
    public static final int TYPE_FULL = 1;
    private List<ScheduleResourceModel> resources = new ArrayList<>();
    private String json;
    private int type = 1; //1:全部天 0:今天
    private String updatedTime; //更新时间
    private String areaId;
    private long begin = 0, end = 0;


    /**
     * Any value other than TYPE_TODAY or TYPE_FULL, e.g. 2, yields "unknown".
     */
    public static String getTypeName(int type) {
        String name;
        switch (type) {
            case TYPE_TODAY:
                name = "today";
                break;
            case TYPE_FULL:
                name = "full";
                break;
            default:
                name = "unknown";
        }
        return name;
    }


    public static AdScheduleModel parse(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        return parse(jsonObject);
    }

    public static AdScheduleModel parse(JSONObject jsonObject) {
        AdScheduleModel scheduleModel = new AdScheduleModel();
        try {
            String areaId = jsonObject.getString("areaId");
            String updatedTime = jsonObject.getString("updatedTime");
            // These two are stored before resources is read. A missing or malformed resources
            // array therefore still leaves a model with both set, an empty resource list, and a
            // passing validate.
            scheduleModel.setAreaId(areaId);
            scheduleModel.setUpdatedTime(updatedTime);
            JSONArray resources = jsonObject.getJSONArray("resources");
            List<ScheduleResourceModel> list = processResource(resources);
            scheduleModel.setResources(list);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return scheduleModel;
    }


    /**
     * Makes one ScheduleResourceModel per element in order. A throwing element discards the list,
     * and parse then keeps the empty default.
     */
    private static List<ScheduleResourceModel> processResource(JSONArray array) throws JSONException {
        List<ScheduleResourceModel> sources = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject jobj = array.getJSONObject(i);
            ScheduleResourceModel res = ScheduleResourceModel.parse(jobj);
            sources.add(res);
        }
        return sources;
    }

    public String getAreaId() {
        return areaId;
    }

    public long getBegin() {
        return begin;
    }

    public long getEnd() {
        return end;
    }

    public String getJson() {
        return json;
    }

    public List<ScheduleResourceModel> getResources() {
        return resources;
    }

    public int getType() {
        return type;
    }

    public String getUpdatedTime() {
        return updatedTime;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public void setBegin(long begin) {
        this.begin = begin;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public void setResources(List<ScheduleResourceModel> resources) {
        this.resources = resources;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdatedTime(String updatedTime) {
        this.updatedTime = updatedTime;
    }

    public boolean validate() {
        // isEmpty treats null and "" alike, so a model whose areaId read failed, leaving the null
        // default, is rejected.
        if (TextUtils.isEmpty(areaId))
            return false;
        if (TextUtils.isEmpty(updatedTime))
            return false;
        return true;
    }
}
