/*
 * Contract for storing click records, reading them by play date and deleting them. Insert and
 * delete suspend, while both queries are plain calls.
 */
package dao

import com.obreria.h5player.models.ClickRecord

interface ClickRecordDao {
    suspend fun insertAll(records: ArrayList<ClickRecord>)

    fun queryByDate(playDate: String): MutableList<ClickRecord>

    suspend fun deleteClickRecords(records: ArrayList<ClickRecord>)

    fun getClickRecordsByPlayDate(playDate: String?): ArrayList<ClickRecord>
}
