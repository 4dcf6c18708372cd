/*
 * Maps nested history JSON with fastjson: a list of records, each with a numeric recordDate, its
 * string form, and views that pair a main item and a child item by id and name with observation
 * start and end dates. Missing fields fall back to zero, empty strings or empty lists.
 */
package com.rensatro.androidteacherside.model

import com.alibaba.fastjson.annotation.JSONField

data class ObserveStudentHistoryBean(
    @JSONField(name = "list")
    var list : List<Item> = listOf()
){



    data class Item(

        @JSONField(name="recordDate")
        var recordDate : Long = 0L,


        @JSONField(name="recordDateStr")
        var recordDateStr : String = "",

        @JSONField(name="viewList")
        var viewList : List<View> = listOf()
    ){

        /**
         * Inside a view the dates stay strings, unlike the parent Item's Long recordDate.
         */
        data class View(

            @JSONField(name = "childItemId")
            var childItemId: Int = 0,

            @JSONField(name = "childItemName")
            var childItemName: String = "",
            @JSONField(name = "mainItemId")
            var mainItemId: Int = 0,
            @JSONField(name = "mainItemName")
            var mainItemName: String = "",
            @JSONField(name = "observationEndDate")
            var observationEndDate: String = "",

            @JSONField(name = "observationStartDate")
            var observationStartDate: String = "",

            @JSONField(name = "recordDate")
            var recordDate: String = "",

            @JSONField(name = "sendFlag")
            var sendFlag:Int = 0


        ){
            /**
             * True only when sendFlag is exactly 1, so the default 0 or any other value gives
             * false.
             */
            fun sendAlready(): Boolean = sendFlag == 1
        }
    }




}
