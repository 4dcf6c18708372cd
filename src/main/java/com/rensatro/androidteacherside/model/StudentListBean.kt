/*
 * Holds one page of student records that fastjson fills from JSON, matching each key to its
 * @JSONField name. The outer bean carries the page numbers and the nested Item carries one
 * student. Every property has a default, so a key missing from the JSON leaves that value at 0, an
 * empty string or -1.
 */
package com.rensatro.androidteacherside.model

import com.alibaba.fastjson.annotation.JSONField

import java.io.Serializable

/**
 * The values pageNo, pageSize and total are kept as received, and nothing here checks that
 * list.size agrees with them. Only Item, not this outer bean, implements Serializable.
 */
data class StudentListBean(
    @JSONField(name = "list")
    var list: List<Item> = listOf(),
    @JSONField(name = "pageNo")
    var pageNo: Int = 0,
    @JSONField(name = "pageSize")
    var pageSize: Int = 0,
    @JSONField(name = "total")
    var total: Int = 0
) {
    /**
     * Unlike the other numeric fields, classExchangeFlag and status default to -1. So when the key
     * is absent the value reads -1, while an explicit 0 from the JSON reads 0. The two cases stay
     * distinguishable after parsing.
     */
    data class Item(
        @JSONField(name = "birthday")
        var birthday: String = "",
        @JSONField(name = "faceUrl")
        var faceUrl: String = "",
        @JSONField(name = "id")
        var id: Int = 0,
        @JSONField(name = "name")
        var name: String = "",
        @JSONField(name = "parentPhone")
        var parentPhone: String = "",
        @JSONField(name = "photo")
        var photo: String = "",
        @JSONField(name = "relation")
        var relation: String = "",
        @JSONField(name = "sex")
        var sex: String = "",
        @JSONField(name = "className")
        var className: String = "",
        @JSONField(name = "oldClassId")
        var oldClassId: Int = 0,
        @JSONField(name = "oldClassName")
        var oldClassName: String = "",
        @JSONField(name = "newClassId")
        var newClassId: Int = 0,
        @JSONField(name = "newClassName")
        var newClassName: String = "",
        @JSONField(name = "exchangeFlag")
        var exchangeFlag: Int = 0,
        @JSONField(name = "classExchangeFlag")
        var classExchangeFlag: Int = -1,
        /**
         * 服务状态，默认值为 -1
         */
        @JSONField(name = "status")
        var status: Int = -1,
        /**
         * 暂停服务日期
         */
        @JSONField(name = "servicePausedDate")
        var servicePausedDate: String = ""
    ) : Serializable
}
