/*
 * Maps integer type codes 10 and 11 to display titles, with lookups in both directions and a list
 * of all titles in declaration order.
 */
package com.rensatro.androidteacherside.model

enum class ObserveChildArtItemEnum(val type: Int, val title: String) {

    HEALTH_ONE(10, "身心状况"),

    HEALTH_TWO(11, "动作发展");

    companion object {
        /**
         * Throws NoSuchElementException when no entry has this type code.
         */
        fun setValue(type: Int) = values().first{ it.type == type }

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
