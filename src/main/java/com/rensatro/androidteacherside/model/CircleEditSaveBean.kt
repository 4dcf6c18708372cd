/*
 * Holds one post as fastjson maps it: each @JSONField name ties a property to a JSON key, and
 * nested classes model the post's themes, comments, attachments grouped by media kind, and picture
 * labels for faces, clothes and goods. Keys absent from the JSON leave the Kotlin defaults in
 * place. titleTime is the only derived value, formatted from createDate.
 */
package com.rensatro.androidteacherside.model

import com.alibaba.fastjson.annotation.JSONField
import com.rensatro.wd.library.util.TimeUtils
import java.io.Serializable

class CircleEditSaveBean {

    @JSONField(name = "id")
    var id: Int = 0
    @JSONField(name = "content")
    var content: String = ""
    @JSONField(name = "attachmentCount")
    var attachmentCount: Int = 0
    @JSONField(name = "attachmentList")
    var attachmentList: SubjectList? = null
    @JSONField(name = "pushCount")
    var pushCount: Int = 0
    @JSONField(name = "likeCount")
    var likeCount: Int = 0
    @JSONField(name = "commentCount")
    var commentCount: Int = 0
    @JSONField(name = "height")
    var height: Float = 1280F
    @JSONField(name = "width")
    var width: Float = 0F

    /**
     * Formatted creation date, computed on first access.
     */
    val titleTime: String by lazy {
        // Kotlin's lazy caches this result, so it keeps the createDate seen at the first read;
        // setting createDate afterwards does not change it, and a read before createDate is filled
        // formats the default 0L.
        TimeUtils.getDate(createDate)
    }

    /**
     * fastjson matches the key is_liked through this annotation, so renaming the Kotlin property
     * keeps the mapping while changing the name string breaks it.
     */
    @JSONField(name = "is_liked")
    var liked: Boolean = false
    @JSONField(name = "video_url")
    var videoUrl: String = ""
    @JSONField(name = "userPhoto")
    var userPhoto: String = ""
    @JSONField(name = "picture_list")
    var pictureList: List<String> = emptyList()
    @JSONField(name = "subjectList")
    var subjectList: List<Subject> = emptyList()
    @JSONField(name = "themeList")
    var themeList: List<Theme> = emptyList()
    @JSONField(name = "comment_list")
    var commentList: List<Comment> = emptyList()
    @JSONField(name = "createType")
    var createType: String = ""
    @JSONField(name = "createTypeCode")
    var createTypeCode: Int = 1
    @JSONField(name = "createDate")
    var createDate: Long = 0L
    @JSONField(name = "createName")
    var createName: String = ""
    @JSONField(name = "auditDate")
    var auditDate: String = ""

    /**
     * Theme, like Comment, has a default for every parameter, so Kotlin emits a no-argument
     * constructor that a deserializer can use.
     */
    data class Theme(
        @JSONField(name = "courseDetailId")
        var courseDetailId: Int = 0,
        @JSONField(name = "theme")
        var theme: String = "")

    class Subject : Serializable {

        var courseDetailId = 0
        var courseName = ""

        var name: String? = ""

        var content: String? = ""

        @JSONField(name = "url")
        var pictureUrl: String = ""
    }

    /**
     * Groups Subject entries under one course name and theme.
     */
    class PictureGroup : Serializable {

        var courseName = ""
        var theme: String = ""
        var list: List<Subject> = emptyList()
    }

    /**
     * Splits attachments by kind, each list filled from its own key; every list starts empty, so a
     * missing key yields an empty list rather than null.
     */
    class SubjectList : Serializable {

        @JSONField(name = "txtJson")
        var txtList: List<Subject> = emptyList()

        @JSONField(name = "videoJson")
        var videoList: List<Subject> = emptyList()

        @JSONField(name = "audioJson")
        var audioList: List<Subject> = emptyList()

        @JSONField(name = "pictureJson")
        var pictureList: List<Subject> = emptyList()

        @JSONField(name = "pictureGroup")
        var pictureGroupList: List<PictureGroup> = emptyList()
    }

    /**
     * id is kept as a String while userId is an Int, so code comparing the two must convert one of
     * them.
     */
    data class Comment(
        @JSONField(name = "content")
        var content: String = "",
        @JSONField(name = "id")
        var id: String = "",
        @JSONField(name = "userId")
        var userId: Int = 0,
        @JSONField(name = "username")
        var username: String = "")
    /**
     * Null when the JSON has no pictureLabel key, unlike the other lists, which default to empty.
     */
    @JSONField(name = "pictureLabel")
    var pictureLabel:List<PictureLabelBean>?=null
    /**
     * Bundles a face, its clothes and its goods; face defaults to an empty FaceBean, yet all three
     * properties are nullable.
     */
    data class PictureLabelBean(
        @JSONField(name = "face")
        var face: FaceBean? = FaceBean(),
        @JSONField(name = "clothes")
        var clothes: List<ClothesBean>? = emptyList(),
        @JSONField(name = "goods")
        var goods: List<GoodsBean>? = emptyList()
    ) : Serializable {

        data class FaceBean(
            @JSONField(name = "emotion_id")
            var emotionId: Int = 0,
            @JSONField(name = "emotion_name")
            var emotionName: String = "",
            @JSONField(name = "face_name")
            var faceName: String = "",
            @JSONField(name = "face_score")
            var faceScore: Int = 0,
            @JSONField(name = "position_x")
            var positionX: Int = 0,
            @JSONField(name = "position_y")
            var positionY: Int = 0
        ) : Serializable

        /**
         * Unlike FaceBean, clothes and goods entries are plain classes whose name fields start as
         * null rather than empty; all three label types carry Int position_x and position_y.
         */
        class ClothesBean: Serializable {

            @JSONField(name = "clothes_color")
            var clothesColor: String? = null
            @JSONField(name = "clothes_name")
            var clothesName: String? = null
            @JSONField(name = "position_x")
            var positionX: Int = 0
            @JSONField(name = "position_y")
            var positionY: Int = 0
        }

        class GoodsBean: Serializable {

            @JSONField(name = "goods_name")
            var goodsName: String? = null
            @JSONField(name = "position_x")
            var positionX: Int = 0
            @JSONField(name = "position_y")
            var positionY: Int = 0
        }
    }
}
