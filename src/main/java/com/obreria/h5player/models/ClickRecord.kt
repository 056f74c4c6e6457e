/*
 * Records one button click within a program page, keeping times and dates as strings.
 */
package com.obreria.h5player.models

data class ClickRecord(
    var id: String,
    var programId: String,
    var programName: String,
    var pageId: String,
    var pageName: String,
    var btnId: String,
    var btnName: String,
    var clickTime: String,
    var playDate: String
)
