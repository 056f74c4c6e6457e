/*
 * Contract for storing program play records, reading them by play date and deleting them.
 * insertAll and delete suspend, while both lookups are plain calls and the second accepts a null
 * date.
 */
package dao

import com.obreria.h5player.models.ProgramPlayRecord

interface ProgramPlayRecordDao {
    suspend fun insertAll(records: ArrayList<ProgramPlayRecord>)

    fun queryByDate(playDate: String): MutableList<ProgramPlayRecord>

    suspend fun deleteProgramPlayRecords(records: ArrayList<ProgramPlayRecord>)

    fun getProgramPlayRecordsByPlayDate(playDate: String?): ArrayList<ProgramPlayRecord>
}
