/*
 * Keeps named string attributes in the attribute table, with a map that caches each value read or
 * written. add updates the row with that name or inserts one when none exists. findByName reads
 * through the cache, and delete and clear remove rows along with their cached entries.
 */
package com.obreria.h5player.sqlite.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obreria.h5player.sqlite.DatabaseServiceBase;

import java.util.HashMap;

public class AttributeService extends DatabaseServiceBase {
    public static final String SQL = "CREATE TABLE IF NOT EXISTS attribute(id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR, value VARCHAR)";
    public final static String PASSWORD = "password";
    private HashMap<String, String> tableCache;

    AttributeService() {
        tableCache = new HashMap<>();
    }

    /**
     * 添加或更新某一字段的值
     */
    public boolean add(String name, String value) {
        // An equal cached value skips the database write, and a name that is not yet cached always
        // goes to the database.
        String oldValue = tableCache.containsKey(name) ? tableCache.get(name) : null;
        if (oldValue != null) {
            if (oldValue.equals(value)) {
                return true;
            }
        }
        final SQLiteDatabase db = getDatabase();
        final ContentValues values = new ContentValues();
        values.put("value", value);
        boolean result = true;
        // Updates first and inserts only when no row had this name, so repeated adds keep a single
        // row per name. The name is put into values only for the insert, since the update already
        // matches on it.
        if (db.update("attribute", values, "name=?", new String[]{name}) == 0) {
            values.put("name", name);
            if (db.insert("attribute", null, values) < 0) {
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
            db.delete("attribute", null, null);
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
    public boolean delete(String key) {
        final SQLiteDatabase db = getDatabase();
        boolean result = true;
        try {
            // The cache entry is removed only when exactly one row was deleted.
            if (db.delete("attribute", "name=?", new String[]{key}) == 1) {
                if (tableCache.containsKey(key)) {
                    tableCache.remove(key);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * 通过字段名获取其值
     */
    public String findByName(String name) {
        if (tableCache.containsKey(name)) {
            return tableCache.get(name);
        }
        String value = null;
        final SQLiteDatabase db = super.getDatabase();
        // A missing name returns null and is not cached, so the next call queries the table again.
        final Cursor query = db.rawQuery("select * from attribute where name=?", new String[]{name});
        if (query.moveToNext()) {
            value = query.getString(query.getColumnIndex("value"));
            tableCache.put(name, value);
        }
        query.close();
        return value;
    }

}
