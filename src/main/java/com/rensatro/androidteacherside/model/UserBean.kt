/*
 * User record that fastjson fills, with each property bound by JSONField to the JSON key of the
 * same name.
 */
package com.rensatro.androidteacherside.model

import com.alibaba.fastjson.annotation.JSONField

class UserBean {
    @JSONField(name = "classId")
    var classId: Int = 0

    @JSONField(name = "className")
    var className: String = ""

    /**
     * faceUrl, photo, rongCloudToken and schoolAddress are nullable and may hold null despite
     * their empty-string defaults.
     */
    @JSONField(name = "faceUrl")
    var faceUrl: String? = ""

    @JSONField(name = "id")
    var id: Int = 0

    @JSONField(name = "phone")
    var phone: String = ""

    @JSONField(name = "photo")
    var photo: String? = ""

    @JSONField(name = "rongCloudToken")
    var rongCloudToken: String? = ""

    @JSONField(name = "schoolAddress")
    var schoolAddress: String? = ""

    @JSONField(name = "schoolId")
    var schoolId: Int = 0

    @JSONField(name = "schoolName")
    var schoolName: String = ""

    @JSONField(name = "userName")
    var userName: String = ""

    @JSONField(name = "userSign")
    var userSign: String = ""
}
