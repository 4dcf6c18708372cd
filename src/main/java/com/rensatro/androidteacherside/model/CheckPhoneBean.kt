/*
 * Holds school and class ids and names, plus a user type.
 */
package com.rensatro.androidteacherside.model

class CheckPhoneBean {
    var classId = 0
    var schoolId = 0
    var schoolName = ""
    var userType = ""
    var className = ""
}
