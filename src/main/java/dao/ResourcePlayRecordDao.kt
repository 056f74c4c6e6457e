/*
 * Contract for storing resource play records, reading them by play date and deleting them.
 * insertAll and delete suspend, while both lookups are plain calls and the second accepts a null
 * date.
 */
package dao

import com.obreria.h5player.models.ResourcePlayRecord

interface ResourcePlayRecordDao {
    suspend fun insertAll(records: ArrayList<ResourcePlayRecord>)

    fun queryByDate(playDate: String): MutableList<ResourcePlayRecord>

    suspend fun deleteResourcePlayRecords(records: ArrayList<ResourcePlayRecord>)

    fun getResourcePlayRecordsByPlayDate(playDate: String?): ArrayList<ResourcePlayRecord>
}
