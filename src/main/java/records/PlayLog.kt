/*
 * Wraps one playback record for the stats pipeline, either a program page that played or a
 * resource that played, and stores it through the matching database service. Each constructor
 * fills exactly one of the two fields, replaces null strings with empty ones and assigns a fresh
 * random UUID. getRecordType and save both choose their branch by whether the program field is
 * set.
 */
package records

import app.stats.StatsReporter
import com.obreria.h5player.models.ProgramPlayRecord
import com.obreria.h5player.models.ResourcePlayRecord
import com.obreria.h5player.sqlite.service.ProgramPlayRecordService
import com.obreria.h5player.sqlite.service.ResourcePlayRecordService
import kotlinx.coroutines.runBlocking
import java.util.UUID

/**
 * A program's page, or a resource, that played, as the H5 page reports it.
 */
class PlayLog : StatsReporter {
    private val program: ProgramPlayRecord?
    private val resource: ResourcePlayRecord?

    constructor(programId: String?, programName: String?, pageId: String?, pageName: String?, len: Int,
                beginTime: String?) {
        program = ProgramPlayRecord(UUID.randomUUID().toString(), programId ?: "", programName ?: "", pageId ?: "",
            pageName ?: "", len, beginTime ?: "", "")
        resource = null
    }

    constructor(fileId: String?, fileName: String?, url: String?, type: Int, len: Int, beginTime: String?,
                programId: String?, programName: String?, pageId: String?, pageName: String?,
                elementId: String?, elementName: String?) {
        program = null
        resource = ResourcePlayRecord(UUID.randomUUID().toString(), fileId ?: "", fileName ?: "", url ?: "", type, len,
            beginTime ?: "", programId ?: "", programName ?: "", pageId ?: "", pageName ?: "",
            elementId ?: "", elementName ?: "", "")
    }

    override fun getRecordType(): String = if (program != null) "ProgramPlayRecord" else "ResourcePlayRecord"

    /**
     * runBlocking holds the calling thread until the suspending store finishes; the day is set on
     * the record first, so it is saved with that date.
     */
    override fun save(day: String) = runBlocking {
        if (program != null) {
            program.playDate = day
            ProgramPlayRecordService().saveRecords(arrayListOf(program))
        } else {
            // The !! cannot fail here: a null program means the resource constructor ran and set
            // resource.
            resource!!.playDate = day
            ResourcePlayRecordService().saveRecords(arrayListOf(resource))
        }
    }
}
