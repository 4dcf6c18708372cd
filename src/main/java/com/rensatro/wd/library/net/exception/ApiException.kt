/*
 * Error carrying a numeric code and a display message; both start at the unknown-error values, and
 * msg stays mutable so it can be replaced later.
 */
package com.rensatro.wd.library.net.exception

//基础异常类
class ApiException : RuntimeException {
    var code = 1000
    var msg = "未知错误"


    constructor(code: Int, msg: String?) {
        this.code = code
        if (msg != null)
            this.msg = msg
    }

    constructor(throwable: Throwable, code: Int) : super(throwable) {
        this.code = code
    }

    override fun toString(): String {
        return "ApiException(code=$code, msg='$msg')"
    }
}
