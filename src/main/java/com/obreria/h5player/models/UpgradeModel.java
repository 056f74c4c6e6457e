/*
 * Carries one app or ROM upgrade package read from JSON, plus transfer figures that the downloader
 * updates through setters. Only parse can create instances, because the constructor is private.
 */
package com.obreria.h5player.models;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeModel {
    /**
     * ROM and APP are numeric codes, while TYPE_APP and TYPE_ROM are words; parse stores whatever
     * type string the caller passes.
     */
    public static final String ROM = "0";
    public static final String APP = "1";
    public static final String TYPE_APP = "app";
    public static final String TYPE_ROM = "rom";

    // 升级包信息
    private String id = "";
    private String name = "";
    private String hash = "";
    private long length = 0;
    private String url = "";

    // 升级配置
    private String type = "";

    /**
     * progress, speed, now, begin and end start at zero and change only through their setters;
     * parse does not touch them.
     */
    private float progress = 0.0f;
    private long speed = 0;
    private long now = 0;
    private long begin = 0;
    private long end = 0;

    private UpgradeModel() {

    }

    /**
     * A missing id, name, hash, length or url throws JSONException and no model is returned. type
     * comes from the argument, not from the JSON.
     */
    public static UpgradeModel parse(JSONObject upgradeJSONObj, String type) throws JSONException {
        UpgradeModel upgradeModel = new UpgradeModel();
        upgradeModel.id = upgradeJSONObj.getString("id");
        upgradeModel.name = upgradeJSONObj.getString("name");
        upgradeModel.hash = upgradeJSONObj.getString("hash");
        upgradeModel.length = upgradeJSONObj.getLong("length");
        upgradeModel.url = upgradeJSONObj.getString("url");
        upgradeModel.type = type;

        return upgradeModel;
    }

    public long getBegin() {
        return begin;
    }
    public long getEnd() {
        return end;
    }
    public String getHash() {
        return hash;
    }
    public String getId() {
        return id;
    }
    public long getLength() {
        return length;
    }
    public String getName() {
        return name;
    }
    public long getNow() {
        return now;
    }
    public float getProgress() {
        return progress;
    }
    public long getSpeed() {
        return speed;
    }
    public String getType() {
        return type;
    }
    public String getUrl() {
        return url;
    }

    public void setBegin(long begin) {
        this.begin = begin;
    }
    public void setEnd(long end) {
        this.end = end;
    }
    public void setNow(long now) {
        this.now = now;
    }
    /**
     * Stored as given, with no range check.
     */
    public void setProgress(float progress) {
        this.progress = progress;
    }
    public void setSpeed(long speed) {
        this.speed = speed;
    }
}
