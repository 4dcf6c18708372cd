/*
 * Wraps a list of operation items, each an id with optional title and content.
 */
package com.rensatro.androidteacherside.model

data class RobotOperationBean (val list: List<Item> = listOf()) {

    data class Item (
        var id: Int = 0,
        var title: String? = null,
        var content: String? = null
    )

}
