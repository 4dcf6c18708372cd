/*
 * Models a class's observation statistics, read by fastjson with each property tied to its JSON
 * key through @JSONField. It holds class-wide counts, one summary per category, and per-student
 * summaries in which each student lists per-category send flags. The defaults mean a key missing
 * from the JSON leaves zero, an empty string or an empty list.
 */
package com.rensatro.androidteacherside.model

import com.alibaba.fastjson.annotation.JSONField

data class ObserveMainStatistcsBean(
        @JSONField(name = "classStudentCount")
        var classStudentCount: Int = 0,
        @JSONField(name = "mainItemOverviewList")
        var mainItemOverviewList: List<MainItemOverview> = emptyList(),
        @JSONField(name = "recordStudentCount")
        var recordStudentCount: Int = 0,
        @JSONField(name = "studentOverview")
        var studentOverview: List<StudentOverview> = emptyList()
) {
    /**
     * flag defaults to 1, so an entry whose JSON has no flag makes dontCustom return false.
     */
    data class MainItemOverview(
            @JSONField(name = "mainItemId")
            var mainItemId: Int = 0,
            @JSONField(name = "mainItemName")
            var mainItemName: String = "",
            @JSONField(name = "recordStudentCount")
            var recordStudentCount: Int = 0,
            @JSONField(name = "flag")
            var flag: Int = 1
    ) {

        // A flag of 0 marks an item that is not customised
        fun dontCustom(): Boolean {
            return flag == 0
        }

    }

    /**
     * studentFace is the only nullable string here, so a JSON null comes through as null and
     * callers must check for it before use.
     */
    data class StudentOverview(
            @JSONField(name = "mainItemViewList")
            var mainItemViewList: List<MainItemView> = emptyList(),
            @JSONField(name = "sendTimes")
            var sendTimes: Int = 0,
            @JSONField(name = "studentFace")
            var studentFace: String? = "",
            @JSONField(name = "studentId")
            var studentId: Int = 0,
            @JSONField(name = "studentName")
            var studentName: String = ""
    ) {
        /**
         * sendFlag defaults to 0 when the key is absent.
         */
        data class MainItemView(
                @JSONField(name = "mainItemId")
                var mainItemId: Int = 0,
                @JSONField(name = "mainItemName")
                var mainItemName: String = "",
                @JSONField(name = "sendFlag")
                var sendFlag: Int = 0
        )
    }
}
