/*
 * Maps type codes 1 to 3 to display titles, with lookup by code or by title and an ordered list of
 * all titles.
 */
package com.rensatro.androidteacherside.model

enum class ObserveChildHealthItemEnum(val type: Int, val title: String) {

    HEALTH_ONE(1, "身心状况"),

    HEALTH_TWO(2, "动作发展"),

    HEALTH_THREE(3, "生活习惯与生活能力");

    companion object {
        fun setValue(type: Int) = values().first{ it.type == type }

        /**
         * Matches the title exactly; an unknown title makes first throw NoSuchElementException.
         */
        fun setValue(title: String) = values().first{ it.title == title }

        fun getTitleList() :  ArrayList<String> {
            val arrayList = ArrayList<String>()
            values().forEach {
                arrayList.add(it.title)
            }
            return arrayList
        }
    }
}
