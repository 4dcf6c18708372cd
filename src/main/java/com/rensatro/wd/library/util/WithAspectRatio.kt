/*
 * A mutable width and height pair, with value equality and copy from being a data class.
 */
package com.rensatro.wd.library.util

data class WithAspectRatio(var width: Int, var height: Int)
