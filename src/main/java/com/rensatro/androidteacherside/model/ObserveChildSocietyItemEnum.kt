/*
 * Pairs each observation item with an integer type code and a display title, and looks items up by
 * either value.
 */
package com.rensatro.androidteacherside.model

/**
 *   function：观察：社会-身心状况[HEALTH_ONE]、动作发展[HEALTH_TWO]
 */
enum class ObserveChildSocietyItemEnum(val type:Int, val title: String) {
    HEALTH_ONE(6, "身心状况"),
    HEALTH_TWO(7, "动作发展");

    companion object {
        fun getTitleList() = values().map {
            it.title
        }.toList() as ArrayList<String>

        /**
         * Throws NoSuchElementException when no entry matches, for example type 5.
         */
        fun setValue(type: Int) = values().first {
            it.type == type
        }

        /**
         * Title matching is exact and case-sensitive.
         */
        fun setValue(title: String) = values().first {
            it.title == title
        }
    }
}
