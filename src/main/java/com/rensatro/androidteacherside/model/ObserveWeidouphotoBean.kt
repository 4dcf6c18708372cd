/*
 * Holds one page of photo URL strings, plus the total count and the highest page number.
 */
package com.rensatro.androidteacherside.model

import com.alibaba.fastjson.annotation.JSONField

data class ObserveWeidouphotoBean(@JSONField(name = "list") var list: List<String> = listOf(),
                                  @JSONField(name = "total") var total: Int = 0,
                                  @JSONField(name = "maxPageNo") var maxPageNo: Int = 0)
