/*
 * Two app roles, each carrying a lowercase string in type.
 */
package com.rensatro.wd.library.bean

enum class AppTypeEnum(val type: String) {

    PARENT("parent"),

    TEACHER("teacher")

}
