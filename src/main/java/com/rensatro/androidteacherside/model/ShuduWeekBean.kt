/*
 * Models weekly records read by fastjson: one nullable current-week Item plus a history list of
 * the same Item type. The JSONField names match the property names. Item is Serializable, so its
 * instances can go through Java serialization.
 */
package com.rensatro.androidteacherside.model

import com.alibaba.fastjson.annotation.JSONField

import java.io.Serializable

class ShuduWeekBean {
    val desc: String? = ""
    @JSONField(name = "thisWeek")
    var thisWeek: Item? = Item()
    @JSONField(name = "history")
    var history: List<Item> = emptyList()

    class Item : Serializable {
        @JSONField(name = "date")
        var date = 0L
        @JSONField(name = "month")
        var month = 0

        @JSONField(name = "week")
        var week = 0

        @JSONField(name = "year")
        var year = 0
        @JSONField(name = "endDay")
        var endDay: String = ""
        @JSONField(name = "id")
        var id = ""
        @JSONField(name = "picture")
        var picture: String = ""
        @JSONField(name = "startTime")
        var startTime: String = ""
        @JSONField(name = "endTime")
        var endTime: String = ""
    }
}
