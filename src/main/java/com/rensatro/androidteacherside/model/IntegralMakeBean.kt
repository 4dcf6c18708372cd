/*
 * Holds the task list for earning points, read from JSON through the fastjson field names. Each
 * Item is an expandable list entry whose private type field serves as both its level and its view
 * type. Tasks read from JSON keep type 0, and getInstance builds their type-1 detail children.
 */
package com.rensatro.androidteacherside.model

import com.alibaba.fastjson.annotation.JSONField
import com.chad.library.adapter.base.entity.AbstractExpandableItem
import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * @Desc 快速赚积分列表
 */
data class IntegralMakeBean(

    /**任务列表 */
    @JSONField(name = "list")
    var list: List<Item> = emptyList<Item>()
) {

    /**
     * @Desc 列表子项
     */
    class Item : AbstractExpandableItem<Item>()
        , MultiItemEntity {

        /**限制次数 */
        @JSONField(name = "limitScore")
        var limitScore: Int = 0
        /**积分数 */
        @JSONField(name = "score")
        var score: Int = 0
        /**积分类型 */
        @JSONField(name = "score_type")
        var scoreType: Int = 0

        /**层级与条目类型，子项为 1 */
        private var type: Int = 0
        /**小图标名称 */
        @JSONField(name = "name")
        var name: String = ""
        /**图片 */
        @JSONField(name = "picture")
        var picture: String = ""
        /**小图标名称 */
        @JSONField(name = "small_name")
        var smallName: String = ""

        /**描述 */
        @JSONField(name = "desc")
        var desc: String = ""


        /**
         * Level and item type both return type, so a row's nesting level always equals its view
         * type: 0 for a task, 1 for a detail child.
         */
        override fun getLevel(): Int {
            return type
        }

        override fun getItemType(): Int {
            return type
        }

        companion object {
            /**
             * The child copies only scoreType and desc. Every other field keeps its default, so
             * score is 0 and name is "".
             */
            fun getInstance(item: Item):Item{
                val bean = Item()
                bean.type = 1
                bean.scoreType = item.scoreType
                bean.desc = item.desc
                return bean
            }
        }
    }
}
