/*
 * Serializable holder of class settings, each stored as a string that defaults to empty.
 */
package com.rensatro.androidteacherside.model

import java.io.Serializable

class ClassInfoBean : Serializable {
    var saveLiveRecord: String = ""
    var auditState: String = "" // 点名
    var attendanceTime: String = ""// 开启点名规定时间
    var attendanceOverTime: String = ""// 结束点名规定时间
}
