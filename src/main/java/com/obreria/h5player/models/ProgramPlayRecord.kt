/*
 * Records one program page play: its len, begin time and play date.
 */
package com.obreria.h5player.models

data class ProgramPlayRecord(
    var id: String,
    var programId: String,
    var programName: String,
    var pageId: String,
    var pageName: String,
    var len: Int,
    var beginTime: String,
    var playDate: String
)
