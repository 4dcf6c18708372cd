/*
 * Reads and writes Android SharedPreferences through Common.application, opening the named file in
 * private mode on every call. Each overload without a file name falls back to "share_date". Values
 * are chosen by their runtime type: get picks the typed getter from the default's type, and write
 * picks the putter from the value's type. Any other object is stored as a fastjson JSON string.
 * Writes, clears and removals use apply(), so the in-memory values change at once and the disk
 * write happens in the background.
 */
package com.rensatro.wd.library.util

import android.content.Context
import android.content.SharedPreferences

import com.alibaba.fastjson.JSON
import com.rensatro.wd.library.Common

import kotlin.jvm.JvmOverloads

object SharedPreferencesUtil  {
    private const val FILE_NAME = "share_date"

    /**
     * 获取保存在本地中的SharedPreferences参数
     *
     * @param prefsName 文件名
     * @param key           key
     * @param defaultObject 默认值
     */

    fun <T> get(prefsName: String,key: String, defaultObject: T):T {
        val sp = Common.application.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        // For example, get("count", 0) calls getInt. A default of any other type, or null, is
        // returned unchanged, so objects that write stored as JSON are not parsed here. Pass a
        // String default to get the JSON text instead. Reading a key stored under a different type
        // makes the typed getter throw ClassCastException.
        return when (defaultObject) {
            is String -> sp.getString(key, defaultObject) as T
            is Int -> sp.getInt(key, defaultObject) as T
            is Boolean -> sp.getBoolean(key, defaultObject) as T
            is Float -> sp.getFloat(key, defaultObject) as T
            is Long -> sp.getLong(key, defaultObject) as T
            else -> defaultObject
        }
    }

    fun <T> get(key: String, defaultObject: T): T {
         return get(FILE_NAME,key,defaultObject)
    }

    /**
     * 本地中写入内容
     *
     * @param key          key
     * @param value        object
     */

    fun write(prefsName: String,key: String, value: Any) {
        val sp = Common.application.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        val editor = sp.edit()
        // Types not listed here go to JSON. For example, a Double 1.5 is stored as the string
        // "1.5" and must be read back with a String default.
        when (value) {
            is Int -> {
                editor.putInt(key, value)
            }
            is Long -> {
                editor.putLong(key, value)
            }
            is Boolean -> {
                editor.putBoolean(key, value)
            }
            is String -> {
                editor.putString(key, value)
            }
            is Float -> {
                editor.putFloat(key, value)
            }
            else -> {
                editor.putString(key, JSON.toJSONString(value))
            }
        }
        editor.apply()
    }
    fun write(key: String, value: Any) {
        write(FILE_NAME,key,value)
    }

    /**
     * 从本地中读取
     *
     * @return SharedPreferences
     */

    fun readSharedPreferences(prefsName: String): SharedPreferences {
        return Common.application.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
    }

    fun getAllByBasesName(prefsName: String): HashMap<String, *> {
        val sp = Common.application.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        // Returns every key in the file along with its stored value.
        return sp.all as HashMap<String, *>
    }

    /**
     * This gives Java callers a no-argument overload that clears the default file.
     */
    @JvmOverloads
    fun clearSharedPreferences(prefsName: String=FILE_NAME) {
        val sp = Common.application.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.clear()
        editor.apply()
    }

    fun removeSharedPreferences(prefsName: String,key: String) {
        val sp = Common.application.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        val editor = sp.edit()
        // Removing a key that is not present leaves the file unchanged.
        editor.remove(key)
        editor.apply()
    }
    fun removeSharedPreferences(key: String) {
        removeSharedPreferences(FILE_NAME,key)
    }
}
