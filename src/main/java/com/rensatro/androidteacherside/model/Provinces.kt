/*
 * A province with its cities; a picker displays it by pname.
 */
package com.rensatro.androidteacherside.model

import com.contrarywind.interfaces.IPickerViewData

data class Provinces(
	var cityList: ArrayList<City> = arrayListOf(),
	var pid: String = "",
	var pname: String = ""
) : IPickerViewData {
	override fun getPickerViewText(): String {
		return pname
	}
}
