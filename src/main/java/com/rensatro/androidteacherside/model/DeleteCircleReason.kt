/*
 * Holds a list of DeleteReason entries, empty unless one is supplied.
 */
package com.rensatro.androidteacherside.model

data class DeleteCircleReason (
    var reasonList: List<DeleteReason> = emptyList()
)
