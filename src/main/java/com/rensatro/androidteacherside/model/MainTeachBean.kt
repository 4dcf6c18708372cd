/*
 * Models a course-side payload: a course, notice strings and a unique code, bound to JSON keys
 * through fastjson. Attachment is a separate serializable holder whose media lists feed
 * subjectList.
 */
package com.rensatro.androidteacherside.model

import com.alibaba.fastjson.annotation.JSONField
import java.io.Serializable

class MainTeachBean {
    @JSONField(name = "course")
    var course: Course = Course()
    /**
     * 上课公告
     */
    @JSONField(name = "noticeList")
    var noticeList: List<String> = emptyList()

    class Course {
        @JSONField(name = "courseState")
        var courseState: Int = 0
        @JSONField(name = "id")
        var id: Int = 0
        @JSONField(name = "courseName")
        var courseName: String? = ""
        @JSONField(name = "date")
        var date: String? = ""
    }

    class Attachment : Serializable{
        var id: Int = 0
        var txtJson : List<CoursePictureBean> = emptyList()
        var audioJson : List<CoursePictureBean> = emptyList()
        var videoJson : List<CoursePictureBean> = emptyList()
        var pictureJson : List<CoursePictureBean> = emptyList()

        /**
         * Filled lazily when first read: pictures, then audio, then video are appended, and text
         * entries never are. Once the list is non-empty it is not rebuilt, so later changes to the
         * source lists do not show. If all three lists are empty, each read tries again.
         */
        var subjectList : ArrayList<CoursePictureBean> = ArrayList()
            get() {
                if(field.isEmpty()){
                    field.addAll(pictureJson)
                    field.addAll(audioJson)
                    field.addAll(videoJson)
                }
                return field
            }
    }

    @JSONField(name = "uniqueCode")
    var uniqueCode: String? = null

}
