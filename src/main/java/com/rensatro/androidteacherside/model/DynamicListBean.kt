/*
 * One page of list results with paging counters, whose items are Serializable records with
 * defaults for every field.
 */
package com.rensatro.androidteacherside.model

import com.alibaba.fastjson.annotation.JSONField

import java.io.Serializable

data class DynamicListBean(
    var list: List<Item> = emptyList(),
    var pageNo: Int = 0,
    var pageSize: Int = 0,
    var total: Int = 0
) {

    class Item : Serializable {
        var check: Boolean = false

        var date: Long = 0

        var content: String = ""

        var createName: String? = ""

        /**
         * fastjson fills this from the JSON key isRead, and it holds a String, not a Boolean.
         */
        @JSONField(name = "isRead")
        var read: String = ""

        var title: String = ""

        var type: Int = 1

        var id: Int = 0

        var showEdit: Boolean = false

    }

}
