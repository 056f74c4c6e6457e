/*
 * Holds one download speed window parsed from JSON: an id, begin and end times of day, a speed,
 * and either a single calendar date or a weekday rule. dayBeginTime and dayEndTime pass the time
 * strings through DateUtils.toDayMillis. matchToday decides whether the window applies to the
 * current day. equals and hashCode cover the same ten fields, so the model behaves consistently as
 * a map key or set member.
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

public class DownloadSpeedModel {
    private String id = "";
    private String beginTime = "";
    private String endTime = "";
    /**
     * Weekday digits from "week"; stays empty when the window is tied to a date.
     */
    private String rule = "";
    /**
     * A "yyyy-MM-dd" day from "beginDate". When it is non-empty, isException is true and the rule
     * is ignored.
     */
    private String date = "";

    private int downloadSpeed = 0;
    private int udpUp = 0;
    private int udpLocalUp = 0;
    private int udpLocalDown = 0;
    /**
     * parse never fills the four udp fields. They stay 0 unless their setters are called, yet they
     * still count in equals and hashCode.
     */
    private int udpDown = 0;

    private long millisecond(String time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
        Date date = new Date();
        try {
            // Tries "HH:mm:ss" first; a shorter string such as "08:30" fails that pattern and
            // falls back to "HH:mm".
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
        // If both patterns fail, date keeps new Date(), the moment of this call.
        return DateUtils.toDayMillis(date);
    }

    public static DownloadSpeedModel parse(JSONObject jsonObject) {
        DownloadSpeedModel model = new DownloadSpeedModel();
        try {
            String begin = jsonObject.getString("beginTime");
            String end = jsonObject.getString("endTime");
            String id = jsonObject.getString("id");
            int downloadSpeed = jsonObject.getInt("downloadSpeed");


            // Setters run only after all four required reads, so a missing one leaves the model
            // entirely at its defaults.
            model.setId(id);
            model.setBeginTime(begin);
            model.setEndTime(end);
            model.setDownloadSpeed(downloadSpeed);

            // isNull is true for an absent key as well as for JSON null. If week is null and
            // beginDate is missing, date and rule both stay empty, so matchToday returns false.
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
        if (!(o instanceof DownloadSpeedModel)) {
            return false;
        } else {
            DownloadSpeedModel that = (DownloadSpeedModel) o;
            return  this.id.equals(that.id) &&
                    this.beginTime.equals(that.beginTime) &&
                    this.endTime.equals(that.endTime) &&
                    this.date.equals(that.date) &&
                    this.rule.equals(that.rule) &&

                    this.udpLocalDown == that.udpLocalDown
                    && this.udpLocalUp == that.udpLocalUp
                    && this.downloadSpeed == that.downloadSpeed
                    && this.udpUp == that.udpUp
                    && this.udpDown == that.udpDown;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, beginTime, endTime, date, rule, downloadSpeed, udpUp, udpDown, udpLocalUp, udpLocalDown);
    }

    public String getBeginTime() {
        return beginTime;
    }

    public String getDate() {
        return date;
    }

    public int getDownloadSpeed() {
        return downloadSpeed;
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

    public int getUdpDown() {
        return udpDown;
    }

    public int getUdpLocalDown() {
        return udpLocalDown;
    }

    public int getUdpLocalUp() {
        return udpLocalUp;
    }

    public int getUdpUp() {
        return udpUp;
    }

    public boolean isException() {
        return !TextUtils.isEmpty(date);
    }

    public boolean matchToday() {
        Calendar now = Calendar.getInstance();
        if (isException()) {
            Calendar other = Calendar.getInstance();
            Date date = new Date(0);
            DateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
            try {
                // An unparseable date leaves Date(0), the epoch, whose year differs from today's,
                // so the window does not match.
                date = dayFormat.parse(this.date);
            } catch (ParseException ignored) {
            }
            other.setTime(date);
            return (now.get(Calendar.YEAR) == other.get(Calendar.YEAR)) &&
                    (now.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR));
        } else {
            // Calendar counts Sunday as 1, so subtracting one gives 0 to 6. On Wednesday (4) the
            // digit "3" is searched for, and rule "1,3,5" matches.
            String indexString = String.valueOf(now.get(Calendar.DAY_OF_WEEK) - 1);
            return this.rule.contains(indexString);
        }
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDownloadSpeed(int downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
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

    public void setUdpDown(int udpDown) {
        this.udpDown = udpDown;
    }

    public void setUdpLocalDown(int udpLocalDown) {
        this.udpLocalDown = udpLocalDown;
    }

    public void setUdpLocalUp(int udpLocalUp) {
        this.udpLocalUp = udpLocalUp;
    }

    public void setUdpUp(int udpUp) {
        this.udpUp = udpUp;
    }
}
