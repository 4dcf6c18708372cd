/*
 * Holds a monthly observation summary read from JSON: a count of main items and a list of main
 * items. Each main item has its own recorded-target count and a list of child views. Each child
 * view pairs a target count with a recorded count.
 */
package com.rensatro.androidteacherside.model

import com.alibaba.fastjson.annotation.JSONField

/**
 * data :{
 *     "mainItemCount": 16,
 *     "list": [
 *     {
 *         "mainItemId": 1,
 *         "mainItemName": "基础生活能力",
 *         "recordTargetCount": 1,
 *         "childViewList": [
 *         {
 *             "childItemName": "基础生活能力",
 *             "targetCount": 264,
 *             "recordTargetCount": 1
 *         }
 *         ]
 *     }
 *     ]
 * }
 */
data class ObserveStudentMonthOverviewBean(var list: List<Item> = listOf(),
                                           var mainItemCount:  Int) {
   /**
    * Every field starts at 0, an empty string or an empty list. A key absent from the JSON keeps
    * that value.
    */
   class Item {
       @JSONField(name = "mainItemId")
       var mainItemId: Int = 0
       @JSONField(name = "recordTargetCount")
       var recordTargetCount: Int = 0
       @JSONField(name = "childViewList")
       var childViewList: List<ChildView> = listOf()
       @JSONField(name = "mainItemName")
       var mainItemName: String = ""

       class ChildView {
           @JSONField(name = "recordTargetCount")
           var recordTargetCount: Int = 0
           @JSONField(name = "targetCount")
           var targetCount: Int = 0
           @JSONField(name = "childItemName")
           var childItemName: String = ""

       }
   }
}
