/*
 * Turns a list of children, each with family contacts, into top-level expandable rows for an
 * expandable list adapter. Children are type 0 and family entries are type 1; call generateData
 * before display so each child's sub-items match its familyList.
 */
package com.rensatro.androidteacherside.model

import com.chad.library.adapter.base.entity.AbstractExpandableItem
import com.chad.library.adapter.base.entity.MultiItemEntity

data class ShuttleBean(var list: List<ChildBean> = emptyList()) {

    /**
     * Sets each child's subItems to its familyList, then returns a new list holding only the
     * children. An empty list gives an empty result.
     */
    fun generateData(): List<MultiItemEntity> {
        for (child in list) {
            child.subItems = child.familyList
        }
        return ArrayList(list)
    }

    class ChildBean : AbstractExpandableItem<ChildBean.FamilyListBean>(), MultiItemEntity {
        var studentId: Int = 0
        var studentName: String = ""
        var studentPhoto: String = ""
        var parentCount: Int = 0
        var temporaryCount: Int = 0
        var familyList: List<FamilyListBean> = emptyList()


        override fun getItemType(): Int {
            return 0
        }


        class FamilyListBean : MultiItemEntity {
            var parentPhoto: String? = ""
            var phone: String? = null
            var parentName: String = ""
            var userType: String? = null


            /**
             * Type 1 tells the adapter to use the family-entry layout, not the child layout.
             */
            override fun getItemType(): Int {
                return 1
            }
        }

        override fun getLevel(): Int {
            return 0
        }
    }


}
