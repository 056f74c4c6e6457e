/*
 * Stores named integer defaults, under keys such as default_volume and default_downloadSpeed, in
 * default_attribute, with a map cache. add writes through to the table and the cache. findByName
 * reads through the cache and returns -1 for a missing name, and delete uses it to skip names that
 * are not stored. Every public method is synchronized on the service.
 */
package com.obreria.h5player.sqlite.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obreria.h5player.sqlite.DatabaseServiceBase;

import java.util.HashMap;

public class DefaultAttributeService extends DatabaseServiceBase {
    public static final String SQL = "CREATE TABLE IF NOT EXISTS default_attribute(id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR,"
            +
            " value INTEGER)";
    public static final String DEFAULT_VOLUME = "default_volume";
    public static final String DEFAULT_DOWNLOAD_SPEED = "default_downloadSpeed";
    public static final String DEFAULT_UDP_UP = "default_udpUp";
    public static final String DEFAULT_UDP_LOCAL_UP = "default_udpLocalUp";
    public static final String DEFAULT_UDP_DOWN = "default_udpDown";
    public static final String DEFAULT_UDP_LOCAL_DOWN = "default_udpLocalDown";
    private static final String TABLE_DEFAULT = "default_attribute";
    private HashMap<String, Integer> tableCache;

    DefaultAttributeService() {
        tableCache = new HashMap<>();
    }

    /**
     * 添加或更新某一字段的值
     */
    public synchronized boolean add(String name, int value) {
        // find old value in the cache, to skip writing an unchanged value.
        int oldValue = tableCache.containsKey(name) ? tableCache.get(name) : -1;
        // -1 doubles as "not cached", so a cached value of -1 is written again rather than
        // skipped.
        if (oldValue != -1) {
            if (oldValue == value) {
                return true;
            }
        }
        final SQLiteDatabase db = getDatabase();
        final ContentValues values = new ContentValues();
        values.put("value", value);
        boolean result = true;
        // Updates the named row and inserts only when none matched, so each name keeps a single
        // row.
        if (db.update(TABLE_DEFAULT, values, "name=?", new String[]{name}) == 0) {
            values.put("name", name);
            if (db.insert(TABLE_DEFAULT, null, values) < 0) {
                result = false;
            }
        }
        if (result) {
            tableCache.put(name, value);
        }
        return result;
    }

    /**
     * 清除数据库中的内容，并清除缓存map
     */
    public synchronized boolean clear() {
        final SQLiteDatabase db = super.getDatabase();
        try {
            db.delete(TABLE_DEFAULT, null, null);
            tableCache.clear();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 清除某一项属性的所有数据
     */
    public synchronized boolean delete(String key) {
        boolean result = true;
        // findByName loads a stored value into the cache first. A missing name therefore returns
        // true without any delete, and a name stored with the value -1 is treated as missing and
        // left in place.
        if (findByName(key) != -1) {
            final SQLiteDatabase db = getDatabase();
            try {
                db.delete(TABLE_DEFAULT, "name=?", new String[]{key});
                tableCache.remove(key);
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
        }
        return result;
    }

    /**
     * 通过字段名获取其值
     */
    public synchronized int findByName(String name) {
        if (tableCache.containsKey(name)) {
            return tableCache.get(name);
        }
        // -1 signals a missing name both to callers and to delete. It is not cached, so later
        // lookups for that name query the table again.
        int value = -1;
        final SQLiteDatabase db = super.getDatabase();
        final Cursor query = db.rawQuery("select * from " + TABLE_DEFAULT + " where name=?", new String[]{name});
        if (query.moveToNext()) {
            value = query.getInt(query.getColumnIndex("value"));
            tableCache.put(name, value);
        }
        query.close();
        return value;
    }

}
