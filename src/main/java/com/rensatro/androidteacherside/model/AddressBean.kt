/*
 * Holds a list of Provinces, empty until one is set.
 */
package com.rensatro.androidteacherside.model

data class AddressBean(
    var list: List<Provinces> = listOf()
)
