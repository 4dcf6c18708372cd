/*
 * Serializable pair of a list of strings and a class state string.
 */
package com.rensatro.androidteacherside.model

import java.io.Serializable

data class UpgradeClassBean(
        var list: List<String> = listOf(),
        var classState: String = ""
) : Serializable
