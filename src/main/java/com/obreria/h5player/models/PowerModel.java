/*
 * Holds one power schedule entry parsed from JSON: an id, begin and end times of day, a type, and
 * either a single date or a weekday rule. parse fills the fields, and dayBeginTime and dayEndTime
 * convert the time strings through DateUtils.toDayMillis. match tests a caller-supplied Calendar
 * against the date or the rule. equals and hashCode use the same six fields.
 */
package com.obreria.h5player.models;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import app.time.DateUtils;

public class PowerModel {
    /**
     * Known type values; parse stores the JSON "type" integer as given without checking it against
     * these.
     */
    public final static int ALARM_CLOCK = 0;
    public final static int HIBERNATE = 1;
    private String id = "";
    private String beginTime = "";
    private String endTime = "";
    private String rule = "";
    private String date = "";
    private int type = 0 ;

    /**
     * Parses "HH:mm:ss", then "HH:mm". If both fail, the current time from new Date() is passed on
     * instead.
     */
    private long millisecond(String time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
        Date date = new Date();
        try {
            date = dateFormat.parse(time);
        } catch (ParseException e) {
            // 尝试解析 HH:mm
            SimpleDateFormat shortFormat = new SimpleDateFormat("HH:mm");
            try {
                date = shortFormat.parse(time);
            } catch (ParseException shortError) {
                shortError.printStackTrace();
            }
        }
        return DateUtils.toDayMillis(date);
    }

    public static PowerModel parse(JSONObject jsonObject) {
        PowerModel model = new PowerModel();
        try {
            String begin = jsonObject.getString("beginTime");
            String end = jsonObject.getString("endTime");
            String id = jsonObject.getString("id");
            int type = jsonObject.getInt("type");


            // Setters run after all four required reads, so a missing id, time or type leaves
            // every field at its default.
            model.setId(id);
            model.setBeginTime(begin);
            model.setEndTime(end);
            model.setType(type);

            // An absent or JSON-null week selects beginDate as a one-off date. Otherwise the week
            // string becomes the rule and date stays empty.
            if (jsonObject.isNull("week")) {
                model.setDate(jsonObject.getString("beginDate"));
            } else {
                model.setRule(jsonObject.getString("week"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return model;
    }

    public long dayBeginTime() {
        return millisecond(beginTime);
    }

    public long dayEndTime() {
        return millisecond(endTime);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PowerModel)) {
            return false;
        } else {
            PowerModel that = (PowerModel) o;
            return  this.id.equals(that.id) &&
                    this.beginTime.equals(that.beginTime) &&
                    this.endTime.equals(that.endTime) &&
                    this.date.equals(that.date) &&
                    this.rule.equals(that.rule) &&
                    this.type == that.type;

        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, beginTime, endTime, date, rule, type);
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

    public int getType() {
        return type;
    }

    public boolean isException() {
        return !TextUtils.isEmpty(date);
    }

    /**
     * Tests the given Calendar rather than the clock. A date entry matches when year and day of
     * year agree. Otherwise the weekday index, Sunday 0 to Saturday 6, must appear in rule, e.g.
     * Saturday (7) looks for "6".
     */
    public boolean match(Calendar now) {
        if (isException()) {
            Calendar other = Calendar.getInstance();
            Date date = new Date(0);
            DateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
            try {
                // An unparseable date falls back to Date(0), the epoch, so the entry matches no
                // current day.
                date = dayFormat.parse(this.date);
            } catch (ParseException ignored) {
            }
            other.setTime(date);
            return (now.get(Calendar.YEAR) == other.get(Calendar.YEAR)) &&
                    (now.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR));
        } else {
            String indexString = String.valueOf(now.get(Calendar.DAY_OF_WEEK) - 1);
            // contains is a substring test, so any rule text holding the digit matches, whatever
            // separators it uses.
            return this.rule.contains(indexString);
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

    public void setType(int type) {
        this.type = type;
    }
}
