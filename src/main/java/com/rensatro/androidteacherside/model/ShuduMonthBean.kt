/*
 * Maps one page of monthly picture entries from the JSON keys named in the fastjson annotations,
 * with the paging counters pageNo, pageSize and total kept beside the list.
 */
package com.rensatro.androidteacherside.model

import com.alibaba.fastjson.annotation.JSONField

data class ShuduMonthBean(
    @JSONField(name = "monthList") var monthList: List<Month> = listOf(),
    @JSONField(name = "pageNo") var pageNo: Int = 0,
    @JSONField(name = "pageSize") var pageSize: Int = 0,
    @JSONField(name = "total") var total: Int = 0
) {
    /**
     * Keeps the timestamp and separate year and month numbers as given, with no check that they
     * agree.
     */
    data class Month(
        @JSONField(name = "date") var date: Long = 0,
        @JSONField(name = "month") var month: Int = 0,
        @JSONField(name = "picture") var picture: String = "",
        @JSONField(name = "year") var year: Int = 0
    )
}
