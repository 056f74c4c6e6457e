/*
 * Gives the record services lazy access to one shared AppDatabase file named "record", built from
 * the application's base context on first use.
 */
package com.obreria.h5player.sqlite

import android.content.Context
import androidx.room.Room
import com.obreria.h5player.App

abstract class DatabaseAccess {

    protected fun database(): AppDatabase {
        val context: Context = App.getInstance().baseContext

        var database: AppDatabase? = AppDatabase.getInstance()
        if (database == null) {
            // The second read under the lock on the AppDatabase companion stops two threads from
            // each building and storing a database.
            kotlin.synchronized(AppDatabase) {
                database = AppDatabase.getInstance()
                if (database == null) {
                    val databaseBuilder = Room.databaseBuilder(context, AppDatabase::class.java, "record")
                    databaseBuilder.addCallback(DatabaseCallback())
                    database = databaseBuilder.build()
                    AppDatabase.setInstance(database!!)
                }
            }
        }
        return database!!
    }
}
