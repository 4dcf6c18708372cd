/*
 * Holds one page of videos, split into published and unpublished lists, with paging counts and a
 * play URL.
 */
package com.rensatro.androidteacherside.model

import com.alibaba.fastjson.annotation.JSONField
import java.io.Serializable

data class VideoCollectionBean(
        var pageNo: Int = 0,
        var pageSize: Int = 0,
        var total: Int = 0,
        var noPublishList: List<Item> = listOf(),
        var publishList: List<Item> = listOf(),
        var playUrl: String = ""
) {

    /**
     * Properties without JSONField are matched to JSON keys by their own names.
     */
    class Item : Serializable {

        var createName: String = ""

        var id: Int = 0

        var coverUrl:String?
        = ""

        var photo: String = ""

        var state: Int = 0

        var targetIds: String = ""

        var title: String = ""

        var videoUrl: String? = ""

        var views: Int = 0

        /**
         * Bound to the isVideoVoice key; stays null unless that key supplies a value.
         */
        @JSONField(name = "isVideoVoice")
        var videoVoice: Boolean?
        = null
    }
}
