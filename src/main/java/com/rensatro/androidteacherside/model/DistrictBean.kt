package com.rensatro.androidteacherside.model

import java.text.MessageFormat

/**
 * @Description: 存储选中区域的三级联动数据
 */
data class DistrictBean(
    var province: String,
    var city: String,
    var district: String
){
    /**
     * 将省市区三级联动数据连接起来,返回带 "-" 符号的完整字符串
     */
    val address get() = MessageFormat.format("{0}-{1}-{2}",province,city,district)
}
