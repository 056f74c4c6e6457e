/*
 * Keeps a catalogue of local files keyed by content (hex of the hash bytes plus the length) in two
 * SQLite tables: File rows with a numeric state and FilePath rows linking a path to a File id.
 * Every private helper opens its own database, does one insert, delete, update or query, and
 * closes it, so no transaction spans several steps; the public synchronized methods chain these
 * helpers and are serialized on this instance. State 0 is set when content is added or added
 * again, 1 by markSynchronized, and 2 only by maintain, when a file has no paths left. maintain
 * drops paths missing from disk and then recomputes each file's state, and add, both remove
 * overloads, removeAll and findExistedFilePath call it after deleting paths.
 */
package com.obreria.p2p.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.obreria.p2p.util.ByteArrayTool;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class SqlManager {

    /**
     * Used by most log calls; constraint failures in the two insert helpers log with an empty tag
     * instead.
     */
    private static final String TAG = "SQLError";

    private SqlHelper sqlHelper;

    /**
     * parseFile reads these by name, so every column it reads must stay listed here.
     */
    private static final String[] FILE_COLS = new String[]{"id", "hash", "hashBytes", "length", "lengthBytes", "reportTime", "state"};

    /**
     * parseFilePath reads these by name, so each column it reads must stay in this array.
     */
    private static final String[] FILE_PATH_COLS = new String[]{"id", "fileId", "path"};

    public SqlManager(Context context) {
        this.sqlHelper = new SqlHelper(context);
    }

    /**
     * Returns false on any insert failure; ending the transaction without marking it successful
     * rolls the insert back. add ignores this result and re-queries by hash and length instead.
     */
    private boolean addFile(String hash, byte[] hashBytes, long length, byte[] lengthBytes, long reportTime, int state) {
        SQLiteDatabase db = null;
        boolean result = true;
        try {
            db = this.sqlHelper.getWritableDatabase();
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("hash", hash);
            values.put("hashBytes", hashBytes);
            values.put("length", length);
            values.put("lengthBytes", lengthBytes);
            values.put("reportTime", reportTime);
            values.put("state", state);
            db.insertOrThrow("File", null, values);
            db.setTransactionSuccessful();
        } catch (SQLiteConstraintException e) {
            result = false;
            Log.e("", e.getMessage());
        } catch (Exception e) {
            result = false;
            Log.e(TAG, "", e);
        } finally {
            // db is null only if getWritableDatabase threw, and then there is no transaction to
            // end.
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
        return result;
    }

    /**
     * Links a path to an existing File id; like addFile, returns false and rolls back on any
     * failure.
     */
    private boolean addFilePath(int fileId, String path) {
        SQLiteDatabase db = null;
        boolean result = true;
        try {
            db = this.sqlHelper.getWritableDatabase();
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("fileId", fileId);
            values.put("path", path);
            db.insertOrThrow("FilePath", null, values);
            db.setTransactionSuccessful();
        } catch (SQLiteConstraintException e) {
            result = false;
            Log.e("", e.getMessage());
        } catch (Exception e) {
            result = false;
            Log.e(TAG, "", e);
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
        return result;
    }

    /**
     * Returns the number of File rows deleted, or 0 on any error. Linked FilePath rows are not
     * touched here.
     */
    private int deleteFileById(int id) {
        SQLiteDatabase db = null;
        int count = 0;
        try {
            db = this.sqlHelper.getWritableDatabase();
            db.beginTransaction();
            count = db.delete("File", "id=?", new String[]{String.valueOf(id)});
            db.setTransactionSuccessful();
            // Returning from the try still runs finally, so the commit happens before the count
            // reaches the caller.
            return count;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
        return 0;
    }

    /**
     * A null where clause deletes every FilePath row, and delete reports how many went.
     */
    private int deleteFilePathAll() {
        SQLiteDatabase db = null;
        int count = 0;
        try {
            db = this.sqlHelper.getWritableDatabase();
            db.beginTransaction();
            count = db.delete("FilePath", null, null);
            db.setTransactionSuccessful();
            return count;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
        return 0;
    }

    /**
     * Deletes one FilePath row by its own id, not by fileId; returns 0 when none matched or on
     * error.
     */
    private int deleteFilePathById(int id) {
        SQLiteDatabase db = null;
        int count = 0;
        try {
            db = this.sqlHelper.getWritableDatabase();
            db.beginTransaction();
            count = db.delete("FilePath", "id = ?", new String[]{String.valueOf(id)});
            db.setTransactionSuccessful();
            return count;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
        return 0;
    }

    /**
     * Deletes by exact path text, so "/a/b" and "/a/b/" count as different paths.
     */
    private int deleteFilePathByName(String name) {
        SQLiteDatabase db = null;
        int count = 0;
        try {
            db = this.sqlHelper.getWritableDatabase();
            db.beginTransaction();
            count = db.delete("FilePath", "path = ?", new String[]{name});
            db.setTransactionSuccessful();
            return count;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
        return 0;
    }

    /**
     * Returns the first matching row, or null when there is none or the query throws.
     */
    private FileModel findFileByFileId(int fileId) {
        FileModel model = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = this.sqlHelper.getReadableDatabase();
            cursor = db.query("File", FILE_COLS, "id = ?", new String[]{String.valueOf(fileId)}, null, null, null);
            // A fresh cursor sits before the first row, so one moveToNext reads the first match.
            if (cursor.moveToNext()) {
                model = parseFile(cursor);
            }
            return model;
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }
        return model;
    }

    /**
     * Only the first row matching both hash and length is used; null means unknown content or a
     * query error.
     */
    private FileModel findFileByHashAndLength(String hash, long length) {
        FileModel model = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = this.sqlHelper.getReadableDatabase();
            cursor = db.query("File", FILE_COLS, "hash = ? and length = ?", new String[]{hash, String.valueOf(length)}, null, null, null);
            if (cursor.moveToNext()) {
                model = parseFile(cursor);
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }
        return model;
    }

    /**
     * On an error partway through the loop, the rows parsed so far are still returned.
     */
    private List<FileModel> findFileListAll() {
        List<FileModel> list = new ArrayList<FileModel>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = this.sqlHelper.getReadableDatabase();
            cursor = db.query("File", FILE_COLS, null, null, null, null, null);
            while (cursor.moveToNext()) {
                list.add(parseFile(cursor));
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }
        return list;
    }

    /**
     * Rows with the given state; an empty list on error.
     */
    private List<FileModel> findFileListByState(int state) {
        List<FileModel> list = new ArrayList<FileModel>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = this.sqlHelper.getReadableDatabase();
            cursor = db.query("File", FILE_COLS, "state = ?", new String[]{String.valueOf(state)}, null, null, null);
            while (cursor.moveToNext()) {
                list.add(parseFile(cursor));
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }
        return list;
    }


    /**
     * Exact path match; more than one row can come back, possibly linked to different files.
     */
    private List<FilePathModel> findFilePathByName(String name) {
        List<FilePathModel> list = new ArrayList<FilePathModel>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = this.sqlHelper.getReadableDatabase();
            cursor = db.query("FilePath", FILE_PATH_COLS, "path = ?", new String[]{name}, null, null, null);
            while (cursor.moveToNext()) {
                list.add(parseFilePath(cursor));
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }
        return list;
    }

    private List<FilePathModel> findFilePathListAll() {
        List<FilePathModel> list = new ArrayList<FilePathModel>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = this.sqlHelper.getReadableDatabase();
            cursor = db.query("FilePath", FILE_PATH_COLS, null, null, null, null, null);
            while (cursor.moveToNext()) {
                list.add(parseFilePath(cursor));
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }
        return list;
    }

    private List<FilePathModel> findFilePathListByFileId(int fileId) {
        List<FilePathModel> list = new ArrayList<FilePathModel>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = this.sqlHelper.getReadableDatabase();
            cursor = db.query("FilePath", FILE_PATH_COLS, "fileId = ?", new String[]{String.valueOf(fileId)}, null, null, null);
            while (cursor.moveToNext()) {
                list.add(parseFilePath(cursor));
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }
        return list;
    }


    /**
     * Order matters: paths missing from disk are pruned first, so the second pass counts only live
     * links. Example: a file in state 1 whose only path was just deleted goes to 2, and a file in
     * state 2 that has gained a path goes back to 0. Each state change also sets reportTime to the
     * current time.
     */
    private void maintain() {
        List<FilePathModel> filePathModels = findFilePathListAll();
        for (FilePathModel fp : filePathModels) {
            File f = new File(fp.getPath());
            if (!f.exists()) {
                deleteFilePathById(fp.getId());
            }
        }
        List<FileModel> fileModels = findFileListAll();
        for (FileModel file : fileModels) {
            List<FilePathModel> fps = findFilePathListByFileId(file.getId());
            int state = file.getState();
            if (fps.size() == 0) {
                if (state == 0 || state == 1) {//已上传或未上传
                    updateFileState(file.getId(), 2);
                }
            } else {
                if (state == 2) {
                    updateFileState(file.getId(), 0);
                }
            }
        }
    }

    /**
     * Copies one File row at the cursor's current position; the caller advances the cursor.
     */
    private FileModel parseFile(Cursor cursor) {
        FileModel model = new FileModel();
        model.setId(cursor.getInt(cursor.getColumnIndex("id")));
        model.setHash(cursor.getString(cursor.getColumnIndex("hash")));
        model.setHashBytes(cursor.getBlob(cursor.getColumnIndex("hashBytes")));
        model.setLength(cursor.getLong(cursor.getColumnIndex("length")));
        model.setLengthBytes(cursor.getBlob(cursor.getColumnIndex("lengthBytes")));
        model.setReportTime(cursor.getLong(cursor.getColumnIndex("reportTime")));
        model.setState(cursor.getInt(cursor.getColumnIndex("state")));
        return model;
    }


    /**
     * Copies one FilePath row at the cursor's current position.
     */
    private FilePathModel parseFilePath(Cursor cursor) {
        FilePathModel model = new FilePathModel();
        model.setId(cursor.getInt(cursor.getColumnIndex("id")));
        model.setFileId(cursor.getInt(cursor.getColumnIndex("fileId")));
        model.setPath(cursor.getString(cursor.getColumnIndex("path")));
        return model;
    }

    /**
     * Sets state and stamps reportTime for the matching row. The update count is ignored, so true
     * is returned even when no row matched; false only on an exception.
     */
    private boolean updateFileState(String hash, long length, int state) {
        SQLiteDatabase db = null;
        boolean result = true;
        try {
            db = this.sqlHelper.getWritableDatabase();
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("state", state);
            values.put("reportTime", System.currentTimeMillis());
            db.update("File", values, "hash=? and length=?", new String[]{hash, String.valueOf(length)});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "", e);
            result = false;
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
        return result;
    }

    /**
     * Records that path now holds this content. Example: "/a" was linked to file 5 and now hashes
     * to file 7: the old link is deleted, (7, "/a") is inserted, and maintain then moves file 5 to
     * state 2 if it has no other path. If "/a" is already linked to file 7, no second row is
     * added.
     */
    public synchronized void add(byte[] hashBytes, long length, String path) {
        // The hex string is the lookup key; the length is stored both as a number and as the bytes
        // longToByteArray returns.
        String hash = ByteArrayTool.bytesToHexString(hashBytes);
        byte[] lengthBytes = ByteArrayTool.longToByteArray(length);
        FileModel fm = findFileByHashAndLength(hash, length);
        if (fm == null) {//没有这个记录
            // New content starts in state 0 with reportTime 0. The row is read back to get its
            // generated id; if it still isn't there, the insert failed and nothing is linked.
            addFile(hash, hashBytes, length, lengthBytes, 0, 0);
            fm = findFileByHashAndLength(hash, length);
            if (fm == null) return;
        } else {
            // Known content is queued again as state 0, even if it was in state 1 or 2.
            updateFileState(hash, length, 0);
        }
        int fileId = fm.getId();
        List<FilePathModel> fps = findFilePathByName(path);
        boolean hasSameFilePath = false;
        boolean maintain = false;
        for (FilePathModel fp : fps) {
            if (fp.getFileId() == fileId) {
                hasSameFilePath = true;
            } else {
                int count = deleteFilePathById(fp.getId());
                if (count > 0) {
                    maintain = true;
                }
            }
        }
        if (!hasSameFilePath) {
            addFilePath(fileId, path);
        }
        // maintain is needed only when a link to other content was removed, since that content may
        // now have no paths.
        if (maintain) {
            maintain();
        }
    }


    /**
     * Files whose paths are all gone, as set by maintain.
     */
    public synchronized List<FileModel> findDeleted() {
        return findFileListByState(2);
    }


    /**
     * Returns the linked paths that still exist on disk, or an empty list for unknown content.
     * Missing paths are deleted as a side effect, and maintain may then move this file to state 2.
     */
    public synchronized List<String> findExistedFilePath(byte[] hashBytes, long length) {
        String hash = ByteArrayTool.bytesToHexString(hashBytes);
        List<String> list = new LinkedList<String>();
        FileModel file = findFileByHashAndLength(hash, length);
        if (file == null) {
            return list;
        }
        boolean maintain = false;
        List<FilePathModel> fps = findFilePathListByFileId(file.getId());
        for (FilePathModel fp : fps) {
            String path = fp.getPath();
            File f = new File(path);
            if (f.exists()) {
                list.add(path);
            } else {
                deleteFilePathById(fp.getId());
                maintain = true;
            }
        }
        if (maintain) {
            maintain();
        }
        return list;
    }

    /**
     * Returns null unless the path has exactly one link and its File row still exists; the result
     * is the stored hex hash.
     */
    public synchronized String findFileHash(String path) {
        List<FilePathModel> fps = findFilePathByName(path);
        if (fps.size() != 1) {
            return null;
        }
        FilePathModel filePath = fps.get(0);
        FileModel file = findFileByFileId(filePath.getFileId());
        if (file == null) {
            return null;
        }
        return file.getHash();
    }

    /**
     * Files queued by add or reset by maintain that have not been marked synchronized.
     */
    public synchronized List<FileModel> findUnsynchronized() {
        return findFileListByState(0);
    }

    /**
     * True even when no row matches hash and length; false only if the update threw.
     */
    public synchronized boolean markSynchronized(byte[] hashBytes, long length) {
        String hash = ByteArrayTool.bytesToHexString(hashBytes);
        return updateFileState(hash, length, 1);
    }

    /**
     * Deletes the File row only when it is in state 2, so content that still has paths, or is
     * queued or synchronized, is kept.
     */
    public synchronized void remove(byte[] hashBytes, long length) {
        String hash = ByteArrayTool.bytesToHexString(hashBytes);
        FileModel file = findFileByHashAndLength(hash, length);
        if (file == null) {
            return;
        }
        if (file.getState() != 2) {
            return;
        }
        deleteFileById(file.getId());
    }

    /**
     * Drops every path link; maintain then moves every file in state 0 or 1 to state 2.
     */
    public synchronized void removeAll() {
        int count = deleteFilePathAll();
        if (count > 0) {
            maintain();
        }
    }

    /**
     * Unlinks this path from whatever content it held; maintain runs only when a row was actually
     * deleted.
     */
    public synchronized void remove(String path) {
        int count = deleteFilePathByName(path);
        if (count > 0) {
            maintain();
        }

    }

    /**
     * Same as the hash-and-length overload but targets the row by id; maintain uses it for its
     * state changes.
     */
    private boolean updateFileState(int fileId, int newState) {
        SQLiteDatabase db = null;
        boolean result = true;
        try {
            db = this.sqlHelper.getWritableDatabase();
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("state", newState);
            values.put("reportTime", System.currentTimeMillis());
            db.update("File", values, "id=?", new String[]{String.valueOf(fileId)});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "", e);
            result = false;
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
        return result;
    }
}
