/*
 * Wraps one interaction record for the stats pipeline, either a page click or a resource action,
 * and stores it through the matching database service. Each constructor fills exactly one of the
 * two fields, turns null strings into empty ones and gives the record a fresh random UUID.
 * getRecordType and save both branch on whether the click field is set.
 */
package records

import app.stats.StatsReporter
import com.obreria.h5player.models.ClickRecord
import com.obreria.h5player.models.ResourceRecord
import com.obreria.h5player.sqlite.service.ClickRecordService
import com.obreria.h5player.sqlite.service.ResourceRecordService
import kotlinx.coroutines.runBlocking
import java.util.UUID

/**
 * A click on a page, or an action on a resource, as the H5 page reports it.
 */
class ActionLog : StatsReporter {
    private val click: ClickRecord?
    private val action: ResourceRecord?

    constructor(programId: String?, programName: String?, pageId: String?, pageName: String?,
                btnId: String?, btnName: String?, clickTime: String?) {
        click = ClickRecord(UUID.randomUUID().toString(), programId ?: "", programName ?: "", pageId ?: "",
            pageName ?: "", btnId ?: "", btnName ?: "", clickTime ?: "", "")
        action = null
    }

    constructor(fileId: String?, fileName: String?, url: String?, type: Int, len: Int, beginTime: String?,
                programId: String?, programName: String?, pageId: String?, pageName: String?,
                elementId: String?, elementName: String?) {
        click = null
        action = ResourceRecord(UUID.randomUUID().toString(), fileId ?: "", fileName ?: "", url ?: "", type, len,
            beginTime ?: "", programId ?: "", programName ?: "", pageId ?: "", pageName ?: "",
            elementId ?: "", elementName ?: "", "")
    }

    override fun getRecordType(): String = if (click != null) "ClickRecord" else "ResourceActionRecord"

    /**
     * runBlocking makes save wait on the calling thread until the suspending store completes; the
     * day is written onto the record before it is stored.
     */
    override fun save(day: String) = runBlocking {
        if (click != null) {
            click.playDate = day
            ClickRecordService().saveRecords(arrayListOf(click))
        } else {
            // The !! cannot fail here: a null click means the resource-action constructor ran and
            // set action.
            action!!.playDate = day
            ResourceRecordService().saveRecords(arrayListOf(action))
        }
    }
}
