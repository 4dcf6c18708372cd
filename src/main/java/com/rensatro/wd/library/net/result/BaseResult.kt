/*
 * Base for server replies: mutable status code, message and an emptiness check.
 */
package com.rensatro.wd.library.net.result

abstract class BaseResult(var code: Int, var msg: String) {

    abstract fun isEmpty(): Boolean
}
