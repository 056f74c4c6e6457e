/*
 * Keeps rule records (a time range, a date or a rule, a download speed and four UDP values) in an
 * SQLite table, and mirrors them in an in-memory map keyed by id. Both list and updatePolicy
 * refill the map from the table whenever it is empty. updatePolicy compares a complete new rule
 * list against the stored rules and sorts the differences into inserts, updates and deletes.
 * updateAll writes those in one transaction through the private insert, delete and update helpers,
 * and only after that succeeds is the map replaced. The public methods are synchronized, so they
 * do not interleave on one instance.
 */
package com.obreria.h5player.sqlite.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obreria.h5player.models.DownloadSpeedModel;
import com.obreria.h5player.sqlite.DatabaseServiceBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 流量限制
 */
public class DownloadSpeedService extends DatabaseServiceBase {

    private static final String TABLE_DOWNLOAD = "table_download";
    private static final String ID = "id";
    private static final String BEGIN_TIME = "beginTime";
    private static final String END_TIME = "endTime";
    private static final String DATE = "date";
    private static final String RULE = "rule";
    private static final String DOWNLOAD_SPEED = "downloadSpeed";
    private static final String UDP_UP = "udpUp";
    private static final String UDP_LOCAL_UP = "udpLocalUp";
    private static final String UDP_LOCAL_DOWN = "udpLocalDown";
    private static final String UDP_DOWN = "udpDown";
    /**
     * Table schema: id is the primary key, so inserting a second row with an existing id makes
     * insertOrThrow fail and the whole updateAll batch roll back.
     */
    public final static String SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_DOWNLOAD +"("+ID+" VARCHAR PRIMARY KEY, "+BEGIN_TIME+" VARCHAR,"+END_TIME+" VARCHAR,"+DATE+" VARCHAR,"+RULE+" VARCHAR,"+DOWNLOAD_SPEED+" INTEGER,"+UDP_UP+" INTEGER,"+UDP_LOCAL_UP+" INTEGER,"+UDP_LOCAL_DOWN+" INTEGER,"+UDP_DOWN+" INTEGER)";
    /**
     * Column order here does not matter, because query looks up every column by name through
     * getColumnIndex.
     */
    private static final String[] DOWNLOAD_COLS = new String[]{ID,BEGIN_TIME,END_TIME,DOWNLOAD_SPEED,UDP_UP,UDP_LOCAL_UP,UDP_DOWN,UDP_LOCAL_DOWN,DATE,RULE};
    /**
     * Copy of the table keyed by id, where empty means "not loaded". list and updatePolicy reload
     * from the database whenever it is empty, including when the table itself has no rows.
     */
    private HashMap<String,DownloadSpeedModel> tableCache;

    DownloadSpeedService() {
        tableCache = new HashMap<>();
    }

