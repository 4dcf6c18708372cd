/*
 * Holds the API base URL and keeps it in shared storage. Every assignment writes straight through,
 * so the value survives restarts.
 */
package com.rensatro.wd.library.config

import com.rensatro.wd.library.Common

object NetConfig {

    // 保存的地址KEY
    private const val LOCAL_SELECTED_HOST_KEY = "LOCAL_SELECTED_HOST"
    // 数据库名字
    private const val LOCAL_SELECTED_HOST_DATEBASE = LOCAL_SELECTED_HOST_KEY

    // 当前配置的地址
    var currentUrl = Constants.RELEASE_HOST
        set(value) {
            // The property initializer sets the field directly without running this setter, so
            // nothing is written until the first assignment.
            field = value
            Common.shared.write(LOCAL_SELECTED_HOST_DATEBASE, LOCAL_SELECTED_HOST_KEY, value)
        }

    /**
     * 初始化请求地址配置
     * 通过初始化获取默认的请求地址
     */
    fun init() {
        // On first launch nothing is stored yet, so RELEASE_HOST comes back and the setter writes
        // it into storage.
        currentUrl =
                Common.shared.get(LOCAL_SELECTED_HOST_DATEBASE, LOCAL_SELECTED_HOST_KEY, Constants.RELEASE_HOST)
    }

}
