/*
 * Wraps a list of users whose id is kept as a String.
 */
package com.rensatro.androidteacherside.model

data class UserListBean(
        var list: List<User> = listOf()
) {
    class User {
        var id: String = ""
        var photo: String? = ""
        var name: String = ""
    }
}
