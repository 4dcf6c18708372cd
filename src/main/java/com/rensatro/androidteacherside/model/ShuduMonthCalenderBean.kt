/*
 * Maps a calendar grouped by year, with each Year holding its Month entries.
 */
package com.rensatro.androidteacherside.model

import com.alibaba.fastjson.annotation.JSONField

/**
 * This property has no JSONField annotation, so it binds under its own name.
 */
data class ShuduMonthCalenderBean(
    var list: List<Year> = listOf()
) {
    data class Year(
        @JSONField(name = "monthList") var monthList: List<Month> = listOf(),
        @JSONField(name = "year") var year: Int = 0
    ) {
        data class Month(
            @JSONField(name = "date") var date: Long = 0,
            @JSONField(name = "id") var id: String = "",
            @JSONField(name = "month") var month: Int = 0,
            @JSONField(name = "studentId") var studentId: Int = 0
        )
    }
}
