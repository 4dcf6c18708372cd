package com.rensatro.wd.library.alipay

import java.net.URLEncoder

/**
 * The map the Alipay SDK returns from payV2: resultStatus ("9000" paid), result and memo.
 */
class PayResult(rawResult: Map<String, String>?) {
    val resultStatus: String? = rawResult?.get("resultStatus")
    val result: String? = rawResult?.get("result")
    val memo: String? = rawResult?.get("memo")

    override fun toString() = "resultStatus={$resultStatus};memo={$memo};result={$result}"
}

/**
 * The map from authV2; its result is "k=v&k=v..." holding result_code ("200" authorised) and
 * auth_code. removeBrackets strips the quotes around the values.
 */
class AuthResult(rawResult: Map<String, String>?, removeBrackets: Boolean) {
    val resultStatus: String? = rawResult?.get("resultStatus")
    val result: String? = rawResult?.get("result")
    val memo: String? = rawResult?.get("memo")
    private val fields = result.orEmpty().split("&").filter { it.contains("=") }.associate {
        val value = it.substringAfter("=")
        it.substringBefore("=") to if (removeBrackets) value.removeSurrounding("\"") else value
    }
    val resultCode: String? = fields["result_code"]
    val authCode: String = fields["auth_code"].orEmpty()
}

/**
 * Builds the parameter string Alipay's auth call takes (before the server-made sign).
 */
object OrderInfoUtil2_0 {

    fun buildAuthInfoMap(pid: String?, appId: String?, targetId: String?, rsa2: Boolean): Map<String, String> = mapOf(
            "apiname" to "com.alipay.account.auth",
            "method" to "alipay.open.auth.sdk.code.get",
            "app_id" to appId.orEmpty(),
            "app_name" to "mc",
            "biz_type" to "openservice",
            "pid" to pid.orEmpty(),
            "product_id" to "APP_FAST_LOGIN",
            "scope" to "kuaijie",
            "target_id" to targetId.orEmpty(),
            "auth_type" to "AUTHACCOUNT",
            "sign_type" to if (rsa2) "RSA2" else "RSA")

    /** Keys in sorted order, values URL-encoded. */
    fun buildOrderParam(map: Map<String, String>): String =
            map.keys.sorted().joinToString("&") { "$it=${URLEncoder.encode(map[it], "UTF-8")}" }
}
