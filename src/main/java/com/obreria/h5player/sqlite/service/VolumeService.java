/*
 * Keeps volume schedule entries in SQLite, each either a dated exception or a rule, with an
 * id-keyed map loaded lazily from the table whenever it is empty. list() reads through the map.
 * updatePolicy diffs a complete new list against the old entries and hands inserts, deletes and
 * changes to updateAll, which applies them in one transaction before the map is replaced by the
 * new list. The column a row fills decides its kind when read back: a non-null date gives a dated
 * entry, otherwise the rule is used.
 */
package com.obreria.h5player.sqlite.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obreria.h5player.models.VolumeModel;
import com.obreria.h5player.sqlite.DatabaseServiceBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VolumeService extends DatabaseServiceBase {

    private static final String TABLE_VOLUME = "table_volume";

    private static final String ID = "id";
    private static final String BEGIN_TIME = "beginTime";
    private static final String END_TIME = "endTime";
    private static final String VOLUME = "volume";
    private static final String DATE = "date";
    private static final String RULE = "rule";

    /**
     * id is the primary key, so inserting an id already in the table throws, which makes the whole
     * policy update roll back.
     */
    public final static String SQL =  "CREATE TABLE IF NOT EXISTS " +
            TABLE_VOLUME + "(id" + " VARCHAR PRIMARY KEY, " +
            BEGIN_TIME + " VARCHAR,"+
            END_TIME + " VARCHAR,"+
            VOLUME + " INTEGER,"+
            DATE + " VARCHAR,"+
            RULE + " VARCHAR"+")";

    /**
     * Projection passed to query, so the cursor carries exactly these six columns.
     */
    private static final String[] VOLUME_COLS = {
            ID,BEGIN_TIME,END_TIME,VOLUME,DATE,RULE
    };

    /**
     * Empty means not loaded or no rows; an empty table is queried again on each read.
     */
    private HashMap<String,VolumeModel> tableCache;

    /**
     * Package-private constructor; the map starts empty and is filled on first read.
     */
    VolumeService(){
        super();
        tableCache = new HashMap<>();
    }


    /**
     * Deletes the row with this id; returns true even when no row matched, and false only on an
     * exception.
     */
    private boolean delete(String id, SQLiteDatabase database){
        try{
            database.delete(TABLE_VOLUME, "id=?", new String[]{id});
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Only one of date and rule is written, chosen by isException, so the other column stays null;
     * query relies on that null to tell the two kinds apart.
     */
    private boolean insert(VolumeModel volumeModel, SQLiteDatabase database){
        try{
            ContentValues contentValues = new ContentValues();
            contentValues.put(ID,volumeModel.getId());
            contentValues.put(BEGIN_TIME,volumeModel.getBeginTime());
            contentValues.put(END_TIME,volumeModel.getEndTime());
            contentValues.put(VOLUME,volumeModel.getVolume());

            if(volumeModel.isException()) {
                contentValues.put(DATE, volumeModel.getDate());
            }else {
                contentValues.put(RULE, volumeModel.getRule());
            }
            database.insertOrThrow(TABLE_VOLUME, null, contentValues);
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds models from rows: a row with a date becomes a dated entry and its rule is ignored,
     * otherwise only the rule is set. Returns null after an exception and an empty list for an
     * empty table.
     */
    private List<VolumeModel> query(){
        List<VolumeModel> volumeModelList = new ArrayList<>();
        Cursor cursor = null;

        try{
            cursor = super.getDatabase().query(TABLE_VOLUME, VOLUME_COLS, null, null, null, null, null);
            while(cursor.moveToNext()){
                String id = cursor.getString(cursor.getColumnIndex(ID));
                String beginTime = cursor.getString(cursor.getColumnIndex(BEGIN_TIME));
                String endTime = cursor.getString(cursor.getColumnIndex(END_TIME));
                int volume = cursor.getInt(cursor.getColumnIndex(VOLUME));
                String date = cursor.getString(cursor.getColumnIndex(DATE));
                String rule = cursor.getString(cursor.getColumnIndex(RULE));

                VolumeModel volumeModel = new VolumeModel();
                volumeModel.setId(id);
                volumeModel.setBeginTime(beginTime);
                volumeModel.setEndTime(endTime);
                volumeModel.setVolume(volume);
                if(date != null){
                    volumeModel.setDate(date);
                }else{
                    volumeModel.setRule(rule);
                }
                volumeModelList.add(volumeModel);
            }

            return volumeModelList;
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
    }

    /**
     * Only the column for the model's current kind is written; a rule clears the row's date, which
     * would else mark it an exception. The id is not in the values; it only selects the row.
     */
    private boolean update(VolumeModel newVolumeModel, SQLiteDatabase database){
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(BEGIN_TIME, newVolumeModel.getBeginTime());
            contentValues.put(END_TIME, newVolumeModel.getEndTime());
            contentValues.put(VOLUME, newVolumeModel.getVolume());
            if (newVolumeModel.isException()) {
                contentValues.put(DATE, newVolumeModel.getDate());
            } else {
                contentValues.put(RULE, newVolumeModel.getRule());
                contentValues.putNull(DATE);
            }
            database.update(TABLE_VOLUME, contentValues, "id=?", new String[]{newVolumeModel.getId()});
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Applies the lists in the order inserts, deletes, updates; the first helper that returns
     * false ends the method with false.
     */
    private boolean updateAll(List<VolumeModel> insertList, List<VolumeModel> deleteList, List<VolumeModel> updateList){
        SQLiteDatabase database = super.getDatabase();
        database.beginTransaction();
        // the transaction is always ended; without setTransactionSuccessful it rolls back
        try {
            for (VolumeModel volumeModel : insertList) {
                if(!this.insert(volumeModel, database)){
                    return false;
                }
            }

            for (VolumeModel volumeModel : deleteList) {
                if(!this.delete(volumeModel.getId(), database)){
                    return false;
                }
            }

            for (VolumeModel volumeModel : updateList) {
                if(!this.update(volumeModel, database)){
                    return false;
                }
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return true;
    }

    public synchronized boolean clear(){
        SQLiteDatabase database = super.getDatabase();
        try{
            database.delete(TABLE_VOLUME, null, null);
            tableCache.clear();
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * New list of the cached model objects in HashMap iteration order; a failed load yields an
     * empty list.
     */
    public synchronized List<VolumeModel> list(){

        if(tableCache.isEmpty()){
            List<VolumeModel> list = query();
            if(list != null){
                for (VolumeModel volumeModel : list) {
                    tableCache.put(volumeModel.getId(), volumeModel);
                }
            }
        }
        List<VolumeModel> list = new ArrayList<>();
        for(Map.Entry<String ,VolumeModel> entry : tableCache.entrySet()){
            list.add(entry.getValue());
        }
        return list;
    }

    /**
     * Returns true only when the table changed and the map was replaced. Example: stored rules
     * with ids 1 and 2, and a new list holding id 1 unchanged plus a dated entry with id 3. Id 1
     * is equal, id 2 matches nothing and is deleted, and id 3 is inserted. An empty new list
     * clears the table if anything was loaded, otherwise it returns false.
     */
    public synchronized boolean updatePolicy(List<VolumeModel> newList){
        List<VolumeModel> oldList = null;
        if(tableCache.isEmpty()){
            oldList = query();
            if(oldList != null){
                for (VolumeModel volumeModel : oldList) {
                    tableCache.put(volumeModel.getId(), volumeModel);
                }
            }
        }

        if(newList.size() == 0){
            if(!tableCache.isEmpty()){
                return clear();
            }
            return false;
        }

        // With the map already loaded, the old side of the diff comes from the map rather than the
        // table.
        if(oldList == null){
            oldList = new ArrayList<>();
            for(Map.Entry<String, VolumeModel> entry : tableCache.entrySet()){
                oldList.add(entry.getValue());
            }
        }

        List<VolumeModel> updateList = new ArrayList<>();
        List<VolumeModel> deleteList = new ArrayList<>();
        List<VolumeModel> equalsList = new ArrayList<>();
        List<VolumeModel> insertList = new ArrayList<>();

        for(int i = 0; i < oldList.size(); i++){
            VolumeModel oldVolumeModel = oldList.get(i);
            for(int j = 0; j < newList.size(); j++){
                VolumeModel newVolumeModel = newList.get(j);
                if(oldVolumeModel.equals(newVolumeModel)) {
                    equalsList.add(newVolumeModel);
                    break;
                }else if(oldVolumeModel.getId().equals(newVolumeModel.getId())){
                    updateList.add(newVolumeModel);
                    break;
                }else if((newList.size() - 1) == j){
                    deleteList.add(oldVolumeModel);
                }
            }
        }

        // New models left after removing updates and unchanged ones have no old counterpart and
        // are inserted; removeAll matches them by equals.
        insertList.addAll(newList);
        insertList.removeAll(updateList);
        insertList.removeAll(equalsList);
        // updateAll runs only when some list is non-empty. With nothing to write, or a rolled-back
        // write, false is returned and the map keeps its old contents.
        if((insertList.size() <= 0 && deleteList.size() <= 0 && updateList.size() <= 0)
                || !updateAll(insertList, deleteList, updateList)){
            return false;
        }
        // The map is rebuilt from newList itself; a repeated id keeps the last model.
        tableCache.clear();
        for (VolumeModel volumeModel : newList) {
            tableCache.put(volumeModel.getId(), volumeModel);
        }
        return true;
    }
}
