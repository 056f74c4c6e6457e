/*
 * Keeps typed rule records (a time range, a date or a rule, and an integer type) in an SQLite
 * table, mirrored in an in-memory map keyed by id. list and updatePolicy reload the map from the
 * table whenever it is empty, and list then filters the cached records by type. updatePolicy
 * compares a complete new rule list with the stored one, and updateAll writes the inserts, deletes
 * and updates in one transaction. The map is replaced only after that write succeeds. The public
 * methods are synchronized on the instance.
 */
package com.obreria.h5player.sqlite.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obreria.h5player.models.PowerModel;
import com.obreria.h5player.sqlite.DatabaseServiceBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 电源规则
 */

public class PowerService extends DatabaseServiceBase {

    private static final String TABLE_POWER = "table_power";
    private static final String ID = "id";
    private static final String BEGIN_TIME = "beginTime";
    private static final String END_TIME = "endTime";
    private static final String DATE = "date";
    private static final String RULE = "rule";
    private static final String TYPE = "type";
    /**
     * id is the primary key, so a duplicate id makes insertOrThrow fail and rolls back the whole
     * updateAll batch.
     */
    public final static String SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_POWER +"("+ID+" VARCHAR PRIMARY KEY, "+BEGIN_TIME+" VARCHAR,"+END_TIME+" VARCHAR,"+DATE+" VARCHAR,"+RULE+" VARCHAR,"+TYPE+" INTEGER)";
    private static final String[] POWER_COLS = new String[]{ID,BEGIN_TIME,END_TIME,DATE,RULE,TYPE};

    /**
     * Cache keyed by id, where empty means "not loaded"; an empty table therefore causes a fresh
     * query on every list or updatePolicy call.
     */
    private HashMap<String,PowerModel> tableCache;

    PowerService() {
        tableCache = new HashMap<>();
    }

