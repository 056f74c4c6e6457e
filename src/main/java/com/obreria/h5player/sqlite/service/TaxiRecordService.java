/*
 * Stores taxi ad play records in SQLite and hands them out one at a time. insert writes a row,
 * getTop returns one record from an id-keyed map that is filled from the table only when empty,
 * and delete removes a row and its map entry. insert does not touch the map, so a record written
 * while the map holds entries reaches getTop only after the map empties through delete or clear.
 * Public methods are synchronized on the instance, keeping map and table changes under one lock.
 */
package com.obreria.h5player.sqlite.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obreria.h5player.models.TaxiPlayRecordModel;
import com.obreria.h5player.sqlite.DatabaseServiceBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaxiRecordService extends DatabaseServiceBase{

    private static final String TABLE_TAXI_AD = "table_taxi_record";

    private static final String ID = "id";
    private static final String MATERIAL_ID = "adMedia_id";
    private static final String BEGIN_TIME = "begin_time";
    private static final String END_TIME = "end_time";
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";

    /**
     * id has no key constraint; begin and end times are kept as text and parsed back to longs when
     * read.
     */
    public final static String SQL = "CREATE TABLE IF NOT EXISTS " +
            TABLE_TAXI_AD + "(id" + " VARCHAR, " +
            MATERIAL_ID + " VARCHAR," +
            BEGIN_TIME + " VARCHAR," +
            END_TIME + " VARCHAR," +
            LATITUDE + " VARCHAR," +
            LONGITUDE + " VARCHAR)";

    private HashMap<String, TaxiPlayRecordModel> tableCache;

    TaxiRecordService(){
        super();
        tableCache = new HashMap<>();
    }

    /**
     * Writes one record directly, outside any transaction. insertOrThrow turns a failed insert
     * into an exception, which is caught here and reported as false.
     */
    public synchronized boolean insert(TaxiPlayRecordModel taxiPlayRecordModel){
        SQLiteDatabase database = super.getDatabase();
        try{
            ContentValues contentValues = new ContentValues();
            contentValues.put(ID, taxiPlayRecordModel.getId());
            contentValues.put(MATERIAL_ID, taxiPlayRecordModel.getAdMediaId());
            contentValues.put(LATITUDE, taxiPlayRecordModel.getLatitude());
            contentValues.put(LONGITUDE, taxiPlayRecordModel.getLongitude());
            contentValues.put(BEGIN_TIME, taxiPlayRecordModel.getBeginTime());
            contentValues.put(END_TIME, taxiPlayRecordModel.getEndTime());
            database.insertOrThrow(TABLE_TAXI_AD, null, contentValues);
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the first entry in HashMap iteration order, which follows the hashing of ids and not
     * insert or time order. Returns null when neither the map nor the table holds a record.
     */
    public synchronized TaxiPlayRecordModel getTop(){
        if(tableCache.isEmpty()){
            List<TaxiPlayRecordModel> list = query();
            if(list != null){
                for (TaxiPlayRecordModel taxiPlayAdModel : list) {
                    tableCache.put(taxiPlayAdModel.getId(), taxiPlayAdModel);
                }
            }
        }

        List<TaxiPlayRecordModel> list = new ArrayList<>();

        for(Map.Entry<String, TaxiPlayRecordModel> entry : tableCache.entrySet()){
            list.add(entry.getValue());
        }

        if(list.size() == 0){
            return null;
        }
        return list.get(0);
    }

    /**
     * Synchronized like its callers, which already hold the same lock, so the reentrant monitor
     * adds no wait. A begin or end time that Long.parseLong rejects fails the whole read and
     * returns null, and the map then stays empty.
     */
    private synchronized List<TaxiPlayRecordModel> query(){
        List<TaxiPlayRecordModel> taxiAdRecordModelList = new ArrayList<>();
        Cursor cursor = null;
        try{
            cursor = super.getDatabase().query(TABLE_TAXI_AD, null, null, null, null, null, null);
            while(cursor.moveToNext()){
                TaxiPlayRecordModel taxiAdRecordModel = new TaxiPlayRecordModel();
                String id = cursor.getString(cursor.getColumnIndex(ID));
                String adMediaId = cursor.getString(cursor.getColumnIndex(MATERIAL_ID));
                String beginTime = cursor.getString(cursor.getColumnIndex(BEGIN_TIME));
                String endTime = cursor.getString(cursor.getColumnIndex(END_TIME));
                String latitude = cursor.getString(cursor.getColumnIndex(LATITUDE));
                String longitude = cursor.getString(cursor.getColumnIndex(LONGITUDE));

                taxiAdRecordModel.setId(id);
                taxiAdRecordModel.setAdMediaId(adMediaId);
                taxiAdRecordModel.setBeginTime(Long.parseLong(beginTime));
                taxiAdRecordModel.setEndTime(Long.parseLong(endTime));
                taxiAdRecordModel.setLatitude(latitude);
                taxiAdRecordModel.setLongitude(longitude);

                taxiAdRecordModelList.add(taxiAdRecordModel);

            }
            return taxiAdRecordModelList;
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return null;
    }

    public synchronized boolean delete(String id){
        try{
            // The map entry is dropped only when exactly one row was deleted. With no matching
            // row, or several rows sharing the id, the map is left as is and true is still
            // returned.
            if(1 == super.getDatabase().delete(TABLE_TAXI_AD, "id=?", new String[]{id})){
                tableCache.remove(id);
            }
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Deletes all rows and empties the map only after the delete succeeds, so a failure leaves the
     * map unchanged.
     */
    public synchronized boolean clear(){
        SQLiteDatabase database = super.getDatabase();
        try{
            database.delete(TABLE_TAXI_AD, null, null);
            tableCache.clear();
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }
}
