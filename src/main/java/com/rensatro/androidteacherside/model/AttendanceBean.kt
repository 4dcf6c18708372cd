/*
 * Holds attendance, attendance-exception, leave and absence counts for a named school and class,
 * plus per-student Item records; fastjson fills the properties by matching JSON keys to their
 * names.
 */
package com.rensatro.androidteacherside.model

import com.alibaba.fastjson.annotation.JSONField
import java.io.Serializable

class AttendanceBean {
    var absenceNumber = 0
    var attendNumber = 0
    var className: String = ""
    var exceptionNumber = 0
    var leaveNumber = 0
    var schoolName: String = ""
    var studentNumber = 0
    var list: List<Item> = listOf()

    /**
     * The JSON key isVip is read into vip.
     */
    @JSONField(name = "isVip")
    var vip = 0

    /**
     * Serializable, unlike the outer class, so single items can be serialized alone.
     */
    class Item : Serializable {
        var intoTime: String = ""
        var leaveName: String = ""
        var outTime: String = ""
        var pic: String = ""
        var signDate: String = ""
        var studentId = 0
        var studentName: String = ""
    }
}
