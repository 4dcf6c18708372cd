package com.rensatro.androidteacherside.model

import com.alibaba.fastjson.annotation.JSONField

/**
 * @Desc 积分总览
 */
data class IntegralTotalBean(
    var list: List<Item> = emptyList<Item>()
) {
    /**
     * @Desc 积分详情
     */
    data class Item(
        /**日积分 */
        @JSONField(name = "day")
        var day: Int = 0
        , @JSONField(name = "dayList")
        var dayList: List<Day> = emptyList<Day>()
        /**月积分 */
        , @JSONField(name = "month")
        var month: Int = 0
    ) {

        /**
         * @Desc 日积分来源详情
         */
        data class Day(
            /**积分 */
            @JSONField(name = "score")
            var score: Int = 0
            /**来源 */
            , @JSONField(name = "title")
            var title: String = ""
        )
    }


}
