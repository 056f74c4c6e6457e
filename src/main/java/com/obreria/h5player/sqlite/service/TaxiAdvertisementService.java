/*
 * Keeps a local SQLite copy of taxi advertisement models and an in-memory map of them keyed by id,
 * which is loaded lazily from the table whenever it is empty. Callers read through list() and pass
 * a complete new list to update(List). That method diffs the new list against the cached or stored
 * rows, applies inserts, deletes and changed rows in one transaction, and then replaces the map
 * with the new list. All public methods are synchronized on the instance, so map and table change
 * under one lock. The private insert, delete and single-row update helpers take the database from
 * their caller so they can run inside that transaction.
 */
package com.obreria.h5player.sqlite.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obreria.h5player.models.TaxiAdModel;
import com.obreria.h5player.sqlite.DatabaseServiceBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaxiAdvertisementService extends DatabaseServiceBase {

    private static final String TABLE_TAXI_AD = "table_taxi_ad";

    private static final String ID = "id";
    private static final String NAME = "name";
    private static final String URL = "url";
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";
    private static final String RADIUS = "radius";
    private static final String LENGTH = "length";
    private static final String TYPE = "type";
    private static final String HASH = "hash";
    private static final String SIZE = "size";
    private static final String UPDATE_ID = "update_id";

    /**
     * Creates the table only when it is absent, so an existing table keeps its old columns. id has
     * no primary key or unique constraint, so repeated inserts of one id add rows, while the map
     * keeps only one model per id.
     */
    public final static String SQL = "CREATE TABLE IF NOT EXISTS " +
            TABLE_TAXI_AD + "(id" + " VARCHAR, " +
            NAME + " VARCHAR," +
            URL + " VARCHAR," +
            LATITUDE + " VARCHAR," +
            LONGITUDE + " VARCHAR," +
            RADIUS + " integer," +
            LENGTH + " integer," +
            TYPE + " integer," +
            HASH + " VARCHAR," +
            SIZE + " integer," +
            UPDATE_ID + " VARCHAR)";


    /**
     * Models by id. Empty means either not yet loaded or a table with no rows, so an empty table
     * is queried again on every read.
     */
    private HashMap<String, TaxiAdModel> tableCache;

    /**
     * Package-private, so instances come only from code in this package; the map starts empty and
     * is filled on first read.
     */
    TaxiAdvertisementService(){
        super();
        tableCache = new HashMap<>();
    }


    /**
     * Deletes every row with the given id; true only means no exception was thrown, even when no
     * row matched.
     */
    private boolean delete(String id, SQLiteDatabase database){
        try{
            database.delete(TABLE_TAXI_AD, "id=?", new String[]{id});
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes one model as a new row with update_id set to an empty string. insertOrThrow turns a
     * failed insert into an exception, which is caught and reported as false so the caller can
     * abandon its transaction.
     */
    private boolean insert(TaxiAdModel taxiAdModel, SQLiteDatabase database){
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(ID, taxiAdModel.getId());
            contentValues.put(NAME, taxiAdModel.getName());
            contentValues.put(URL, taxiAdModel.getUrl());
            contentValues.put(LATITUDE, taxiAdModel.getLatitude());
            contentValues.put(LONGITUDE, taxiAdModel.getLongitude());
            contentValues.put(RADIUS, taxiAdModel.getRadius());
            contentValues.put(LENGTH, taxiAdModel.getLength());
            contentValues.put(TYPE, taxiAdModel.getType());
            contentValues.put(HASH, taxiAdModel.getHash());
            contentValues.put(SIZE, taxiAdModel.getSize());
            contentValues.put(UPDATE_ID, "");
            database.insertOrThrow(TABLE_TAXI_AD, null, contentValues);
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Reads every row into new models. Latitude and longitude are stored as text and parsed back
     * to doubles, so one row whose text Double.parseDouble rejects makes the whole read return
     * null instead of a partial list.
     */
    private List<TaxiAdModel> query(){
        List<TaxiAdModel> taxiAdModelList = new ArrayList<>();
        Cursor cursor = null;
        try{
            cursor = super.getDatabase().query(TABLE_TAXI_AD, null, null, null, null, null, null);
            while(cursor.moveToNext()){
                TaxiAdModel taxiAdModel = new TaxiAdModel();
                String id = cursor.getString(cursor.getColumnIndex(ID));
                String name = cursor.getString(cursor.getColumnIndex(NAME));
                String url = cursor.getString(cursor.getColumnIndex(URL));
                String latitude = cursor.getString(cursor.getColumnIndex(LATITUDE));
                String longitude = cursor.getString(cursor.getColumnIndex(LONGITUDE));
                int radius = cursor.getInt(cursor.getColumnIndex(RADIUS));
                int length = cursor.getInt(cursor.getColumnIndex(LENGTH));
                int type = cursor.getInt(cursor.getColumnIndex(TYPE));
                long size = cursor.getLong(cursor.getColumnIndex(SIZE));
                String hash = cursor.getString(cursor.getColumnIndex(HASH));
                String updateId = cursor.getString(cursor.getColumnIndex(UPDATE_ID));

                taxiAdModel.setId(id);
                taxiAdModel.setName(name);
                taxiAdModel.setUrl(url);
                taxiAdModel.setLatitude(Double.parseDouble(latitude));
                taxiAdModel.setLongitude(Double.parseDouble(longitude));
                taxiAdModel.setRadius(radius);
                taxiAdModel.setLength(length);
                taxiAdModel.setType(type);
                taxiAdModel.setSize(size);
                taxiAdModel.setHash(hash);

                taxiAdModelList.add(taxiAdModel);
            }
            // An empty table gives an empty list here; null is returned only after an exception,
            // and callers then leave the map unfilled.
            return taxiAdModelList;
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Overwrites every column of the rows matching the model's id, writing the id back with the
     * same value and resetting update_id to empty; matching no row is not an error.
     */
    private boolean update(TaxiAdModel newTaxiAdModel, SQLiteDatabase database){
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(ID, newTaxiAdModel.getId());
            contentValues.put(NAME, newTaxiAdModel.getName());
            contentValues.put(URL, newTaxiAdModel.getUrl());
            contentValues.put(LATITUDE, newTaxiAdModel.getLatitude());
            contentValues.put(LONGITUDE, newTaxiAdModel.getLongitude());
            contentValues.put(RADIUS, newTaxiAdModel.getRadius());
            contentValues.put(LENGTH, newTaxiAdModel.getLength());
            contentValues.put(TYPE, newTaxiAdModel.getType());
            contentValues.put(HASH, newTaxiAdModel.getHash());
            contentValues.put(SIZE, newTaxiAdModel.getSize());
            contentValues.put(UPDATE_ID, "");
            database.update(TABLE_TAXI_AD, contentValues, "id=?", new String[]{newTaxiAdModel.getId()});
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Deletes all rows outside any transaction and empties the map only after the delete succeeds,
     * so a failure leaves the map as it was.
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

    /**
     * Returns a new list holding the cached model objects themselves, in HashMap iteration order
     * rather than row order; a failed load gives an empty list.
     */
    public synchronized List<TaxiAdModel> list(){
        if(tableCache.isEmpty()){
            List<TaxiAdModel> list = query();
            if(list != null){
                for (TaxiAdModel taxiAdModel : list) {
                    tableCache.put(taxiAdModel.getId(), taxiAdModel);
                }
            }
        }

        List<TaxiAdModel> list = new ArrayList<>();
        for(Map.Entry<String, TaxiAdModel> entry : tableCache.entrySet()){
           list.add(entry.getValue());
        }
        return list;
    }

    /**
     * Refreshes the map from the table only if it was already loaded; an empty map is left for the
     * next read to load lazily. If the query fails, the map stays empty.
     */
    public synchronized void updateList(){
        if(tableCache.isEmpty()){
            return;
        }
        tableCache.clear();

        List<TaxiAdModel> list = query();
        if(list != null){
            for (TaxiAdModel taxiAdModel : list) {
                tableCache.put(taxiAdModel.getId(), taxiAdModel);
            }
        }
    }

    /**
     * Makes the table match newList and returns true only when something was written. Example:
     * stored A (id 1) and B (id 2), new list A, B2 (id 2, changed), C (id 3). A is equal, B2
     * shares B's id and is updated, C matches nothing and is inserted, and nothing is deleted. An
     * empty newList clears the table if anything was loaded; no change, or a failed write, returns
     * false and keeps the old map.
     */
    public synchronized boolean update(List<TaxiAdModel> newList){
        List<TaxiAdModel> oldList = null;

        if(tableCache.isEmpty()){
            oldList = query();
            if(oldList != null){
                for (TaxiAdModel taxiAdModel : oldList) {
                    tableCache.put(taxiAdModel.getId(), taxiAdModel);
                }
            }
        }


        if(newList.size() == 0) {
            if(!tableCache.isEmpty()){
                return clear();
            }
            return false;
        }

        // When the map was already loaded, the old side of the diff is taken from the map and not
        // read again from the table.
        if(oldList == null){
            oldList = new ArrayList<>();
            for(Map.Entry<String ,TaxiAdModel> entry : tableCache.entrySet()){
                oldList.add(entry.getValue());
            }
        }

        List<TaxiAdModel> updateList= new ArrayList<>();
        List<TaxiAdModel> deleteList = new ArrayList<>();
        List<TaxiAdModel> equalsList = new ArrayList<>();

        for(int i = 0; i < oldList.size(); i++){//以第一维所有元素为主
            TaxiAdModel oldTaxiAdModel = oldList.get(i);
            for(int j = 0; j < newList.size(); j++){
                TaxiAdModel newTaxiAdModel = newList.get(j);
                if(oldTaxiAdModel.equals(newTaxiAdModel)) {
                    equalsList.add(newTaxiAdModel);
                    break;
                }else if(oldTaxiAdModel.getId().equals(newTaxiAdModel.getId())){
                    updateList.add(newTaxiAdModel);
                    break;
                }else if((newList.size() - 1) == j){
                    deleteList.add(oldTaxiAdModel);
                }
            }
        }

        // New models left after removing updates and unchanged ones have no old counterpart and
        // are inserted; removeAll matches them by equals.
        List<TaxiAdModel> insertList = new ArrayList<>(newList);
        insertList.removeAll(updateList);
        insertList.removeAll(equalsList);
        if (insertList.isEmpty() && deleteList.isEmpty() && updateList.isEmpty()) {
            return false;
        }
        SQLiteDatabase database = super.getDatabase();
        // Inserts, deletes and updates share one transaction. An early return false skips
        // setTransactionSuccessful, so endTransaction in finally rolls back every write made so
        // far.
        database.beginTransaction();
        try {
            for (TaxiAdModel taxiAdModel : insertList) {
                if (!insert(taxiAdModel, database)) return false;
            }
            for (TaxiAdModel taxiAdModel : deleteList) {
                if (!delete(taxiAdModel.getId(), database)) return false;
            }
            for (TaxiAdModel taxiAdModel : updateList) {
                if (!update(taxiAdModel, database)) return false;
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        // The map is rebuilt straight from newList rather than read again, so it holds the
        // caller's model objects; when newList repeats an id, the last model wins.
        tableCache.clear();
        for (TaxiAdModel taxiAdModel : newList) {
            tableCache.put(taxiAdModel.getId(), taxiAdModel);
        }
        return true;
    }
}
