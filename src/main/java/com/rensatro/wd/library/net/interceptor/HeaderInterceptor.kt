/*
 * Adds a "sign" parameter to GET and POST requests before passing them on. The query parameters
 * (GET) or form fields (POST) are copied into a map and handed to sign, whose MD5 digest is
 * appended as one more parameter. Other methods, non-form POST bodies and requests without
 * parameters go through unchanged.
 */
package com.rensatro.wd.library.net.interceptor

import com.rensatro.wd.library.Common
import com.rensatro.wd.library.util.MD5Utils
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.Arrays
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 所有的请求都会经过这里
 */
class HeaderInterceptor : Interceptor {
    @Throws(Exception::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var oldRequest = chain.request()
        Common.log.i("头拦截器 - request修改前: ${oldRequest.toString()}")
        when (oldRequest.method()) {
            "POST" -> {
                val requestBody = oldRequest.body()
                // Only a FormBody is rebuilt, so JSON or multipart POST bodies are sent without a
                // sign.
                if (requestBody is FormBody) {
                    val size = requestBody.size()
                    if (size != 0) {
                        val params = hashMapOf<String, String>()
                        val formBodyBuilder = FormBody.Builder()
                        (0 until size).forEach {
                            params.put(requestBody.name(it), requestBody.value(it))
                            formBodyBuilder.add(requestBody.name(it), requestBody.value(it))
                        }
                        // The sign is computed from the original fields and appended last, so it
                        // never covers itself.
                        formBodyBuilder.add("sign", sign(params))
                        oldRequest = oldRequest.newBuilder()
                            .post(formBodyBuilder.build())
                            .build()
                    }
                }
            }
            "GET" -> {
                val httpUrl = oldRequest.url()
                val size = httpUrl.querySize()
                if (size != 0) {
                    val params = hashMapOf<String, String>()
                    (0 until size).forEach {
                        params.put(httpUrl.queryParameterName(it), httpUrl.queryParameterValue(it))
                    }
                    // The sign goes after the existing query parameters, and the path is
                    // unchanged.
                    oldRequest = oldRequest.newBuilder()
                        .url(httpUrl.newBuilder()
                            .addQueryParameter("sign", sign(params))
                            .build())
                        .build()
                }
            }
        }
        return chain.proceed(oldRequest)

    }


    // 按参数名排序后拼接 名+URL编码值, 末尾加盐再取MD5
    private fun sign(params: HashMap<String, String>): String {
        // Sorting the names makes the digest independent of parameter order. For example, {b=2,
        // a="x y"} gives "a" + "x+y" + "b" + "2", then the fixed suffix, since URLEncoder turns a
        // space into "+".
        var keys = params.keys.toTypedArray()
        Arrays.sort(keys)
        val stringBuilder = StringBuilder()
        keys.forEach {
            stringBuilder.append(it)
            params.get(it)?.let {
                try {
                    stringBuilder.append(URLEncoder.encode(it.toString(), "UTF-8"))
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }
            }
        }
        stringBuilder.append("<SIGN_SALT>")
        return MD5Utils.getInstance().MD5Encode(stringBuilder.toString())
    }

}
