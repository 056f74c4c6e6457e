/*
 * Gives each service the shared writable database from the single helper.
 */
package com.obreria.h5player.sqlite;

import android.database.sqlite.SQLiteDatabase;

public abstract class DatabaseServiceBase {

    protected SQLiteDatabase getDatabase() {
        return DatabaseHelper.getInstance().getWritableDatabase();
    }
}
