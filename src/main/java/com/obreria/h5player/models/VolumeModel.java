/*
 * Models one volume rule: a volume level applied between two times of day, either on one calendar
 * date or on listed weekdays. parse fills it from JSON, and matchToday decides whether the rule
 * applies today. dayBeginTime and dayEndTime turn the time strings into milliseconds of the day
 * through DateUtils.
 */
package com.obreria.h5player.models;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import app.time.DateUtils;

public class VolumeModel {
    private String id = "";
    private String beginTime = "";
    private String endTime = "";
    private int volume = 0;
    /**
     * rule and date are alternatives: parse sets only one, and a non-empty date makes the model a
     * one-day exception.
     */
    private String rule = "";

    private String date = "";

    /**
     * Tries HH:mm:ss first, then HH:mm, so 08:30 fails the first pattern and parses on the second.
     * If both fail, date keeps its new Date() value and the current time is converted instead.
     */
    private long millisecond(String time) {
        SimpleDateFormat formatter = new SimpleDateFormat( "HH:mm:ss");
        Date date = new Date();
        try {
            date = formatter.parse(time);
        } catch (ParseException e) {
            formatter = new SimpleDateFormat("HH:mm");
            try {
                date = formatter.parse(time);
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
        }
        Long ms = DateUtils.toMillisOfDay(date);
        return ms;
    }

    /**
     * isNull is true both for a missing week and for a JSON null week, so either case reads
     * beginDate. A JSONException stops parsing and returns the partly filled model; because the
     * times and volume are read before any setter runs, a missing volume leaves every field at its
     * default.
     */
    public static VolumeModel parse(JSONObject volumeModel) {
        VolumeModel volume = new VolumeModel();
        try {
            String beginTime = volumeModel.getString("beginTime");
            String endTime = volumeModel.getString("endTime");
            int volumeValue = volumeModel.getInt("volume");
            volume.setId(volumeModel.getString("id"));
            volume.setBeginTime(beginTime);
            volume.setEndTime(endTime);
            volume.setVolume(volumeValue);
            if (volumeModel.isNull("week")) {
                // day
                volume.setDate(volumeModel.getString("beginDate"));
            } else {
                // week
                volume.setRule(volumeModel.getString("week"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return volume;
    }

    public long dayBeginTime() {
       return millisecond(beginTime);
    }

    public long dayEndTime() {
        return millisecond(endTime);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof VolumeModel)) {
            return false;
        }
        VolumeModel otherVolume = (VolumeModel) other;
        // Two rules are equal only when all six fields match, so the same id with a changed time
        // or volume counts as different.
        return this.id.equals(otherVolume.id)
                && this.beginTime.equals(otherVolume.beginTime)
                && this.endTime.equals(otherVolume.endTime)
                && this.volume == otherVolume.volume
                && this.date.equals(otherVolume.date)
                && this.rule.equals(otherVolume.rule);
    }
    public String getBeginTime() {
        return beginTime;
    }
    public String getDate() {
        return date;
    }
    public String getEndTime() {
        return endTime;
    }
    public String getId() {
        return id;
    }
    public String getRule() {
        return rule;
    }
    public int getVolume() {
        return volume;
    }

    public boolean isException() {
        return !TextUtils.isEmpty(date);
    }
    public boolean matchToday() {
        Calendar now = Calendar.getInstance();
        Calendar compared = Calendar.getInstance();
        if (isException()) {
            // The epoch is the fallback when date does not parse as yyyy-MM-dd, so a bad date
            // matches no current day.
            Date date = new Date(0);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            try {
                date = formatter.parse(this.date);
            } catch (ParseException e) {
            }
            compared.setTime(date);
            // day
            if (now.get(Calendar.YEAR) == compared.get(Calendar.YEAR)
                    && now.get(Calendar.DAY_OF_YEAR) == compared.get(Calendar.DAY_OF_YEAR)) {
                return true;
            }
            return false;
        } else {
            // week
            // 客户端规则： 0, 1 ..., 6表示星期日至星期6
            String weekday = String.valueOf(now.get(Calendar.DAY_OF_WEEK)-1);
            // rule is searched as text; for example, rule 1,3,5 on a Wednesday looks for 3 and
            // matches.
            if (rule.contains(weekday)) {
                return true;
            }
            return false;
        }
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }
    public void setDate(String date) {
        this.date = date;
    }
    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
    public void setId(String id) {
        this.id = id;
    }
    public void setRule(String rule) {
        this.rule = rule;
    }
    public void setVolume(int volume) {
        this.volume = volume;
    }
}
