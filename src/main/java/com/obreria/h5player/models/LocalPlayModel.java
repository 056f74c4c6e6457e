/*
 * Mutable holder for one local play item: a numeric type, an id, a source string and a long
 * length, each read and written through a plain getter and setter with no checks.
 */
package com.obreria.h5player.models;

/**
 * An item that the local player plays.
 */
public class LocalPlayModel {
    private int type;
    private String id;
    private String src;
    private long length;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }
}
