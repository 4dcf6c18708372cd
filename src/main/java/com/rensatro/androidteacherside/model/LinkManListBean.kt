/*
 * Holds a mutable list of contacts, each with an integer id and nullable class, type, name and
 * photo strings.
 */
package com.rensatro.androidteacherside.model

class LinkManListBean {
    var list:List<LinkManBean> = ArrayList()
    data class LinkManBean(
        var id:Int = 0,
        var classId:String? = null,
        var userType:String? = null,
        var userName:String? = null,
        var photo:String? = null
    )

    companion object
}
