/*
 * Collects registration details as strings defaulting to empty: contact, password, location,
 * school, class and face image URL.
 */
package com.rensatro.androidteacherside.model

import java.io.Serializable

class RegisterPostBean : Serializable {
    var phone: String = ""
    var name: String = ""
    var password: String = ""
    var province: String = ""
    var city: String = ""
    var district: String = ""
    var schoolId: String = ""
    var schoolName: String = ""
    var classId: String = ""

    var faceUrl: String = ""
}
