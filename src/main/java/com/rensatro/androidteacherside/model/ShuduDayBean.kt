package com.rensatro.androidteacherside.model

import com.alibaba.fastjson.annotation.JSONField
import com.rensatro.wd.library.util.Handler_Time
import java.io.Serializable

data class ShuduDayBean(
    @JSONField(name = "today") var today: Item? = null,
    val desc: String? = "",
    @JSONField(name = "history") var history: List<Item> = listOf()
) {
    /**
     * Only Item is Serializable; the outer bean is not.
     */
    data class Item(
        @JSONField(name = "id") var id: String = "",
        @JSONField(name = "picture") var picture: String = "",
        @JSONField(name = "date") var date: Long = 0
    ) : Serializable {
        val year: Int get() = Handler_Time.getInstance(date).year
        val month: Int get() = Handler_Time.getInstance(date).month
        val day: Int get() = Handler_Time.getInstance(date).day

        // Calendar fields are taken from the current timestamp on each read

        /**
         * Compares the year, month and day taken from the current date, so reassigning date later
         * is reflected in the result. Pass values in Handler_Time's own numbering.
         */
        fun theSameDay(year: Int, month: Int, day: Int): Boolean {
            return this.year == year && this.month == month && this.day == day
        }
    }
}
