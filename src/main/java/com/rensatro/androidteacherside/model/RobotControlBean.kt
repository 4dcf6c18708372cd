/*
 * Maps a robot-control JSON payload by fastjson names into attached media, play info and robot
 * state, each defaulting to an empty object.
 */
package com.rensatro.androidteacherside.model

import com.alibaba.fastjson.annotation.JSONField
import java.io.Serializable

data class RobotControlBean(
    @JSONField(name = "attachment")
    var attachment: Attachment = Attachment(),

    @JSONField(name = "playInfo")
    var playInfo: VideoUrlBean = VideoUrlBean(),

    @JSONField(name = "robotInfo")
    var robotInfo: RobotInfoBean = RobotInfoBean()
) {

    class Attachment: Serializable {
        @JSONField(name = "audioJson")
        var audioJson: List<CoursePictureBean> = listOf()
        // 图片路由
        @JSONField(name = "pictureJson")
        var pictureJson: List<CoursePictureBean> = listOf()
        @JSONField(name = "txtJson")
        var txtJson: List<CoursePictureBean> = listOf()
        @JSONField(name = "videoJson")
        var videoJson: List<CoursePictureBean> = listOf()

        // 首次读取时按图片、音频、视频、文本顺序合并
        var subjectList: ArrayList<CoursePictureBean> = ArrayList()
        get() {
            // The merge runs only while the list is empty, so later edits to the four source lists
            // are not picked up once it holds items; with all four empty it retries on every read.
            if (field.isEmpty()) {
                field.addAll(pictureJson)
                field.addAll(audioJson)
                field.addAll(videoJson)
                field.addAll(txtJson)
            }
            return field
        }
    }

}
