/*
 * One day's schedule holds a date, a weekday and its course entries. It also holds two cut-off
 * times that fastjson reads from the keys time1 and time2.
 */
package com.rensatro.androidteacherside.model

import com.alibaba.fastjson.annotation.JSONField

import java.io.Serializable

class CourseDayBean : Serializable {
    var date: String = ""
    var week: String = ""
	@JSONField(name = "time1")
    var firstDetermineTime: String = "12:00"
	@JSONField(name = "time2")
    var secondDetermineTime: String = "18:30"
    var list: List<CourseDetailBean> = listOf()

    companion object {
        // Stores the weekday as its decimal string, so week 3 becomes "3".
        fun getInstance(date: String, week: Int) = CourseDayBean().apply {
            this.date = date
            this.week = week.toString()
        }
    }
}
