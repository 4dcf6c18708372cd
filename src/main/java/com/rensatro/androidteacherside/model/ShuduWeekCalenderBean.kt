/*
 * Models a nested calendar of week records grouped by year, then month, then week. Every list
 * defaults to empty. Each Week holds its range's start and end month and day and builds a display
 * label from them.
 */
package com.rensatro.androidteacherside.model

import com.alibaba.fastjson.annotation.JSONField
import com.rensatro.wd.library.util.Handler_Text

data class ShuduWeekCalenderBean(var list: List<Year> = emptyList()) {
    data class Year(var monthList: List<Month> = emptyList(), var year: Int = 0) {
        data class Month(var month: Int = 0, var weekList: List<Week> = emptyList()) {
            data class Week(
                @JSONField(name = "classId") var classId: Int = 0,
                @JSONField(name = "createDate") var createDate: String = "",
                @JSONField(name = "endDay") var endDay: String = "",
                @JSONField(name = "endMonth") var endMonth: Int = 0,
                @JSONField(name = "id") var id: String = "",
                @JSONField(name = "startDay") var startDay: String = "",
                @JSONField(name = "startMonth") var startMonth: Int = 0,
                @JSONField(name = "studentId") var studentId: Int = 0,
                @JSONField(name = "week") var week: Int = 0,
                @JSONField(name = "year") var year: Int = 0
            ) {
                /**
                 * Months are Ints and days are Strings, and each passes through addPrefixZero. For
                 * startMonth 3, startDay "28", endMonth 4 and endDay "3", the label is the four
                 * helper results in the order month, day, month, day, joined as "a.b-c.d".
                 */
                fun getDialogTime(): String = "${Handler_Text.addPrefixZero(startMonth)}.${Handler_Text.addPrefixZero(startDay)}-${Handler_Text.addPrefixZero(endMonth)}.${Handler_Text.addPrefixZero(endDay)}"
            }
        }
    }
}
