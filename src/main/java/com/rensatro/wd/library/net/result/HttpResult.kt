package com.rensatro.wd.library.net.result

/**
 * 服务器返回的数据格式
 * code 为 0 ，即访问成功 data 才可用
 */
class HttpResult<T>(
    code: Int = 0, msg: String = "",
    var data: T? = null
) : BaseResult(code, msg) {


    override fun isEmpty(): Boolean {
        return data == null
    }
}
