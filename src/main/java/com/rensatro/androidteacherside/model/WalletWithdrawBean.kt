/*
 * Holds the withdrawal minimum, the balance and the default account, which may be null.
 */
package com.rensatro.androidteacherside.model

/**钱包
 * 提现
 * model*/
class WalletWithdrawBean {
    var minLimitAmount = 0
    var totalBalance = 0
    var defaultAccount: WalletAccountBean.Item? = null
}
