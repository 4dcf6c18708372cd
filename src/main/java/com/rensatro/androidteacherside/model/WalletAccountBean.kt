/*
 * Lists wallet accounts whose Item implements Serializable, so each account can be written with
 * Java serialization.
 */
package com.rensatro.androidteacherside.model

import com.alibaba.fastjson.annotation.JSONField

import java.io.Serializable

class WalletAccountBean(var list: List<Item> = emptyList()) {
    class Item: Serializable {
        /**
         * Sets accountType from the argument, or 0 when it is omitted.
         */
        constructor(accountType: Int = 0) : super() {
            this.accountType = accountType
        }

        var id:Int=0
        var accountType = 0   //账号类型
        var accountNumber = ""  //账号
        var nickName = ""
        /**
         * Maps the JSON key isDefault onto default.
         */
        @JSONField(name = "isDefault")
        var default = 0   //是否默认
    }
}
