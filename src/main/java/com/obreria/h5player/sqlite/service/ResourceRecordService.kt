/*
 * Saves batches of resource records and reads them back for one date string through
 * ResourceRecordDao on the shared database.
 */
package com.obreria.h5player.sqlite.service

import com.obreria.h5player.models.ResourceRecord
import com.obreria.h5player.sqlite.DatabaseAccess

internal class ResourceRecordService : DatabaseAccess() {

    suspend fun saveRecords(data: java.util.ArrayList<ResourceRecord>) {
        database().resourceRecordDao().insertAll(data)
    }

    /**
     * Blocks the calling thread; Room throws when this is called from the main thread with this
     * builder.
     */
    fun queryRecords(recordDate: String): MutableList<ResourceRecord> {
        return database().resourceRecordDao().queryByDate(recordDate)
    }
}