    /**
     * Returns true even if no row had this id, since the deleted-row count is ignored.
     */
    private boolean delete(String id, SQLiteDatabase database) {
        try{
            database.delete(TABLE_POWER, ID + "=?", new String[]{id});
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    private boolean insert(PowerModel model,SQLiteDatabase database) {
        try{
            ContentValues values = new ContentValues();
            values.put(ID,model.getId());
            values.put(BEGIN_TIME,model.getBeginTime());
            values.put(END_TIME,model.getEndTime());
            values.put(TYPE,model.getType());
            // Exception rules store only a date and other rules only a rule, which is the split
            // query uses when reading rows back.
            if(model.isException()){
                values.put(DATE,model.getDate());
            }else{
                values.put(RULE,model.getRule());
            }
            // A constraint failure such as a duplicate id throws here and turns into false below.
            database.insertOrThrow(TABLE_POWER,null,values);
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns null instead of a list if anything throws, and callers then treat the table as
     * empty.
     */
    private List<PowerModel> query() {
        Cursor cursor = null;
        try{
            List<PowerModel> list = new ArrayList<>();
            cursor = super.getDatabase().query(TABLE_POWER, POWER_COLS, null, null, null, null, null);
            while(cursor.moveToNext()){
                String number = cursor.getString(cursor.getColumnIndex(ID));
                String beginTime = cursor.getString(cursor.getColumnIndex(BEGIN_TIME));
                String endTime = cursor.getString(cursor.getColumnIndex(END_TIME));
                String date = cursor.getString(cursor.getColumnIndex(DATE));
                String rule = cursor.getString(cursor.getColumnIndex(RULE));
                int type = cursor.getInt(cursor.getColumnIndex(TYPE));

                PowerModel powerModel = new PowerModel();
                powerModel.setId(number);
                powerModel.setBeginTime(beginTime);
                powerModel.setEndTime(endTime);
                powerModel.setType(type);
                // A non-null date wins, so the rule column is ignored for date-based rows.
                if(date!=null){
                    powerModel.setDate(date);
                }else{
                    powerModel.setRule(rule);
                }
                list.add(powerModel);
            }
            return list;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }finally{
            if(cursor!=null) cursor.close();
        }
    }

    /**
     * Rewrites every column except id for the row with the model's id; if there is no such row,
     * nothing changes and the result is still true.
     */
    private boolean update(PowerModel model,SQLiteDatabase database) {
        try{
            ContentValues values = new ContentValues();
            values.put(BEGIN_TIME,model.getBeginTime());
            values.put(END_TIME,model.getEndTime());
            values.put(TYPE,model.getType());
            if(model.isException()){
                values.put(DATE,model.getDate());
            }else{
                values.put(RULE,model.getRule());
                // Clearing date is required when a row becomes rule-based, otherwise query would
                // keep restoring the old date.
                values.putNull(DATE);
            }
            database.update(TABLE_POWER, values, ID + "=?", new String[]{model.getId()});
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Runs inserts, then deletes, then updates in one transaction. Any failure returns before
     * setTransactionSuccessful, so endTransaction rolls back the writes already made.
     */
    private boolean updateAll(List<PowerModel> inserts, List<PowerModel> deletes, List<PowerModel> updates) {
        SQLiteDatabase database = super.getDatabase();
        database.beginTransaction();
        try{
            for(PowerModel model:inserts){
                if(!insert(model,database)){//一旦失败就直接返回
                    return false;
                }
            }
            for(PowerModel model:deletes){
                if(!delete(model.getId(),database)){//一旦失败就直接返回
                    return false;
                }
            }
            for(PowerModel model:updates){
                if(!update(model,database)){//一旦失败就直接返回
                    return false;
                }
            }

            database.setTransactionSuccessful();
        }finally{
            database.endTransaction();
        }
        return true;
    }

    /**
     * The cache is emptied only after the delete succeeds; on an exception both stay as they were.
     */
    public synchronized boolean clear(){
        SQLiteDatabase database = super.getDatabase();
        try {
            database.delete(TABLE_POWER, null, null);
            tableCache.clear();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns only cached models whose type equals the argument, as the shared cached objects. An
     * unused type yields an empty list.
     */
    public synchronized List<PowerModel> list(int type) {
        if(tableCache.isEmpty()){
            List<PowerModel> list = query();//从数据库查出数据
            if(list!=null){
                for(PowerModel model:list){
                    tableCache.put(model.getId(),model);
                }
            }
        }
        List<PowerModel>  powerModels = new ArrayList<>();
        for(Map.Entry entry:tableCache.entrySet()){
            PowerModel model = (PowerModel)entry.getValue();
            if(type == model.getType()){
                powerModels.add(model);
            }
        }
        return powerModels;
    }

    /**
     * Returns true only when a change was found and written, and false when nothing differed or
     * the write failed.
     */
    public synchronized boolean updatePolicy(List<PowerModel> source) {
        List<PowerModel> dbAll = null;
        if(tableCache.isEmpty()){
            dbAll = query();//从数据库查出数据
            if(dbAll!=null){
                for(PowerModel model:dbAll){
                    tableCache.put(model.getId(),model);
                }
            }
        }
        // An empty source deletes everything; with nothing stored there is no change and the
        // result is false.
        if(source.size()==0){
            return !tableCache.isEmpty() && clear();
        }else{
            if(dbAll==null){
                dbAll = new ArrayList<>();
                for(Map.Entry<String,PowerModel> entry:tableCache.entrySet()){
                    dbAll.add(entry.getValue());
                }
            }
            List<PowerModel> inserts = new ArrayList<>();
            List<PowerModel> updates = new ArrayList<>();
            List<PowerModel> deletes = new ArrayList<>();
            List<PowerModel> eqsys = new ArrayList<>();
            // Source must hold the rules of every type: any stored rule, whatever its type, that
            // has neither an equal nor a same-id entry in source is deleted. Example: stored {A,
            // B} and source {A2 with A's id, C}. A2 becomes an update and B a delete.
            for(PowerModel dbModel:dbAll){
                for(int i=0;i<source.size();i++){
                    PowerModel model = source.get(i);
                    if(dbModel.equals(model)){//如果规则一样，就不用处理了
                        eqsys.add(model);
                        break;
                    }
                    if(dbModel.getId().equals(model.getId())){//如果ID一样，就更新规则
                        updates.add(model);
                        break;
                    }
                    if(source.size()-1==i){//说明没有新规则了，那么就只能是删除了
                        deletes.add(dbModel);
                    }
                }
            }
            // In the example, inserts goes from {A2, C} to {C} once updates and unchanged entries
            // are removed by equals.
            inserts.addAll(source);//说明要插入的新规则都在这了
            inserts.removeAll(updates);//去掉要更新的
            inserts.removeAll(eqsys);//去掉同上面一样的

            if(!(inserts.size()>0 || deletes.size()>0 || updates.size()>0) || !updateAll(inserts,deletes,updates))//没有任何变化或者写入数据库失败
                return false;

            // The cache is rebuilt from source only after the write succeeded, keeping it in step
            // with the table.
            tableCache.clear();
            for(PowerModel model:source){
                tableCache.put(model.getId(),model);
            }
        }
        return true;
    }
}
