/*
 * Saves batches of resource play records and reads them back for one date string through
 * ResourcePlayRecordDao on the shared database.
 */
package com.obreria.h5player.sqlite.service

import com.obreria.h5player.models.ResourcePlayRecord
import com.obreria.h5player.sqlite.DatabaseAccess

internal class ResourcePlayRecordService : DatabaseAccess() {

    suspend fun saveRecords(data: java.util.ArrayList<ResourcePlayRecord>) {
        database().resourcePlayRecordDao().insertAll(data)
    }

    /**
     * Runs synchronously on the calling thread, which must not be the main thread since the
     * builder does not allow it.
     */
    fun queryRecords(recordDate: String): MutableList<ResourcePlayRecord> {
        return database().resourcePlayRecordDao().queryByDate(recordDate)
    }
}
