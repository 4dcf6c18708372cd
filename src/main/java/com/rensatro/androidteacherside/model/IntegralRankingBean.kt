package com.rensatro.androidteacherside.model

/**
 * @Desc 积分排行列表
 */
class IntegralRankingBean {
    /**积分列表 */
    var list: List<Item>? = null
    /**当前排名几名 */
    var nowRank: Int = 0

    /**
    * @Desc 列表子项
    */ 
    class Item {

        /**名称 */
        var name: String? = null
        /**图片 */
        var photo: String? = null
        /**排名改变值(进一步正数, 6悬停, 退后负数) */
        var ranking: Int = 0
        /**当前总分 */
        var total_integral: Int = 0
    }
}
