package com.rensatro.androidteacherside.model

/**
 * @Desc 积分规则
 */
data class IntegralRuleBean(
    /**积分列表 */
    var list: List<Item> = emptyList<Item>()
) {

    /**
     * @Desc 列表子项
     */
    class Item {

        /**积分规则描述 */
        var content: String? = null
        /**序列排序值 */
        var sort: Int = 0
        /**讲分规则名称 */
        var title: String? = null
    }
}
