/*
 * Models the choices for who may see a circle post. The three list wrappers hold Item types that
 * extend the sealed base, so a visibility picker can show any item through its common name, photo
 * and id, and mark it with isChecked. The wrappers themselves do not extend the base.
 */
package com.rensatro.androidteacherside.model

import java.io.Serializable

/**
 * 圈子发布数据类
 */
sealed class CirclePushBean : Serializable {
    abstract val nameStr: String//模型可见性时显示的名字
    abstract val photoStr: String//模型可见性时显示的头像
    abstract val id: String    //模型可见性时需要传的id
    /**
     * Mutable body property, so each Item's data-class equals, hashCode and copy ignore it, and a
     * copy starts unchecked.
     */
    var isChecked = false

    /**
     * 圈子可见范围，
     */
    data class CirclePushRangeBean(
        var list: List<Item> = listOf()
    ) {
        data class Item(
            var deviceId: String = "",
            var photo: String = "",
            var relation: String = "",
            var studentName: String = "",
            var targetId: String = ""
        ) : CirclePushBean() {
            /**
             * Joins the two strings with no separator, for example "Li" and "Mum" give "LiMum".
             */
            override val nameStr: String
                get() = this.studentName + this.relation
            override val photoStr: String
                get() = this.photo
            override val id: String
                get() = this.targetId
        }
    }

    /**
     * 圈子可见范围，
     */
    data class CollectionPushRangeBean(
        var list: List<Item> = listOf()
    ) {
        /**
         * Same fields and mappings as CirclePushRangeBean.Item, but a separate type, so a when
         * over the base treats the two apart.
         */
        data class Item(
            var deviceId: String = "",
            var photo: String = "",
            var relation: String = "",
            var studentName: String = "",
            var targetId: String = ""
        ) : CirclePushBean() {
            override val nameStr: String
                get() = this.studentName + this.relation
            override val photoStr: String
                get() = this.photo
            override val id: String
                get() = this.targetId
        }
    }

    /**
     * 圈子可见人员
     */
    data class CirclePushPeopleBean(
        var list: List<Item> = listOf()
    ) {
        data class Item(
            var photo: String = "",
            var userName: String = ""
        ) : CirclePushBean() {
            override val nameStr: String
                get() = this.userName
            override val photoStr: String
                get() = this.photo
            /**
             * Always empty, so a people item cannot be told apart from another by id.
             */
            override val id: String
                get() = ""
        }
    }
}
