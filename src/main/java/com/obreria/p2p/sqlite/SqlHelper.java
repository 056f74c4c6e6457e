/*
 * Creates and opens the SQLite database file.db: a File table of hash, length, report time and
 * state, and a FilePath table that ties paths to File rows through a foreign key. onCreate builds
 * both tables and three indexes, reading sqlite_master before each index so it is only created
 * when missing. onOpen switches on foreign-key enforcement for writable connections, and onUpgrade
 * drops both tables and rebuilds them, discarding stored rows.
 */
package com.obreria.p2p.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class SqlHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "file.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on the existing file, which deletes all
     * rows.
     */
    private static final int DB_VERSION = 1;

    public static final String TABLE_FILE = "File";
    public static final String ID = "id";
    public static final String HASH = "hash";
    public static final String HASH_BYTES = "hashBytes";
    public static final String LENGTH = "length";
    public static final String LENGTH_BYTES = "lengthBytes";
    public static final String REPORT_TIME = "reportTime";
    public static final String STATE = "state";

    public static final String TABLE_FILEPATH = "FilePath";
    public static final String FILE_ID = "fileId";
    public static final String PATH = "path";

    public SqlHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        String sqlTable = "create table if not exists " + TABLE_FILE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + HASH + " TEXT, "
                + HASH_BYTES + " BLOB, "
                + LENGTH + " INTEGER, "
                + LENGTH_BYTES + " BLOB, "
                + REPORT_TIME + " INTEGER, "
                + STATE + " INTEGER)";
        sqLiteDatabase.execSQL(sqlTable);

        sqlTable = "create table if not exists " + TABLE_FILEPATH + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + FILE_ID + " INTEGER, "
                + PATH + " TEXT, "
                + "FOREIGN KEY(" + FILE_ID + ") REFERENCES " + TABLE_FILE + "(id)" + ")";
        sqLiteDatabase.execSQL(sqlTable);

        // count(*) yields exactly one row, so the loop reads a single value; nonzero means
        // index_file already exists.
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT count(*) FROM sqlite_master WHERE type = 'index' AND name = 'index_file'", null);
        boolean idxCreated = false;
        while (cursor.moveToNext()) {
            int count = cursor.getInt(0);
            if (count != 0) {
                idxCreated = true;
            }
        }
        if (!idxCreated) {
            try {
                // Unique on the pair (hash, length), so a second File row with the same pair is
                // rejected; a failure to create the index is only printed.
                sqlTable = "CREATE UNIQUE INDEX index_file  ON " + TABLE_FILE + " (" + HASH + ", " + LENGTH + ");";
                sqLiteDatabase.execSQL(sqlTable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        cursor.close();
        cursor = sqLiteDatabase.rawQuery("SELECT count(*) FROM sqlite_master WHERE type = 'index' AND name = 'index_state'", null);
        idxCreated = false;
        while (cursor.moveToNext()) {
            int count = cursor.getInt(0);
            if (count != 0) {
                idxCreated = true;
            }
        }
        if (!idxCreated) {
            try {
                // Non-unique index on state, so many rows may share a state value.
                sqlTable = "CREATE INDEX index_state  ON " + TABLE_FILE + " (" + STATE + ");";
                sqLiteDatabase.execSQL(sqlTable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        cursor.close();
        cursor = sqLiteDatabase.rawQuery("SELECT count(*) FROM sqlite_master WHERE type = 'index' AND name = 'index_path'", null);
        idxCreated = false;
        while (cursor.moveToNext()) {
            int count = cursor.getInt(0);
            if (count != 0) {
                idxCreated = true;
            }
        }
        cursor.close();
        if (!idxCreated) {
            try {
                // Covers fileId first, then path, so lookups by fileId alone can use it too.
                sqlTable = "CREATE INDEX index_path  ON " + TABLE_FILEPATH + " (" + FILE_ID + ", " + PATH + ");";
                sqLiteDatabase.execSQL(sqlTable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 打开数据库时必须调用的方法
     *
     * @param db 要打开的目标数据库
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Enable foreign key constraints，开启外键约束
        if (!db.isReadOnly()) {
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        //版本更新时，数据库使用新版的
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_FILE);
        // onCreate runs after each drop; its "if not exists" clauses and index checks skip what is
        // still present, so this first call recreates only File and the second recreates only
        // FilePath and index_path.
        onCreate(sqLiteDatabase);

        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_FILEPATH);
        onCreate(sqLiteDatabase);
    }
}
