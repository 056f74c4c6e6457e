/*
 * Room callback attached by DatabaseAccess; its onCreate does nothing when the database is first
 * created.
 */
package com.obreria.h5player.sqlite

import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase

class DatabaseCallback : RoomDatabase.Callback() {
    override fun onCreate(db: SupportSQLiteDatabase) {
    }
}
