/*
 * Holds a school list whose items show their name as the text in a picker view.
 */
package com.rensatro.androidteacherside.model

import com.contrarywind.interfaces.IPickerViewData

/**
 * 学校列表
 */
data class School(
    var list: List<Item> = emptyList()
) {
    data class Item(
        var id: String = "",
        var name: String = ""
    ): IPickerViewData {
        override fun getPickerViewText(): String {
            return name
        }
    }
}
