package com.rensatro.androidteacherside.model

/**
 *@path com.rensatro.androidteacherside.model
 */
data class CircleStudioDetailBean(
        var list: List<CircleBean.Item> = listOf()
)
