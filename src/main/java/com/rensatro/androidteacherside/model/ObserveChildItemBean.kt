/*
 * Holds a two-level list of main items, each carrying its child items, read from JSON through
 * fastjson names that equal the property names. Item and ChildItem implement Serializable; the
 * outer wrapper does not.
 */
package com.rensatro.androidteacherside.model

import com.alibaba.fastjson.annotation.JSONField
import java.io.Serializable

/**
 * Every field has a default, which also gives each class a no-argument constructor.
 */
data class ObserveChildItemBean (
        @JSONField(name = "list")
        var list: List<Item> = emptyList()
) {
    data class Item(
            @JSONField(name = "childItemList")
            var childItemList: List<ChildItem> = emptyList(),
            @JSONField(name = "mainItemId")
            var mainItemId: Int = 0,
            @JSONField(name = "mainItemName")
            var mainItemName: String = ""
    ) : Serializable{
        /**
         * ChildItem repeats its parent's mainItemId and mainItemName, so a child can be read
         * without its Item.
         */
        data class ChildItem(
                @JSONField(name = "childItemId")
                var childItemId: Int = 0,
                @JSONField(name = "childItemName")
                var childItemName: String = "",
                @JSONField(name = "mainItemId")
                var mainItemId: Int = 0,
                @JSONField(name = "mainItemName")
                var mainItemName: String = ""
        ) : Serializable
    }

}
