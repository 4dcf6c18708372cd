/*
 * Serializable id and name pair whose fields fastjson binds from JSON keys id and name.
 */
package com.rensatro.androidteacherside.model

import com.alibaba.fastjson.annotation.JSONField

import java.io.Serializable

class DeleteReason: Serializable {
    @JSONField(name = "id")
    var id: Int = 0

    @JSONField(name = "name")
    var name: String = ""

}
