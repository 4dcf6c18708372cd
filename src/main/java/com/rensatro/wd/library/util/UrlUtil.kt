/*
 * Percent-encodes text in UTF-8 for use in URLs and form data. Spaces become "+".
 */
package com.rensatro.wd.library.util

import java.net.URLEncoder

object UrlUtil {

    fun getURLEncoderString(origin: String): String = URLEncoder.encode(origin, "UTF-8")
}
