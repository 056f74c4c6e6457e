/*
 * Holds one location-bound advertisement: id, media URL, a latitude/longitude centre with a
 * radius, size, hash and download progress. parse builds it from a JSON object or string.
 * getAbsolutePath works out the local file under the taxi ad storage root and records the chosen
 * file name in dstFile as a side effect.
 */
package com.obreria.h5player.models;

import android.text.TextUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.FileUtils;

public class TaxiAdModel {
    private String id = "";
    private String name = "";
    private String url = "";
    private double longitude = 0.0;
    private double latitude = 0.0;
    private int radius = 0;
    private long length = 0;
    private long size = 0;
    /**
     * hash stays null until parse reads it, while the other string fields default to empty.
     */
    private String hash;
    private int type = 0;
    private String dstFile;
    private float progress = 0.0f;

    /**
     * Both schedule types share the taxi_ad_schedule root, and only AD_RESOURCE appends subDir;
     * any other value leaves baseDir empty. No dst directory is used, so the file sits directly
     * under baseDir.
     */
    public String getAbsolutePath(int scheduleType, String subDir) {
        String baseDir = "";
        switch (scheduleType) {
            case ScheduleResourceModel.CONTENT_RESOURCE:
                baseDir = FileUtils.getStoragePath("/pure_app/taxi_ad_schedule");
                break;
            case ScheduleResourceModel.AD_RESOURCE:
                baseDir = FileUtils.getStoragePath("/pure_app/taxi_ad_schedule");
                baseDir = FileUtils.joinPath(baseDir, subDir);
                break;
        }
        String fileName = new File(getUrl()).getName();
        if (!TextUtils.isEmpty(dstFile)) {
            fileName = dstFile;
        }
        // Writing the resolved name back means getDstFile returns it after the first call, and
        // later calls keep that name even if url changes.
        this.dstFile = fileName;

        return FileUtils.joinPath(baseDir, "", fileName);
    }

    public String getDstFile() {
        return dstFile;
    }
    public String getFileName() {
        return new File(url).getName();
    }
    public String getHash() {
        return hash;
    }
    public String getId() {
        return id;
    }
    public double getLatitude() {
        return latitude;
    }
    public long getLength() {
        return length;
    }
    public double getLongitude() {
        return longitude;
    }
    public String getName() {
        return name;
    }
    public float getProgress() {
        return progress;
    }
    public int getRadius() {
        return radius;
    }
    public long getSize() {
        return size;
    }
    public int getType() {
        return type;
    }
    public String getUrl() {
        return url;
    }

    public void setDstFile(String dstFile) {
        this.dstFile = dstFile;
    }
    public void setHash(String hash) {
        this.hash = hash;
    }
    public void setId(String id) {
        this.id = id;
    }
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }
    public void setLength(long length) {
        this.length = length;
    }
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
    public void setName(String name) {
        this.name = name;
    }
    /**
     * Out-of-range or NaN input resets progress to 0.
     */
    public void setProgress(float p) {
        if (0.0f <= p && p <= 1.0f) {
            progress = p;
        } else {
            progress = 0.0f;
        }
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }
    public void setSize(long size) {
        this.size = size;
    }
    public void setType(int type) {
        this.type = type;
    }
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns null when the string is not valid JSON; a valid object always yields a model.
     */
    public static TaxiAdModel parse(String jsonString) {
        TaxiAdModel taxiAdModel = null;
        try {
            JSONObject jAds = new JSONObject(jsonString);
            taxiAdModel = TaxiAdModel.parse(jAds);
        } catch (JSONException e) {
        }
        return taxiAdModel;
    }

    /**
     * Fields are read in order, and the first missing or mistyped one ends parsing, so a missing
     * radius leaves radius, type and size at 0 and hash null. The partly filled model is returned
     * rather than null.
     */
    public static TaxiAdModel parse(JSONObject field) {
        TaxiAdModel adModel = new TaxiAdModel();
        try {
            adModel.setId(field.getString("id"));
            adModel.setName(field.getString("name"));
            adModel.setLength(field.getInt("length"));
            adModel.setUrl(field.getString("url"));
            adModel.setLatitude(field.getDouble("latitude"));
            adModel.setLongitude(field.getDouble("longitude"));
            adModel.setRadius(field.getInt("radius"));
            adModel.setType(field.getInt("type"));
            adModel.setSize(field.getInt("size"));
            adModel.setHash(field.getString("hash"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return adModel;
    }
}
