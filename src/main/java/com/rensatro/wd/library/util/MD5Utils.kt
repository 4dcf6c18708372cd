/*
 * Returns the MD5 of a string as hex text through a single shared instance.
 */
package com.rensatro.wd.library.util

import java.security.MessageDigest

class MD5Utils private constructor() {

    companion object {
        private val instance = MD5Utils()

        fun getInstance() = instance
    }

    /**
     * Lowercase hex MD5 of the UTF-8 bytes.
     */
    fun MD5Encode(origin: String): String =
            MessageDigest.getInstance("MD5").digest(origin.toByteArray(Charsets.UTF_8))
                    .joinToString("") { "%02x".format(it) }
}
