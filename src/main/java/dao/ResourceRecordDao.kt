/*
 * Contract for saving resource records with a suspend insert and reading them by play date.
 */
package dao

import com.obreria.h5player.models.ResourceRecord

interface ResourceRecordDao {
    suspend fun insertAll(records: ArrayList<ResourceRecord>)

    fun queryByDate(playDate: String): MutableList<ResourceRecord>
}
