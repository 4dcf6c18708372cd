/*
 * Contract for acting on an already classified ApiException; the context may be null.
 */
package com.rensatro.wd.library.net.exception

import android.content.Context

interface BaseException {
    fun handleException(context: Context?, e: ApiException)
}
