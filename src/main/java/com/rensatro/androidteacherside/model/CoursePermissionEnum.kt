/*
 * Maps the course visibility codes 1 to 3 to display titles, with lookups in both directions.
 */
package com.rensatro.androidteacherside.model

enum class CoursePermissionEnum(val permission: Int, val title: String) {

    PRIVATE(3, "仅自己可见"),
    SCHOOL(2, "本园可见"),
    PUBLIC(1, "任何人可见");

    companion object {
        /**
         * Built anew on each read, so callers may change the returned list.
         */
        val titleList: ArrayList<String> get() =
			values()
                .map { it.title }
                .let {
                    arrayListOf<String>().apply { addAll(it) }
                }

        /**
         * Returns null for an unknown code, while the title lookup throws NoSuchElementException.
         */
        fun setValue(permission: Int) = values().firstOrNull { it.permission == permission }
        fun setValue(title: String) = values().first { it.title == title }

    }
}
