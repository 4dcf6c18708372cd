/*
 * Describes a city with an id, a name and its districts, listed in a picker under its name.
 */
package com.rensatro.androidteacherside.model

import com.contrarywind.interfaces.IPickerViewData

/**
 *@path com.rensatro.androidteacherside.model
 */
data class City(
        var cid: String = "", //101
        var cname: String = "", //北京
        var districtList: ArrayList<District> = arrayListOf()) : IPickerViewData {
    override fun getPickerViewText(): String = cname
}
