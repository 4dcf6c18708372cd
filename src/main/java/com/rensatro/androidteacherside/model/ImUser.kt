/*
 * Holds a user id, photo and name as three required non-null strings.
 */
package com.rensatro.androidteacherside.model

data class ImUser(
    var id: String,
    var photo: String,
    var name: String
)
