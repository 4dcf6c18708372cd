package com.rensatro.wd.library.util

import android.content.Context
import java.io.File

object DataCleanManager {

    /**
     * Size of the internal and external cache folders, e.g. "0K", "12.50KB", "3.20MB".
     */
    fun getTotalCacheSize(context: Context): String {
        val size = folderSize(context.cacheDir) + folderSize(context.externalCacheDir)
        val kb = size / 1024.0
        return when {
            kb < 1 -> "0K"
            kb < 1024 -> "%.2fKB".format(kb)
            kb < 1024 * 1024 -> "%.2fMB".format(kb / 1024)
            else -> "%.2fGB".format(kb / 1024 / 1024)
        }
    }

    /**
     * Deletes what is inside both cache folders.
     */
    fun clearAllCache(context: Context) {
        context.cacheDir?.listFiles()?.forEach { it.deleteRecursively() }
        context.externalCacheDir?.listFiles()?.forEach { it.deleteRecursively() }
    }

    private fun folderSize(dir: File?): Long = dir?.walkTopDown()?.filter { it.isFile }?.sumOf { it.length() } ?: 0L
}
