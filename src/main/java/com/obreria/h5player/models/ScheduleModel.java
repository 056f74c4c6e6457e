/*
 * Parses a play schedule JSON into a homepage, id, name, update time and a list of
 * ScheduleResourceModel entries, and validate checks the identifying fields. Unlike
 * AdScheduleModel, parsing catches nothing: any missing or mistyped key throws JSONException to
 * the caller, so no partly filled model is returned. json, type, begin and end are not set by
 * parse.
 */
package com.obreria.h5player.models;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleModel {
    public static final int TYPE_TODAY = 0;
    public static final int TYPE_FULL = 1;
    private List<ScheduleResourceModel> resources = new ArrayList<>();
    private String json;
    private String homepage = "";
    private String id = "";
    private String name = "";
    private int type = 1; //1:全部天 0:今天
    private String updatedTime = ""; //更新时间
    /**
     * Not set by parse; both stay 0 until setBegin and setEnd are called.
     */
    private long begin = 0, end = 0;


    /**
     * Any value other than TYPE_TODAY or TYPE_FULL, e.g. 5, yields "unknown".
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


    public static ScheduleModel parse(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        return parse(jsonObject);
    }

    /**
     * 解析接口数据
     */
    public static ScheduleModel parse(JSONObject jsonObject) throws JSONException {
        ScheduleModel scheduleModel = new ScheduleModel();
        scheduleModel.setHomepage(jsonObject.getString("homepage"));
        // The JSON key is "scheduleId", stored as id.
        scheduleModel.setId(jsonObject.getString("scheduleId"));
        scheduleModel.setName(jsonObject.getString("name"));
        scheduleModel.setUpdatedTime(jsonObject.getString("updatedTime"));
        // Resources are read last. If one element fails to parse, the exception leaves this method
        // and the model built so far is dropped.
        JSONArray resources = jsonObject.getJSONArray("resources");
        List<ScheduleResourceModel> list = processResource(resources);
        scheduleModel.setResources(list);
        return scheduleModel;
    }


    /**
     * Makes one ScheduleResourceModel per array element, kept in array order; an empty array gives
     * an empty list.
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

    public long getBegin() {
        return begin;
    }

    public long getEnd() {
        return end;
    }

    public String getHomepage() {
        return homepage;
    }

    public String getId() {
        return id;
    }

    public String getJson() {
        return json;
    }

    public String getName() {
        return name;
    }

    public List<ScheduleResourceModel> getResources() {
        return resources;
    }

    public void setResources(List<ScheduleResourceModel> resources) {
        this.resources = resources;
    }

    public int getType() {
        return type;
    }

    public String getUpdatedTime() {
        return updatedTime;
    }

    public void setBegin(long begin) {
        this.begin = begin;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public void setHomepage(String homepage) {
        this.homepage = homepage;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdatedTime(String updatedTime) {
        this.updatedTime = updatedTime;
    }

    /**
     * Checks only homepage, id and updatedTime; name is not required. A present but empty value,
     * e.g. "homepage":"", fails here even though parse accepted it.
     */
    public boolean validate() {
        if (TextUtils.isEmpty(homepage))
            return false;
        if (TextUtils.isEmpty(id))
            return false;
        if (TextUtils.isEmpty(updatedTime))
            return false;
        return true;
    }
}
