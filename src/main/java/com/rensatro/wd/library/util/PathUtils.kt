package com.rensatro.wd.library.util

import com.rensatro.wd.library.Common
import java.io.File

object PathUtils {

    /**
     * The cache folder for a key, made if missing; the path ends with "/" so names can be appended.
     */
    fun getCache(key: String): String {
        val app = Common.application
        val dir = File(app.externalCacheDir ?: app.cacheDir, key)
        dir.mkdirs()
        return dir.absolutePath + File.separator
    }
}
