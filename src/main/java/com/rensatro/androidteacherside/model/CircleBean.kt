/*
 * Holds one page of circle posts read from JSON by fastjson, where each JSONField name binds a
 * JSON key to a property. CircleBean carries the paging counters, the page owner's cover, name and
 * photo, and the posts in list. Each Item is one post with its text, counters, pictures, comments,
 * themes, subjects and grouped attachments. It also has two flags with no JSONField name. When a
 * key is missing, its property keeps its default: an empty string, zero or an empty list.
 */
package com.rensatro.androidteacherside.model

import com.alibaba.fastjson.annotation.JSONField
import com.rensatro.wd.library.util.TimeUtils
import java.io.Serializable

class CircleBean {
    @JSONField(name = "pageNo")
    var pageNo = 0

    @JSONField(name = "pageSize")
    var pageSize = 0

    @JSONField(name = "total")
    var total = 0

    @JSONField(name = "cover")
    var cover: String = ""

    /**
     * Posts of this page; pageNo, pageSize and total place the page within the whole result.
     */
    @JSONField(name = "list")
    var list: List<Item> = emptyList()

    @JSONField(name = "userName")
    var userName: String = ""

    @JSONField(name = "userPhoto")
    var userPhoto: String = ""

    /**
     * headerDate is lazy: it formats createDate on first read and keeps that value, so createDate
     * must be set before anything reads headerDate.
     */
    class Item {

        @JSONField(name = "attachmentCount")
        var attachmentCount = 0
        /**
         * 圈子上传的多种多媒体资源实体
         */
        @JSONField(name = "attachmentList")
        var attachmentList: SubjectList? = null

        @JSONField(name = "auditDate")
        var auditDate: Long = 0L

        @JSONField(name = "commentCount")
        var commentCount = 0

        @JSONField(name = "createDate")
        var createDate: Long = 0L

        /**
         * 点赞评论信息列表
         */
        @JSONField(name = "comment_list")
        var commentList: List<Comment> = emptyList()

        /**
         * 发表的文章内容
         */
        @JSONField(name = "content")
        var content: String = ""

        /**
         * 高
         */
        @JSONField(name = "height")
        var height = 0F
        /**
         * Item ids are Int, while Comment ids are strings.
         */
        @JSONField(name = "id")
        var id = 0
        /**
         * 是否已被点赞
         */
        @JSONField(name = "is_liked")
        var liked = false
        @JSONField(name = "likeCount")
        var likeCount = 0
        /**
         * 图片地址
         */
        @JSONField(name = "pictureUrl")
        var pictureUrl: String = ""

        @JSONField(name = "pushCount")
        var pushCount = 0
        /**
         * 宽
         */
        @JSONField(name = "width")
        var width = 0F
        /**
         * 发表人名字
         */
        @JSONField(name = "createName")
        var createName: String = ""

        @JSONField(name = "createType")
        var createType: String = ""

        /**
         * Stays 1 when the JSON has no createTypeCode key.
         */
        @JSONField(name = "createTypeCode")
        var createTypeCode = 1

        /**
         * The keys comment_list, is_liked, picture_list and video_url are snake case, unlike the
         * rest; the annotation, not the property name, must match them.
         */
        @JSONField(name = "picture_list")
        var pictureList: List<String> = emptyList()

        @JSONField(name = "userPhoto")
        var userPhoto: String = ""

        @JSONField(name = "video_url")
        var videoUrl: String = ""

        @JSONField(name = "themeList")
        var themeList: List<Theme> = emptyList()

        @JSONField(name = "subjectList")
        var subjectList: List<Subject> = emptyList()

        /**
         * 用于标记是否删除
         */
        var isDelete = false

        /**
         * 用于标记是否选中
         */
        var isChecked = false

        /**
         * 用于定义发表时间
         */
        val headerDate by lazy { TimeUtils.getDate(createDate) }


        /**
         * Data classes, so two comments or themes with equal fields compare equal and hash alike.
         */
        data class Comment(
            @JSONField(name = "content") var content: String = "",
            @JSONField(name = "id") var id: String = "",
            @JSONField(name = "userId") var userId: Int = 0,
            @JSONField(name = "username") var username: String = ""
        )

        data class Theme(@JSONField(name = "courseDetailId") var courseDetailId: Int = 0,
                         @JSONField(name = "theme") var theme: String = "")

        /**
         * Unlike the other strings here, name and content may hold null.
         */
        class Subject : Serializable {

            @JSONField(name = "courseDetailId")
            var courseDetailId = 0
            @JSONField(name = "name")
            var name: String? = ""
            @JSONField(name = "courseName")
            var courseName: String = ""
            @JSONField(name = "content")
            var content: String? = ""
            @JSONField(name = "url")
            var url: String = ""

        }

        /**
         * 图片分组显示实体
         */
        class PictureGroup : Serializable {
            /**
             * These fields carry no JSONField name, so they bind by property name.
             */
            var courseName: String = ""
            var theme: String = ""
            var list: List<Subject> = emptyList()
        }

        /**
         * A post's attachments split by media kind, each as a list of Subject, plus picture groups
         * that each carry a course name and theme.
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

            /**
             * SubjectList can only be serialized while Subject and PictureGroup, held in these
             * lists, stay Serializable.
             */
            @JSONField(name = "pictureGroup")
            var pictureGroupList: List<PictureGroup> = emptyList()

        }
    }
}
