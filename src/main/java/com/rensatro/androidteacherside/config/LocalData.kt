/*
 * Persists app settings and per-type history lists through Common.shared, each value under a fixed
 * string key or a key given by the caller. Flags and strings are stored directly. History lists
 * are stored as fastjson string arrays and read back with an empty-list fallback. Each history
 * update reads the whole list, adds one key and writes the whole list back. remove clears only the
 * user and recording-switch entries.
 */
package com.rensatro.androidteacherside.config

import com.alibaba.fastjson.JSON
import com.rensatro.androidteacherside.model.UserBean
import com.rensatro.wd.library.Common

object LocalData {
    private const val PREVIEW_URL = "preview_url"
    private const val APP_VERSION = "app_version"
    private const val USER_MODEL = "user_model"
    private const val FOCUS_MESSAGE = "focus_message"
    private const val RECORD_OPEN = "RECORD_OPEN"

    fun savePreviewUrl(url: String) {
        Common.shared.write(PREVIEW_URL, url)
    }

    fun getPreviewUrl(): String {
        return Common.shared.get(PREVIEW_URL, "")
    }

    fun saveAppVersion(version: String) {
        Common.shared.write(APP_VERSION, version)
    }

    fun getAppVersion(): String {
        return Common.shared.get(APP_VERSION, "")
    }

    fun saveUser(userBean: UserBean?) {
        Common.shared.write(USER_MODEL, userBean ?: "")
    }

    fun getUser(): UserBean? {
        val json = Common.shared.get(USER_MODEL, "")
        return JSON.parseObject(json, UserBean::class.java)
    }

    fun getIsShowFocusMessage(): Boolean {
        // Defaults to false while nothing is stored; showFocusMessage only ever sets it to true,
        // and no method here clears it.
        return Common.shared.get(FOCUS_MESSAGE, false)
    }

    fun showFocusMessage() {
        Common.shared.write(FOCUS_MESSAGE, true)
    }

    /**
     * 保存录音开关状态
     * @param open 开关状态
     */
    fun saveRecordSwitch(open: Boolean) {
        Common.shared.write(RECORD_OPEN, open)
    }

    /**
     * 获取录音开关状态
     */
    fun getRecordSwitch(): Boolean {
        return Common.shared.get(RECORD_OPEN, false)
    }

    /**
     * 获取课程表历史记录
     */
    fun getClassScheduleLibraryHistory(type: String): List<String> {
        val json = Common.shared.get(type, "")
        return JSON.parseArray(json, String::class.java) ?: listOf()
    }

    /**
     * 更新课程表历史记录
     */
    fun setClassScheduleLibraryHistory(type: String, key: String) {
        // Blank or already present keys leave storage untouched; otherwise the key joins the list,
        // which is re-sorted in natural string order, so ["b","d"] plus "c" is saved as
        // ["b","c","d"].
        if (key.isNotBlank()) {
            val list = getClassScheduleLibraryHistory(type).toMutableList()
            if (!list.contains(key)) {
                list.add(key)
                list.sort()
                setClassScheduleLibraryHistory(type, list)
            }
        }
    }

    fun setClassScheduleLibraryHistory(type: String, list: List<String>) {
        val value = JSON.toJSONString(list)
        Common.shared.write(type, value)
    }

    /**
     * 获取机器人媒体历史记录
     */
    fun getRobotMediaLibraryHistory(type: String): List<String> {
        // The "-media" suffix keeps these lists apart from the class-schedule ones, so type "math"
        // reads key "math-media" while the schedule history reads "math".
        val json = Common.shared.get(type + "-media", "")
        return JSON.parseArray(json, String::class.java) ?: listOf()
    }

    /**
     * 更新机器人媒体历史记录
     */
    fun setRobotMediaLibraryHistory(type: String, key: String) {
        if (key.isNotBlank()) {
            val list = getRobotMediaLibraryHistory(type).toMutableList()
            if (!list.contains(key)) {
                list.add(key)
                list.sort()
                setRobotMediaLibraryHistory(type, list)
            }
        }
    }

    fun setRobotMediaLibraryHistory(type: String, list: List<String>) {
        val value = JSON.toJSONString(list)
        Common.shared.write(type + "-media", value)
    }

    /**
     * Preview URL, app version, the focus flag and both kinds of history are kept, so they survive
     * a logout.
     */
    fun remove() {
        Common.shared.removeSharedPreferences(USER_MODEL)
        Common.shared.removeSharedPreferences(RECORD_OPEN)
    }
}
