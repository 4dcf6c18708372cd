/*
 * Holds one class-statistics response as parsed by fastjson and turns it into rows for an
 * expandable list. The root splits students into two lists, haveNoRecordStudentList and
 * haveRecordStudentList, and both student types have the same fields. Each student owns
 * ChildItemView headers of item type 0, and each header owns TargetView leaves of item type 1. A
 * student's generateData must run before the list is shown, because it copies each header's
 * targetViewList into subItems, which is the list the adapter expands.
 */
package com.rensatro.androidteacherside.model

import com.alibaba.fastjson.annotation.JSONField
import com.chad.library.adapter.base.entity.AbstractExpandableItem
import com.chad.library.adapter.base.entity.MultiItemEntity

data class ObserveClassStatisicsUnderDomainBean(
    @JSONField(name = "haveNoRecordStudentList")
    var haveNoRecordStudentList: List<HaveNoRecordStudent> = listOf(),
    @JSONField(name = "haveRecordStudentList")
    var haveRecordStudentList: List<HaveRecordStudent> = listOf()
) {
    /**
     * The count fields are copied from the JSON as they are and are never recomputed here, and
     * studentFace is the only field that can be null.
     */
    data class HaveNoRecordStudent(
        @JSONField(name = "childItemViewList")
        var childItemViewList: List<ChildItemView> = listOf(),
        @JSONField(name = "recordQuestionTotalCount")
        var recordQuestionTotalCount: Int = 0,
        @JSONField(name = "studentId")
        var studentId: Int = 0,
        @JSONField(name = "studentName")
        var studentName: String = "",
        @JSONField(name = "targetTotalCount")
        var targetTotalCount: Int = 0,
        @JSONField(name = "targetRecordCount")
        var targetRecordCount: Int = 0,
        @JSONField(name = "childItemRecordCount")
        var childItemRecordCount: Int = 0,
        @JSONField(name = "studentFace")
        var studentFace: String? = ""
    ) {
        /**
         * A ChildItemView is a header row whose children are its TargetView entries. Those
         * children are only reachable through subItems, so a header that has not been through
         * generateData has nothing to expand.
         */
        class ChildItemView : AbstractExpandableItem<ChildItemView.TargetView>(), MultiItemEntity {
            @field:JSONField(name = "childItemTotalQuestionCount")
            var childItemTotalQuestionCount: Int = 0
            @field:JSONField(name = "childItemTotalRecordQuestionCount")
            var childItemTotalRecordQuestionCount: Int = 0
            @field:JSONField(name = "childItemName")
            var childItemName: String = ""
            @field:JSONField(name = "targetViewList")
            var targetViewList: List<TargetView> = listOf()

            /**
             * A header always reports type 0 and a TargetView always reports type 1, so the
             * adapter needs a layout registered for both types.
             */
            override fun getItemType() = 0
            /**
             * Level 0 puts headers at the top of the expansion tree. TargetView does not implement
             * the expandable interface, so targets are always leaves.
             */
            override fun getLevel() = 0

            class TargetView : MultiItemEntity {
                @field:JSONField(name = "questionCount")
                var questionCount: Int = 0
                @field:JSONField(name = "recordQuestionCount")
                var recordQuestionCount: Int = 0
                @field:JSONField(name = "targetName")
                var targetName: String = ""
                override fun getItemType() = 1
            }
        }

        /**
         * For a student with 2 child items that hold 3 and 1 targets, the result has 2 entries,
         * and expanding them shows 4 target rows. An empty childItemViewList gives an empty list.
         */
        fun generateData(): List<MultiItemEntity> {
            val result = mutableListOf<MultiItemEntity>()
            childItemViewList.forEach { childItem ->
                childItem.subItems = childItem.targetViewList
                // Only the headers are added, and the target rows appear only when the adapter
                // expands them.
                result.add(childItem)
            }
            return result
        }
    }

    /**
     * This class mirrors HaveNoRecordStudent field for field, so a change to one should be made to
     * the other.
     */
    data class HaveRecordStudent(
        @JSONField(name = "childItemViewList")
        var childItemViewList: List<ChildItemView> = listOf(),
        @JSONField(name = "recordQuestionTotalCount")
        var recordQuestionTotalCount: Int = 0,
        @JSONField(name = "studentId")
        var studentId: Int = 0,
        @JSONField(name = "studentName")
        var studentName: String = "",
        @JSONField(name = "targetTotalCount")
        var targetTotalCount: Int = 0,
        @JSONField(name = "targetRecordCount")
        var targetRecordCount: Int = 0,
        @JSONField(name = "childItemRecordCount")
        var childItemRecordCount: Int = 0,
        @JSONField(name = "studentFace")
        var studentFace: String? = ""
    ) {
        /**
         * This class has its own nested types, so it does not share instances with the no-record
         * variant.
         */
        class ChildItemView : AbstractExpandableItem<ChildItemView.TargetView>(), MultiItemEntity {
            @field:JSONField(name = "childItemTotalQuestionCount")
            var childItemTotalQuestionCount: Int = 0
            @field:JSONField(name = "childItemTotalRecordQuestionCount")
            var childItemTotalRecordQuestionCount: Int = 0
            @field:JSONField(name = "childItemName")
            var childItemName: String = ""
            @field:JSONField(name = "targetViewList")
            var targetViewList: List<TargetView> = listOf()

            override fun getItemType() = 0
            override fun getLevel() = 0

            class TargetView : MultiItemEntity {
                @field:JSONField(name = "questionCount")
                var questionCount: Int = 0
                @field:JSONField(name = "recordQuestionCount")
                var recordQuestionCount: Int = 0
                @field:JSONField(name = "targetName")
                var targetName: String = ""
                override fun getItemType() = 1
            }
        }

        /**
         * This works the same way as the no-record version: it sets subItems on each header and
         * returns only the headers.
         */
        fun generateData(): List<MultiItemEntity> {
            val result = mutableListOf<MultiItemEntity>()
            childItemViewList.forEach { childItem ->
                childItem.subItems = childItem.targetViewList
                result.add(childItem)
            }
            return result
        }
    }
}
