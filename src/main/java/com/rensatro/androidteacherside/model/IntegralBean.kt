package com.rensatro.androidteacherside.model

import com.alibaba.fastjson.annotation.JSONField

import java.io.Serializable
import java.util.ArrayList

/**
 * @Desc 积分详细记录
 */
data class IntegralBean(
    /**当前积分改变(增加,减少) */
    @JSONField(name = "change_score")
    var changeScore: Int = 0
    , var list: ArrayList<Item> = ArrayList()
) : Serializable {

    /**
     * @Desc 列表子项
     */
    class Item : Serializable {

        /**积分类型名称 */
        var scoreName: String = ""
        /**积分改变数值 */
        var scoreType: String = ""
        /**时间 */
        var totalScore: String = ""
    }
}
