/*
 * Serializable id-and-name pair, with value equality from the data class.
 */
package com.rensatro.androidteacherside.model

import java.io.Serializable

data class CourseLibraryCategoryBean(val id: Int, val name: String) : Serializable
