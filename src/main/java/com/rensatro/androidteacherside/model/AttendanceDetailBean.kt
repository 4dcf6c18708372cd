/*
 * Holds one student's name and picture with a list of per-date attendance entries and a
 * firstDayWeek value; fastjson fills it from JSON by key name.
 */
package com.rensatro.androidteacherside.model

import com.alibaba.fastjson.annotation.JSONField

class AttendanceDetailBean {

    var firstDayWeek = 0

    /**
     * The JSON key isVip maps to vip.
     */
    @JSONField(name = "isVip")
    var vip: Int = 0

    var dateData: List<DateData> = listOf()
    var pic = ""
    var studentName = ""

    class DateData {
        var currentFlag = 0
        var flag = 0
        var leaveTimeFlag = 0

        /**
         * The JSON key islegalHolidays maps here.
         */
        @JSONField(name = "islegalHolidays")
        var legalHolidays = 0

        var signState = 0

        @JSONField(name = "isVip")
        var vip = 0
        var date = ""
        var dateStr = ""
        var intoTime = ""
        var outTime = ""
        var acceptName = ""
        var currentDayIntoTime = ""
        var currentDayOutTime = ""
        var leaveFlag = ""
        /**
         * intoPic and outPic are the only nullable fields, so callers must handle null.
         */
        var intoPic: String? = ""
        var outPic: String? = ""
        var sendInName = ""
        var photo = ""
        var label = ""

    }
}
