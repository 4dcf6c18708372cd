/*
 * Maps type codes 8 and 9 to display titles, with lookup by code or by title and an ordered list
 * of titles.
 */
package com.rensatro.androidteacherside.model

enum class ObserveChildScienceItemEnum(val type: Int, val title: String) {

    HEALTH_ONE(8, "身心状况"),

    HEALTH_TWO(9, "动作发展");

    companion object {
        /**
         * Throws NoSuchElementException for any code other than 8 or 9.
         */
        fun setValue(type: Int) = values().first{ it.type == type }

        fun setValue(title: String) = values().first{ it.title == title }

        /**
         * Titles come in declaration order, so index 0 is HEALTH_ONE's title.
         */
        fun getTitleList() :  ArrayList<String> {
            val arrayList = ArrayList<String>()
            values().forEach {
                arrayList.add(it.title)
            }
            return arrayList
        }
    }
}
