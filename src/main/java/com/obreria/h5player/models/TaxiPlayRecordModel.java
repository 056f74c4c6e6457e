/*
 * Mutable record of one ad play that holds the media, device and company ids, a position, and
 * begin and end times, with plain accessors that do no validation.
 */
package com.obreria.h5player.models;

/**
 * One taxi ad play: what played, where and when.
 */
public class TaxiPlayRecordModel {
    private String id;
    private String adMediaId;
    private String deviceId;
    private String companyId;
    /**
     * Latitude and longitude are kept as strings, so any formatting or parsing is left to whoever
     * sets or reads them.
     */
    private String latitude;
    private String longitude;
    /**
     * Nothing checks that beginTime comes before endTime. Both stay 0 until they are set.
     */
    private long beginTime;
    private long endTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAdMediaId() {
        return adMediaId;
    }

    public void setAdMediaId(String adMediaId) {
        this.adMediaId = adMediaId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
