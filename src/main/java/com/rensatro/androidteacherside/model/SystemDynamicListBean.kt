/*
 * Holds a list of items that fastjson fills, with each JSONField naming the JSON key for its
 * property; check and showEdit have no JSONField and hold local selection and edit-display state.
 */
package com.rensatro.androidteacherside.model

import com.alibaba.fastjson.annotation.JSONField
import java.io.Serializable

data class SystemDynamicListBean(
        var list: List<Item> = listOf()
) {

    /**
     * Serializable, so an item can be passed whole through Java serialization.
     */
    class Item : Serializable {
        /**
         * 是否选中
         */
        var check:Boolean = false

        /**
         * 是否显示编辑
         */
        var showEdit:Boolean = false

        @JSONField(name = "content")
        var content: String? = ""

        @JSONField(name = "createDate")
        var createDate: String = ""

        @JSONField(name = "externalUrl")
        var externalUrl: String? = ""

        @JSONField(name = "id")
        var id: Int = 0

        /**
         * The isRead key is stored in read as a String, not a Boolean.
         */
        @JSONField(name = "isRead")
        var read: String = ""

        @JSONField(name = "pictureUrl")
        var pictureUrl: String? = ""

        @JSONField(name = "pushType")
        var type: Int = 0

        @JSONField(name = "title")
        var title: String = ""
    }
}
