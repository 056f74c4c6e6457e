/*
 * Stores name/value settings in the extra_attribute table, with a HashMap cache in front of it.
 * add skips the database when the cached value already matches, otherwise updates the row by name
 * and inserts one only when no row was updated. findByName serves from the cache first, then
 * queries and caches a hit. clear(names) keeps only the listed names, while clear() removes
 * everything.
 */
package com.obreria.h5player.sqlite.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obreria.h5player.sqlite.DatabaseServiceBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 额外设置（name和value的键值对）
 */

public class ExtraAttributeService extends DatabaseServiceBase {

    public final static String SQL;
    private HashMap<String,String> tableCache;//记录name和value的键值对

    public final static String OPTIMIZATION = "optimization";
    public final static String ANIMATION = "animation";
    public final static String STATISTICS = "statistics";
    public final static String NOCACHE = "nocache";

    ExtraAttributeService() {
        tableCache = new HashMap<>();
    }

    static {
        // name has no unique constraint, so add avoids duplicate rows by updating first and
        // inserting only when no row matched.
        SQL = "CREATE TABLE IF NOT EXISTS extra_attribute(id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR, value VARCHAR)";
    }

    public boolean add(String name,String value){
        String cacheValue =  tableCache.containsKey(name) ? tableCache.get(name) : null;
        // A null value is never treated as already cached, so passing null always reaches the
        // database.
        if(cacheValue!=null && cacheValue.equals(value)){ //缓存里的和最新的一样，直接返回true
            return true;
        }

        boolean result = true;
        SQLiteDatabase database = super.getDatabase();
        ContentValues values = new ContentValues();
        values.put("value", value);

        int updateNum = database.update("extra_attribute", values, "name=?", new String[]{name});//先按name更新
        if(updateNum==0){//说明表里没这条name的数据，才往表里添加，如果重复了就是更新
            values.put("name", name);
            // insert returns -1 on failure, so any non-negative row id counts as success; the
            // cache changes only in that case.
            long insert = database.insert("extra_attribute", null, values);
            result = insert>=0;
        }

        if(result){
            tableCache.put(name, value);//设置缓存
        }
        return result;
    }

    public void clear(List<String> names){
        SQLiteDatabase database = super.getDatabase();
        // A null or empty list removes every row rather than keeping none.
        if(names==null || names.size()<=0) {
            database.execSQL("delete from extra_attribute");
            tableCache.clear();//标识清空全部数据
        }else {
            String[] nameArgs = names.toArray(new String[names.size()]);
            StringBuilder builder = new StringBuilder();
            // Adds one placeholder per name; for example, three names give "?,?,?," and dropping
            // the trailing comma below leaves "?,?,?".
            for(int i=0;i<nameArgs.length;i++){
                builder.append("?,");
            }
            builder.deleteCharAt(builder.length()-1);
            // Keeps the listed names and deletes every other row.
            database.execSQL("delete from extra_attribute where name not in("+builder.toString()+")", nameArgs);
            // Keys are gathered first and removed afterwards, because removing from the map while
            // iterating its keySet would throw ConcurrentModificationException.
            List<String> kvTableKeys = new ArrayList<String>();//记录要删除的k-v的key
            for(String key:tableCache.keySet()){
                if(!names.contains(key)) kvTableKeys.add(key);
            }
            for(String key:kvTableKeys){
                tableCache.remove(key);//删除要删除的key
            }
        }
    }

    public String findByName(String name){
        if(tableCache.containsKey(name)){
            return tableCache.get(name);//先从缓存里找
        }

        String result = null;
        SQLiteDatabase database = super.getDatabase();
        // Only the first matching row is read. A missing name returns null and is not cached, so
        // every later lookup for it queries again.
        Cursor cursor = database.rawQuery("select * from extra_attribute where name=?", new String[]{name});
        if(cursor.moveToNext()){
            result = cursor.getString(cursor.getColumnIndex("value"));
            tableCache.put(name, result);//缓存到map里
        }
        cursor.close();
        return result;
    }

    public synchronized boolean clear(){
        SQLiteDatabase database = super.getDatabase();
        try {
            database.delete("extra_attribute", null, null);
            tableCache.clear();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
