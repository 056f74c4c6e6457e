/*
 * Plain data holder matching the columns of the File table created in SqlHelper: a row id, a hash
 * as text and as bytes, a length as a number and as bytes, a report time and a state, each with a
 * getter and setter and no checks.
 */
package com.obreria.p2p.sqlite;

public class FileModel {
    private int id;
    private String hash;
    /**
     * Setters and getters pass this array by reference, so callers share it with the model.
     */
    private byte[] hashBytes;
    private long length;
    private byte[] lengthBytes;
    private long reportTime;
    private int state;

    public String getHash() {
        return hash;
    }

    public byte[] getHashBytes() {
        return hashBytes;
    }

    public int getId() {
        return id;
    }

    public long getLength() {
        return length;
    }

    public byte[] getLengthBytes() {
        return lengthBytes;
    }

    public long getReportTime() {
        return reportTime;
    }

    public int getState() {
        return state;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setHashBytes(byte[] hashBytes) {
        this.hashBytes = hashBytes;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public void setLengthBytes(byte[] lengthBytes) {
        this.lengthBytes = lengthBytes;
    }

    public void setReportTime(long reportTime) {
        this.reportTime = reportTime;
    }

    public void setState(int state) {
        this.state = state;
    }
}
