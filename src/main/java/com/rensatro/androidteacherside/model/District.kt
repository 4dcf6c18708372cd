/*
 * District id and name pair that gives dname as its picker row text.
 */
package com.rensatro.androidteacherside.model

import com.contrarywind.interfaces.IPickerViewData

data class District(
    var did: String = "",
    var dname: String = ""
) : IPickerViewData {
    override fun getPickerViewText(): String {
        return dname
    }
}
