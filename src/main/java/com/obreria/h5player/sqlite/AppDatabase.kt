/*
 * Declares the Room database that holds program play, resource play, resource and click records,
 * and keeps the single built instance in a volatile companion field. Its schema version comes from
 * BuildConfig.DVERSION and no schema is exported. DatabaseAccess builds the instance and stores it
 * through setInstance.
 */
package com.obreria.h5player.sqlite

import androidx.room.Database
import androidx.room.RoomDatabase
import com.obreria.h5player.BuildConfig
import com.obreria.h5player.models.ClickRecord
import com.obreria.h5player.models.ProgramPlayRecord
import com.obreria.h5player.models.ResourcePlayRecord
import com.obreria.h5player.models.ResourceRecord
import dao.ClickRecordDao
import dao.ProgramPlayRecordDao
import dao.ResourcePlayRecordDao
import dao.ResourceRecordDao

@Database(
    entities = [
        ProgramPlayRecord::class,
        ResourcePlayRecord::class,
        ResourceRecord::class,
        ClickRecord::class,
   ],
    version = BuildConfig.DVERSION, exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {

    abstract fun programPlayRecordDao(): ProgramPlayRecordDao

    abstract fun resourcePlayRecordDao(): ResourcePlayRecordDao

    abstract fun resourceRecordDao(): ResourceRecordDao

    abstract fun clickRecordDao(): ClickRecordDao


    companion object {
        /**
         * Volatile so an instance stored by one thread is visible to the unlocked first check in
         * DatabaseAccess on other threads.
         */
        @Volatile
        private var instance: AppDatabase? = null

        /**
         * Returns null until setInstance has been called once.
         */
        fun getInstance() = instance

        fun setInstance(database: AppDatabase) {
            instance = database
        }
    }
}
