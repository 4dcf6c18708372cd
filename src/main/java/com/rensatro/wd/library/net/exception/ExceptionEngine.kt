/*
 * Maps any Throwable from a network call to an ApiException whose code and message can be shown to
 * the user. handleException tests the types in order. Retrofit HTTP errors keep their status as
 * the code, an existing ApiException passes through unchanged, and JSON and parse failures become
 * 1001. Connection and unknown-host failures become 1010, socket timeouts become 1020, and
 * anything else becomes 1000.
 */
package com.rensatro.wd.library.net.exception

import android.net.ParseException
import android.util.MalformedJsonException
import org.json.JSONException
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

object ExceptionEngine {
    /**
     * 错误码
     */
    const val UN_KNOWN_ERROR = 1000//未知错误
    const val ANALYTIC_SERVER_DATA_ERROR = 1001//解析(服务器)数据错误
    const val ANALYTIC_CLIENT_DATA_ERROR = 1002//解析(客户端)数据错误
    const val KICKED_OFFLINE_BY_OTHER_CLIENT = 75//用户账户在其他设备登录
    const val USER_NOT_EXIT_ERROR = 6//用户不存在
    const val CONNECT_ERROR = 1010//网络连接失败
    const val TIME_OUT_ERROR = 1020//网络连接超时

    const val UN_KNOWN_ERROR_MESSAGE = "未知错误"
    const val ANALYTIC_SERVER_DATA_ERROR_MESSAGE = "解析错误"
    const val NETWORK_ERROR_MESSAGE = "网络错误"
    const val USER_NOT_EXIT_ERROR_MESSAGE = "用户不存在"
    const val KICKED_OFFLINE_BY_OTHER_CLIENT_MESSAGE = "用户账户在其他设备登录"
    const val TIME_OUT_ERROR_MESSAGE = "网络连接超时，请检查"
    const val CONNECT_ERROR_MESSAGE = "网络连接失败,请检查网络"

    /**
     * 根据Throwable 获取异常
     */
    fun handleException(e: Throwable): ApiException {
        val ex: ApiException
        if (e is HttpException) {
            // Example: a 404 response gives code 404 with the generic network message, not the
            // server's text.
            ex = ApiException(e, e.code())
            ex.msg = NETWORK_ERROR_MESSAGE
        } else if (e is ApiException) {
            // Returned as it is, so its own code and msg are kept.
            ex = e
        } else if (e is JSONException || e is com.alibaba.fastjson.JSONException || e is ParseException || e is MalformedJsonException) {
            ex = ApiException(e, ANALYTIC_SERVER_DATA_ERROR)
            // The parser's own message is preferred when it has one, so the text shown can be
            // technical.
            ex.msg = e.message ?: ANALYTIC_SERVER_DATA_ERROR_MESSAGE
        } else if (e is ConnectException || e is UnknownHostException) {
            ex = ApiException(e, CONNECT_ERROR)
            ex.msg = CONNECT_ERROR_MESSAGE
        } else if (e is SocketTimeoutException) {
            ex = ApiException(e, TIME_OUT_ERROR)
            ex.msg = TIME_OUT_ERROR_MESSAGE
        } else {
            ex = ApiException(e, UN_KNOWN_ERROR)
            ex.msg = UN_KNOWN_ERROR_MESSAGE
        }
        return ex
    }
}
