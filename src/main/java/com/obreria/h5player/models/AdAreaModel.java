/*
 * Holds one rectangular screen ad area read from a server JSON object and compares areas by value.
 * parse fills a new instance through the setters, and equals and hashCode use the same six fields,
 * so two areas parsed from identical JSON are equal and hash alike.
 */
package com.obreria.h5player.models;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Objects;

/**
 * One ad area: its id (the ad-schedule folder name), name and rectangle on the screen.
 */
public class AdAreaModel {
    private String id;
    private String name;
    private int startX;
    private int startY;
    private int endX;
    private int endY;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStartX() {
        return startX;
    }

    public void setStartX(int startX) {
        this.startX = startX;
    }

    public int getStartY() {
        return startY;
    }

    public void setStartY(int startY) {
        this.startY = startY;
    }

    public int getEndX() {
        return endX;
    }

    public void setEndX(int endX) {
        this.endX = endX;
    }

    public int getEndY() {
        return endY;
    }

    public void setEndY(int endY) {
        this.endY = endY;
    }

    /** One element of the server's ad-area list. */
    public static AdAreaModel parse(JSONObject json) throws JSONException {
        AdAreaModel model = new AdAreaModel();
        // id and the four coordinates are required: getString and getInt throw JSONException when
        // a key is missing or can't be converted. name uses optString, so a missing name becomes
        // an empty string instead of failing.
        model.setId(json.getString("id"));
        model.setName(json.optString("name"));
        model.setStartX(json.getInt("startX"));
        model.setStartY(json.getInt("startY"));
        model.setEndX(json.getInt("endX"));
        model.setEndY(json.getInt("endY"));
        return model;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false, and an instance of a
        // subclass can still compare equal.
        if (!(o instanceof AdAreaModel)) {
            return false;
        }
        AdAreaModel other = (AdAreaModel) o;
        return Objects.equals(id, other.id) && Objects.equals(name, other.name) && startX == other.startX
                && startY == other.startY && endX == other.endX && endY == other.endY;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal areas always have equal hashes.
        return Objects.hash(id, name, startX, startY, endX, endY);
    }
}
