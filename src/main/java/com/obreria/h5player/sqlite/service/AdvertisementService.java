/*
 * Stores ad screen areas (an id, a name and start and end coordinates) in table_ad and mirrors
 * them in a map keyed by id. list fills the map from the table when it is empty and returns a copy
 * of its values. update compares an incoming list with the stored rows, applies inserts, deletes
 * and updates in one transaction, and then rebuilds the map from the incoming list. The public
 * methods are synchronized, so the map and the table change together.
 */
package com.obreria.h5player.sqlite.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obreria.h5player.models.AdAreaModel;
import com.obreria.h5player.sqlite.DatabaseServiceBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdvertisementService extends DatabaseServiceBase {
    private static final String TABLE_AD = "table_ad";
    public static final String SQL = "CREATE TABLE IF NOT EXISTS table_ad(id VARCHAR, name VARCHAR,startX VARCHAR,startY VARCHAR,endX VARCHAR,endY VARCHAR)";
    private static final String ID = "id";
    private static final String NAME = "name";
    private static final String START_X = "startX";
    private static final String START_Y = "startY";
    private static final String END_X = "endX";
    private static final String END_Y = "endY";
    /**
     * Cache of rows by id. An empty map means "not loaded yet", so an empty table is queried again
     * on every list call.
     */
    private HashMap<String, AdAreaModel> tableCache;

    AdvertisementService() {
        tableCache = new HashMap<>();
    }

    private boolean delete(final String id, final SQLiteDatabase db) {
        try {
            // Removes every row with this id, because table_ad has no primary key and can hold
            // several rows with the same id.
            db.delete(TABLE_AD, ID + "=?", new String[]{id});
        } catch (final Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private boolean insert(final AdAreaModel model, final SQLiteDatabase db) {
        try {
            final ContentValues values = new ContentValues();
            values.put(ID, model.getId());
            values.put(NAME, model.getName());
            values.put(START_X, model.getStartX());
            values.put(START_Y, model.getStartY());
            values.put(END_X, model.getEndX());
            values.put(END_Y, model.getEndY());
            // insertOrThrow raises an exception on failure instead of returning -1, and the catch
            // turns that into false for updateAll.
            db.insertOrThrow(TABLE_AD, null, values);
        } catch (final Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private List<AdAreaModel> query() {
        Cursor cursor = null;
        try {
            final List<AdAreaModel> list = new ArrayList<>();
            // Reads every column of every row. The coordinates are stored as VARCHAR but read back
            // with getInt, which relies on SQLite converting numeric text to an integer.
            cursor = super.getDatabase().query(TABLE_AD, null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                final AdAreaModel model = new AdAreaModel();
                final String id = cursor.getString(cursor.getColumnIndex(ID));
                final String name = cursor.getString(cursor.getColumnIndex(NAME));
                final int startX = cursor.getInt(cursor.getColumnIndex(START_X));
                final int startY = cursor.getInt(cursor.getColumnIndex(START_Y));
                final int endX = cursor.getInt(cursor.getColumnIndex(END_X));
                final int endY = cursor.getInt(cursor.getColumnIndex(END_Y));
                model.setId(id);
                model.setName(name);
                model.setStartX(startX);
                model.setStartY(startY);
                model.setEndX(endX);
                model.setEndY(endY);
                list.add(model);
            }
            return list;
        } catch (final Exception e) {
            e.printStackTrace();
            // Returning null rather than an empty list lets list and update tell a failed read
            // from an empty table, and in that case both leave the cache empty.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private boolean update(final AdAreaModel model, final SQLiteDatabase db) {
        try {
            final ContentValues values = new ContentValues();
            values.put(NAME, model.getName());
            values.put(ID, model.getId());
            values.put(START_X, model.getStartX());
            values.put(START_Y, model.getStartY());
            values.put(END_X, model.getEndX());
            values.put(END_Y, model.getEndY());
            db.update(TABLE_AD, values, ID + "=?", new String[]{model.getId()});
        } catch (final Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Runs in one transaction. If any step returns false, the method returns before
     * setTransactionSuccessful, and endTransaction in finally then rolls back every change made so
     * far.
     */
    private boolean updateAll(final List<AdAreaModel> list2Insert, final List<AdAreaModel> list2Delete, final List<AdAreaModel> list2Update) {
        final SQLiteDatabase db = super.getDatabase();
        db.beginTransaction();
        try {
            for (final AdAreaModel item : list2Insert) {
                if (!insert(item, db)) {
                    return false;
                }
            }
            for (final AdAreaModel item : list2Delete) {
                if (!delete(item.getId(), db)) {
                    return false;
                }
            }
            for (final AdAreaModel item : list2Update) {
                if (!update(item, db)) {
                    return false;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * 清除数据库中的内容，并清除缓存map
     */
    public synchronized boolean clear() {
        final SQLiteDatabase db = super.getDatabase();
        try {
            db.delete(TABLE_AD, null, null);
            tableCache.clear();
        } catch (final Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public synchronized List<AdAreaModel> list() {
        // Loads the cache on first use or after clear. Later calls are served from the map alone.
        if (tableCache.isEmpty()) {
            final List<AdAreaModel> list = query();
            if (list != null) {
                for (final AdAreaModel item : list) {
                    tableCache.put(item.getId(), item);
                }
            }
        }
        // Returns a new list, so callers can change it without altering the map, but the model
        // objects inside are the cached ones.
        final List<AdAreaModel> list = new ArrayList<>();
        for (final Map.Entry<String, AdAreaModel> item : tableCache.entrySet()) {
            list.add(item.getValue());
        }
        return list;
    }

    /**
     * 用传入的列表同步数据库和缓存：新的插入，变化的更新，不再存在的删除。没有任何变化时返回false
     */
    public synchronized boolean update(final List<AdAreaModel> list) {
        List<AdAreaModel> oldData = null;
        if (tableCache.isEmpty()) {
            oldData = query();
            if (oldData != null) {
                for (final AdAreaModel item : oldData) {
                    tableCache.put(item.getId(), item);
                }
            }
        }
        // An empty incoming list means remove everything. It returns false without writing when
        // nothing was stored; otherwise it returns the result of clear.
        if (list.size() == 0) {
            return !tableCache.isEmpty() && clear();
        }
        if (oldData == null) {
            oldData = new ArrayList<>();
            for (final Map.Entry<String, AdAreaModel> item : tableCache.entrySet()) {
                oldData.add(item.getValue());
            }
        }
        final List<AdAreaModel> list2Insert = new ArrayList<>();
        final List<AdAreaModel> list2Update = new ArrayList<>();
        final List<AdAreaModel> list2Delete = new ArrayList<>();
        final List<AdAreaModel> listEquals = new ArrayList<>();
        // For each stored model, scan the incoming list. An equal model goes to listEquals, a
        // model with the same id but different fields goes to list2Update, and a stored model that
        // reaches the last index with neither match is marked for deletion. Example: stored A and
        // B, incoming A' (same id as A) and C. A matches A' by id, so A' is updated. B matches
        // nothing up to C at index 1, so B is deleted.
        for (final AdAreaModel oldModel : oldData) {
            for (int i = 0; i < list.size(); i++) {
                final AdAreaModel newModel = list.get(i);
                if (oldModel.equals(newModel)) {
                    listEquals.add(newModel);
                    break;
                } else if (oldModel.getId().equals(newModel.getId())) {
                    list2Update.add(newModel);
                    break;
                } else {
                    if (list.size() - 1 == i) {
                        list2Delete.add(oldModel);
                    }
                }
            }
        }
        // Any incoming model that matched nothing stored is new. In the example above, removing A'
        // from [A', C] leaves C to insert. removeAll uses the models' equals, the same comparison
        // the loop uses.
        list2Insert.addAll(list);
        list2Insert.removeAll(list2Update);
        list2Insert.removeAll(listEquals);
        // Writes and rebuilds the cache only when something changed; afterwards the map holds
        // exactly the incoming list. It returns false both when nothing changed and when the write
        // failed.
        if (list2Insert.size() > 0 || list2Delete.size() > 0 || list2Update.size() > 0) {
            if (!updateAll(list2Insert, list2Delete, list2Update)) {
                return false;
            }
            tableCache.clear();
            for (final AdAreaModel m : list) {
                tableCache.put(m.getId(), m);
            }
            return true;
        }
        return false;
    }
}
