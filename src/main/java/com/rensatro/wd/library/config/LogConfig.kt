/*
 * Builds the ALog configuration for the shared Common.log instance through one chain of setters.
 * It then logs the finished config under a descriptive tag so the settings appear in the output.
 * The overall and console switches both follow Constants.LOG_OPEN, so one constant turns output on
 * or off. The tag filters the output, and the file-writing switch is fixed off here.
 */
package com.rensatro.wd.library.config

import android.content.Context
import com.rensatro.wd.library.Common
import com.rensatro.wd.library.util.ALog

object LogConfig {

    fun init(context: Context) {
        val config: ALog.Config = Common.log.init(context)
                .setLogSwitch(Constants.LOG_OPEN) // 设置log总开关，包括输出到控制台和文件，默认开
                .setConsoleSwitch(Constants.LOG_OPEN) // 设置是否输出到控制台开关，默认开
                .setGlobalTag(Constants.LOG_TAG) // 设置log全局标签，默认为空
                .setLogHeadSwitch(true) // 设置log头信息开关，默认为开
                .setLog2FileSwitch(false) // 设置log日志写入file开关，默认为关
                .setDir("") // 当自定义路径为空时，写入应用的/cache/log/目录中
                .setFilePrefix("") // 当文件前缀为空时，默认为"alog"，即写入文件为"alog-MM-dd.txt"
                .setBorderSwitch(true) // 输出日志是否带边框开关，默认开
                .setSingleTagSwitch(true) // 一条日志仅输出一条，默认开
                .setConsoleFilter(2) // log的控制台过滤器，和logcat过滤器同理，Verbose
                .setFileFilter(2) // log文件过滤器，和logcat过滤器同理，Verbose
                .setStackDeep(1) // log栈深度，默认为1
                .setStackOffset(0) // 设置栈偏移，比如二次封装的话就需要设置，默认为0
        // This runs after the switches are applied, so with logging off this line prints nothing.
        Common.log.dTag("日志类配置初始化", config)
    }

}
