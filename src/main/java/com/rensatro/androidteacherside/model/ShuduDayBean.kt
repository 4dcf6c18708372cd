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
        val year: Int
        val month: Int
        val day: Int

        // Calendar fields are taken from the timestamp once, at construction
        init {
            val time = Handler_Time.getInstance(date)
            year = time.year
            month = time.month
            day = time.day
        }

        /**
         * Compares the year, month and day cached at construction, so reassigning date later does
         * not change the result. Pass values in Handler_Time's own numbering.
         */
        fun theSameDay(year: Int, month: Int, day: Int): Boolean {
            return this.year == year && this.month == month && this.day == day
        }
    }
}
