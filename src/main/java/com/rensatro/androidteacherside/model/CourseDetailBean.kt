/*
 * Serializable course record that fastjson fills using the key names given in JSONField.
 * Attachments arrive in one general list plus four lists split by kind, all holding
 * CoursePictureBean items.
 */
package com.rensatro.androidteacherside.model

import com.alibaba.fastjson.annotation.JSONField

import java.io.Serializable

class CourseDetailBean : Serializable {

    @JSONField(name = "attachmentCount")
    var attachmentCount: Int = 0

    @JSONField(name = "id")
    var id: String = "0"

    /**
     * status has no JSONField, so fastjson binds it by its property name.
     */
    var status: Int = 0

    @JSONField(name = "detailId")
    var detailId: Int = 0

    @JSONField(name = "date")
    var date: String = ""

    @JSONField(name = "time")
    var time: String = ""

    @JSONField(name = "subjectId")
    var subjectId: Int = 0

    @JSONField(name = "courseName")
    var courseName: String? = ""

    @JSONField(name = "theme")
    var theme: String? = ""

    /**
     * Defaults to PRIVATE, whose code is 3; the field stays a raw int, so a code the enum lacks is
     * kept as it is.
     */
    @JSONField(name = "permission")
    var permission: Int = CoursePermissionEnum.PRIVATE.permission

    @JSONField(name = "content")
    var content: String? = ""

    @JSONField(name = "subjectUrl")
    var subjectUrl: String = ""

    var photo: String? = ""

    var userName: String? = ""

    var list = mutableListOf<CoursePictureBean>()

    // 文档
    var txtJson = mutableListOf<CoursePictureBean>()

    // 语音
    var audioJson = mutableListOf<CoursePictureBean>()

    // 视频
    var videoJson = mutableListOf<CoursePictureBean>()

    // 图片
    var pictureJson = mutableListOf<CoursePictureBean>()

}
