/*
 * Wraps a JSON list of photos, each a URL with a selection flag that starts unchecked.
 */
package com.rensatro.androidteacherside.model

import com.alibaba.fastjson.annotation.JSONField

import java.io.Serializable

data class ObserveWeidouphotoBeanV2(
    @JSONField(name = "list") var list: List<Item> = listOf()
) {
    data class Item(
        var url: String = "",
        var isChecked: Boolean = false
    ) : Serializable
}
