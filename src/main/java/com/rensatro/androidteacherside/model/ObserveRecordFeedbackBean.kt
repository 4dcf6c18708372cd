/*
 * Maps a JSON object whose "list" array fastjson binds into Item entries; a missing array leaves
 * an empty list.
 */
package com.rensatro.androidteacherside.model

import com.alibaba.fastjson.annotation.JSONField

data class ObserveRecordFeedbackBean(
    @JSONField(name = "list")
    var list: List<Item> = listOf()
) {


    /**
     * Any field missing from the JSON keeps its default of empty string or zero.
     */
    data class Item(


        @JSONField(name = "demoTemplate")
        var demoTemplate: String = "",


        @JSONField(name = "feedbackId")
        var feedbackId: Int = 0,


        @JSONField(name = "resultCheckType")
        var resultCheckType: Int = 0,


        @JSONField(name = "targetId")
        var targetId: Int = 0

    )
}
