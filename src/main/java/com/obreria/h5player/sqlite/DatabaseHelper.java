/*
 * Opens the app's single SQLite database file through one shared SQLiteOpenHelper built on the
 * application context. onCreate creates every table the services use, each with IF NOT EXISTS, and
 * onUpgrade runs when a file with an older schema version is opened. The services reach the
 * database only through getInstance, so they all share this one helper and its connection.
 */
package com.obreria.h5player.sqlite;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obreria.h5player.App;

final class DatabaseHelper extends SQLiteOpenHelper {
    private static DatabaseHelper instance;

    private DatabaseHelper() {
        // Schema version 2: a file stored at version 1 triggers onUpgrade once on its next open,
        // while a fresh install runs only onCreate.
        super(App.getInstance(), "ds.db", null, 2);
    }

    /**
     * Lazy singleton, synchronized so that two threads opening the database at the same moment
     * cannot build two helpers for the same file.
     */
    public static synchronized DatabaseHelper getInstance() {
        if (instance == null) {
            instance = new DatabaseHelper();
        }
        return instance;
    }

    @Override
    public final void onCreate(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS table_ad(id VARCHAR, name VARCHAR,startX VARCHAR,startY VARCHAR,endX VARCHAR,endY VARCHAR)");
        db.execSQL("CREATE TABLE IF NOT EXISTS config(id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR, value VARCHAR)");
        db.execSQL("CREATE TABLE IF NOT EXISTS attribute(id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR, value VARCHAR)");
        db.execSQL("CREATE TABLE IF NOT EXISTS extra_attribute(id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR, value VARCHAR)");
        db.execSQL("CREATE TABLE IF NOT EXISTS table_volume(id VARCHAR PRIMARY KEY, beginTime VARCHAR,endTime VARCHAR,volume INTEGER,date VARCHAR,rule VARCHAR)");
        db.execSQL("CREATE TABLE IF NOT EXISTS default_attribute(id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR, value INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS table_power(id VARCHAR PRIMARY KEY, beginTime VARCHAR,endTime VARCHAR,date VARCHAR,rule VARCHAR,type INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS table_download(id VARCHAR PRIMARY KEY, beginTime VARCHAR,endTime VARCHAR,date VARCHAR,rule VARCHAR,downloadSpeed INTEGER,udpUp INTEGER,udpLocalUp INTEGER,udpLocalDown INTEGER,udpDown INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS table_taxi_ad(id VARCHAR, name VARCHAR,url VARCHAR,latitude VARCHAR,longitude VARCHAR,radius integer,length integer,type integer,hash VARCHAR,size integer,update_id VARCHAR)");
        db.execSQL("CREATE TABLE IF NOT EXISTS table_taxi_record(id VARCHAR, adMedia_id VARCHAR,begin_time VARCHAR,end_time VARCHAR,latitude VARCHAR,longitude VARCHAR)");
    }

    @Override
    public final void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Only table_ad is created for a file coming from version 1, and the other tables are left
        // as they are. IF NOT EXISTS keeps the call harmless if table_ad is already there.
        if (oldVersion == 1) {
            db.execSQL("CREATE TABLE IF NOT EXISTS table_ad(id VARCHAR, name VARCHAR,startX VARCHAR,startY VARCHAR,endX VARCHAR,endY VARCHAR)");
        }
    }
}
