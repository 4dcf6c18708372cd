/*
 * Wraps a list of selectable items, each with a text id and a name.
 */
package com.rensatro.androidteacherside.model

import com.contrarywind.interfaces.IPickerViewData

/**
 *@path com.rensatro.androidteacherside.model
 */
data class Class(
        var list: List<Item> = listOf()
) {
    data class Item(
            var id: String = "", //35
            var name: String = ""
    ) : IPickerViewData {
        /**
         * Picker rows display the name.
         */
        override fun getPickerViewText(): String = name
    }
}
