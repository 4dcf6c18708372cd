package com.rensatro.androidteacherside.model

/**
 * @Desc 积分兑换信息（teacher/integral/pre_exchange）
 */
data class WalletExchangeBean(
    /**兑换比例：多少积分兑换一元 */
    var rate: Int = 0,
    /**当前积分 */
    var totalScore: Int = 0,
    /**可兑换金额 */
    var amount: Int = 0
)
