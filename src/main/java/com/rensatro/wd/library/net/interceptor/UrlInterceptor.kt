/*
 * Points each request at the scheme, host and port in NetConfig.currentUrl while keeping its path
 * and query, except requests whose URL contains api.cn.ronghub.com.
 */
package com.rensatro.wd.library.net.interceptor

import com.rensatro.wd.library.config.NetConfig
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 切换域名时, 利用拦截器在此按当前地址重设协议、主机名和端口
 *
 * 而当前callRequest的url为融云时则不需要更改主机名
 */
class UrlInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val oldRequest = chain.request()
        val resultRequestBuilder = oldRequest.newBuilder()
        if (oldRequest.url().toString().contains("api.cn.ronghub.com")){
            return chain.proceed(oldRequest)
        }else{
            // currentUrl must parse as an http or https URL, or the !! below throws. Any path on
            // currentUrl is ignored.
            val httpUrl = HttpUrl.parse(NetConfig.currentUrl)
            val oldUrl = oldRequest.url()
            resultRequestBuilder.url(oldUrl.newBuilder()
                .scheme(httpUrl!!.scheme())
                .host(httpUrl.host())
                .port(httpUrl.port())
                .encodedPath(oldUrl.encodedPath())
                .build())
            return chain.proceed(resultRequestBuilder.build())
        }

    }
}
