/*
 * Mutable holder for one observation entry to save, with snake_case fields and no JSON
 * annotations.
 */
package com.rensatro.androidteacherside.model

import com.rensatro.androidteacherside.config.UserConfig

class ObserveSaveBean {

    var child_item_id = 0
    var student_id = 0
    var suggestion_type = 0
    /**
     * Read from UserConfig.userId once, when the object is constructed.
     */
    var teacher_id: Int = UserConfig.userId

    //老师拍照的图片地址
    var teacher_photo = ""

    //微斗识别的图片地址
    var weidou_photo = ""
    var suggestion = ""
    var question_answer = ""
    var start_date = ""
    var end_date = ""

}
