/*
 * Holds a total balance and wallet entries grouped by createMonth, each group listing its amount
 * changes.
 */
package com.rensatro.androidteacherside.model

class WallentBean {
    var totalBalance = 0
    var list: List<Info> = emptyList()
        get

    /**
     * As a data class, groups compare equal when createMonth and list match.
     */
    data class Info(var createMonth: String = "", var list: List<ListBean> = emptyList()) {

        class ListBean {
            var changeAmount: Int = 0
            var id: Int = 0
            var content: String = ""
            var createDate: String = ""
            var headerDate: String = ""
        }
    }
}
