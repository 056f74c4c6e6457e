/*
 * Mutable value holder of string and integer fields naming a file, its URL, program, page,
 * element, begin time and play date.
 */
package com.obreria.h5player.models

data class ResourceRecord (
    var id: String,
    var fileId: String,
    var fileName: String,
    var url: String,
    var type: Int,
    var len: Int,
    var beginTime: String,
    var programId: String,
    var programName: String,
    var pageId: String,
    var pageName: String,
    var elementId: String,
    var elementName: String,
    var playDate: String
)