    /**
     * Returns true even when no row matched the id, because the affected-row count is ignored;
     * only an exception yields false.
     */
    private boolean delete(String id, SQLiteDatabase database) {
        try{
            database.delete(TABLE_DOWNLOAD, ID + "=?", new String[]{id});
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    private boolean insert(DownloadSpeedModel model, SQLiteDatabase database) {
        try{
            ContentValues values = new ContentValues();
            values.put(ID,model.getId());
            values.put(BEGIN_TIME,model.getBeginTime());
            values.put(END_TIME,model.getEndTime());
            values.put(DOWNLOAD_SPEED,model.getDownloadSpeed());
            values.put(UDP_LOCAL_DOWN,model.getUdpLocalDown());
            values.put(UDP_UP,model.getUdpUp());
            values.put(UDP_LOCAL_UP,model.getUdpLocalUp());
            values.put(UDP_DOWN,model.getUdpDown());
            // An exception rule stores its date and leaves rule null; otherwise the rule is stored
            // and date stays null. query relies on this split to decide which field to restore.
            if(model.isException()){
                values.put(DATE,model.getDate());
            }else{
                values.put(RULE,model.getRule());
            }
            // insertOrThrow raises on a constraint failure such as a duplicate id, which the catch
            // below turns into false.
            database.insertOrThrow(TABLE_DOWNLOAD,null,values);
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds new model objects from every row. If any step throws, it returns null instead of a
     * list, and callers then behave as if the table were empty.
     */
    private List<DownloadSpeedModel> query() {
        Cursor cursor = null;
        try{
            List<DownloadSpeedModel> list = new ArrayList<>();
            cursor = super.getDatabase().query(TABLE_DOWNLOAD, DOWNLOAD_COLS, null, null, null, null, null);
            while(cursor.moveToNext()){
                String number = cursor.getString(cursor.getColumnIndex(ID));
                String beginTime = cursor.getString(cursor.getColumnIndex(BEGIN_TIME));
                String endTime = cursor.getString(cursor.getColumnIndex(END_TIME));
                String date = cursor.getString(cursor.getColumnIndex(DATE));
                String rule = cursor.getString(cursor.getColumnIndex(RULE));
                int downloadSpeed = cursor.getInt(cursor.getColumnIndex(DOWNLOAD_SPEED));

                DownloadSpeedModel downloadSpeedModel = new DownloadSpeedModel();
                downloadSpeedModel.setId(number);
                downloadSpeedModel.setBeginTime(beginTime);
                downloadSpeedModel.setEndTime(endTime);
                downloadSpeedModel.setDownloadSpeed(downloadSpeed);
                downloadSpeedModel.setUdpUp(cursor.getInt(cursor.getColumnIndex(UDP_UP)));
                downloadSpeedModel.setUdpLocalUp(cursor.getInt(cursor.getColumnIndex(UDP_LOCAL_UP)));
                downloadSpeedModel.setUdpDown(cursor.getInt(cursor.getColumnIndex(UDP_DOWN)));
                downloadSpeedModel.setUdpLocalDown(cursor.getInt(cursor.getColumnIndex(UDP_LOCAL_DOWN)));
                // A non-null date marks a date-based row, so the rule column is ignored for it
                // even if it holds a value.
                if(date!=null){
                    downloadSpeedModel.setDate(date);
                }else{
                    downloadSpeedModel.setRule(rule);
                }
                list.add(downloadSpeedModel);
            }
            return list;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }finally{
            // Runs on success and on failure alike, so the cursor is released even when reading a
            // column throws.
            if(cursor!=null) cursor.close();
        }
    }

    /**
     * Overwrites every column except id for the row with the model's id. An id with no row changes
     * nothing and still returns true.
     */
    private boolean update(DownloadSpeedModel model,SQLiteDatabase database) {
        try{
            ContentValues values = new ContentValues();
            values.put(BEGIN_TIME,model.getBeginTime());
            values.put(END_TIME,model.getEndTime());
            values.put(DOWNLOAD_SPEED,model.getDownloadSpeed());
            values.put(UDP_LOCAL_DOWN,model.getUdpLocalDown());
            values.put(UDP_UP,model.getUdpUp());
            values.put(UDP_LOCAL_UP,model.getUdpLocalUp());
            values.put(UDP_DOWN,model.getUdpDown());
            if(model.isException()){
                values.put(DATE,model.getDate());
            } else {
                values.put(RULE,model.getRule());
                // Clearing date is needed when a row switches to a rule, since query checks date
                // first and would otherwise keep reading the old date.
                values.putNull(DATE);
            }
            database.update(TABLE_DOWNLOAD, values, ID + "=?", new String[]{model.getId()});
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Applies all changes in one transaction, in the order inserts, deletes, updates. An early
     * return skips setTransactionSuccessful, so endTransaction in finally rolls back every write
     * already made in the batch.
     */
    private boolean updateAll(List<DownloadSpeedModel> inserts, List<DownloadSpeedModel> deletes, List<DownloadSpeedModel> updates) {
        SQLiteDatabase database = super.getDatabase();
        database.beginTransaction();
        try{
            for(DownloadSpeedModel model:inserts){
                if(!insert(model,database)){//一旦失败就直接返回
                    return false;
                }
            }
            for(DownloadSpeedModel model:deletes){
                if(!delete(model.getId(),database)){//一旦失败就直接返回
                    return false;
                }
            }
            for(DownloadSpeedModel model:updates){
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
     * Deletes every row and then empties the cache. If the delete throws, the cache is left
     * untouched and false is returned.
     */
    public synchronized boolean clear(){
        SQLiteDatabase database = super.getDatabase();
        try {
            database.delete(TABLE_DOWNLOAD, null, null);
            tableCache.clear();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns a new list holding the cached model objects themselves, in HashMap order rather than
     * table order; changing a returned model changes the cached one.
     */
    public synchronized List<DownloadSpeedModel> list() {
        if(tableCache.isEmpty()){
            List<DownloadSpeedModel> list = query();//从数据库查出数据
            if(list!=null){
                for(DownloadSpeedModel model:list){
                    tableCache.put(model.getId(),model);
                }
            }
        }
        List<DownloadSpeedModel> downloadSpeedModels = new ArrayList<>();
        for(Map.Entry entry:tableCache.entrySet()){
            DownloadSpeedModel downloadSpeedModel = (DownloadSpeedModel)entry.getValue();
            downloadSpeedModels.add(downloadSpeedModel);
        }
        return downloadSpeedModels;
    }

    /**
     * Treats source as the complete new rule set. It returns true only when something changed and
     * was written, and false when nothing differed or the write failed.
     */
    public synchronized boolean updatePolicy(List<DownloadSpeedModel> source) {
        List<DownloadSpeedModel> dbAll = null;
        if(tableCache.isEmpty()){
            dbAll = query();//从数据库查出数据
            if(dbAll!=null){
                for(DownloadSpeedModel model:dbAll){
                    tableCache.put(model.getId(),model);
                }
            }
        }
        // An empty source means remove everything. If nothing is stored, nothing changes and the
        // result is false.
        if(source.size()==0){
            return !tableCache.isEmpty() && clear();
        }else{
            // dbAll is still null here when the cache was already loaded or the query failed, so
            // it is rebuilt from the cache.
            if(dbAll==null){
                dbAll = new ArrayList<>();
                for(Map.Entry<String,DownloadSpeedModel> entry:tableCache.entrySet()){
                    dbAll.add(entry.getValue());
                }
            }
            List<DownloadSpeedModel> inserts = new ArrayList<>();
            List<DownloadSpeedModel> updates = new ArrayList<>();
            List<DownloadSpeedModel> deletes = new ArrayList<>();
            List<DownloadSpeedModel> eqsys = new ArrayList<>();
            // Each stored model is matched against source in three steps. The first equal entry
            // goes to eqsys; otherwise the first entry with the same id goes to updates;
            // otherwise, on reaching the last index, the stored model goes to deletes. Example:
            // stored {A, B} and source {A2 with A's id, C}. A and A2 differ but share an id, so A2
            // is an update. B matches nothing, so B is deleted.
            for(DownloadSpeedModel dbModel:dbAll){
                for(int i=0;i<source.size();i++){
                    DownloadSpeedModel model = source.get(i);
                    // equals is tested before the id, so an identical entry never lands in
                    // updates.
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
            // Continuing the example, inserts starts as {A2, C}, and removing updates leaves {C},
            // the only new rule. Both removals match by the models' equals.
            inserts.addAll(source);//说明要插入的新规则都在这了
            inserts.removeAll(updates);//去掉要更新的
            inserts.removeAll(eqsys);//去掉同上面一样的

            if(!(inserts.size()>0 || deletes.size()>0 || updates.size()>0) || !updateAll(inserts,deletes,updates))//没有任何变化或者写入数据库失败
                return false;

            // The cache is replaced only after a successful write, so a rolled-back batch leaves
            // it matching the table.
            tableCache.clear();
            for(DownloadSpeedModel model:source){
                tableCache.put(model.getId(),model);
            }
        }
        return true;
    }
}
