/*
 * Builds an OkHttp client that retries failed connections, allows 30 seconds each to connect,
 * write and read, and caches responses on disk under the network cache path.
 */
package com.rensatro.wd.library.im

import com.rensatro.wd.library.util.PathUtils
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.OkHttpClient

object AlibabaMessage {

    private fun getOkHttpClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
        builder.retryOnConnectionFailure(true)
        builder.connectTimeout(30, TimeUnit.SECONDS)
        builder.writeTimeout(30, TimeUnit.SECONDS)
        builder.readTimeout(30, TimeUnit.SECONDS)

        //设置网络缓存
        val cacheFile = File(PathUtils.getCache("NETWORK_PATH"))
        // 1024 * 1024 * 10 = 10,485,760 bytes is the most the disk cache may hold.
        val cache = Cache(cacheFile, 1024 * 1024 * 10)//10Mb
        builder.cache(cache)
        return builder.build()
    }

    fun sendMessage() {

    }
}
