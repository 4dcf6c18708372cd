/*
 * Builds Retrofit service proxies that all share one lazily created OkHttp client. Each
 * createService call makes a new Retrofit with the given base URL, FastJson conversion and the
 * RxJava2 call adapter. Every proxy reuses the same client, so its cache, timeouts and
 * interceptors apply to all services.
 */
package com.rensatro.wd.library.net.service

import com.rensatro.wd.library.net.factory.FastJsonConverterFactory
import com.rensatro.wd.library.net.interceptor.HeaderInterceptor
import com.rensatro.wd.library.net.interceptor.UrlInterceptor
import com.rensatro.wd.library.util.PathUtils
import java.io.File
import java.io.InputStream
import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.CertificateFactory
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import okhttp3.Cache
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

/**
 *@Description 网络请求 Service
 */
object HttpService {

    //超时时间（秒）
    private const val DEFAULT_TIMEOUT = 30L


    /**
     * Stays null until the first createService call, then is kept so later services reuse its
     * connection pool and disk cache.
     */
    private var okHttpClient: OkHttpClient? = null

    /**
     * Synchronized so that two threads calling at once cannot each build a client over the same
     * cache directory. The first caller builds and stores the client, and later callers return it
     * at once.
     */
    @Synchronized
    private fun getOkHttpClient(): OkHttpClient {
        okHttpClient?.let { return it }
        val builder = OkHttpClient.Builder()
        // 失败重试
        builder.retryOnConnectionFailure(true)
            .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
        // 10 * 1024 * 1024 bytes, which is 10 MiB of response cache, kept under the directory that
        // PathUtils gives for "NETWORK_PATH".
        builder.cache(
            Cache(File(PathUtils.getCache("NETWORK_PATH")), 10 * 1024 * 1024L)
        )
        // Application interceptors run in the order they are added, so HeaderInterceptor sees each
        // request before UrlInterceptor.
        builder.addInterceptor(HeaderInterceptor())
        builder.addInterceptor(UrlInterceptor())
        return builder.build().also { okHttpClient = it }

    }

    /**
     * Retrofit rejects a base URL without a trailing '/', as the default has, and relative paths
     * such as common/get_version resolve against it.
     */
    fun <S> createService(
        serviceClass: Class<S>,
        url: String = "https://online.service.example/app/"
    ): S {
        val retrofit = Retrofit.Builder()
            .baseUrl(url)
            .client(getOkHttpClient())
            .addConverterFactory(FastJsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create()) // RxJava
            .build()
        return retrofit.create(serviceClass)
    }

    /**
     * 设置证书
     */
    private fun setCertificates(
        vararg certificates: InputStream
    ): SSLSocketFactory? {
        try {
            val certificateFactory = CertificateFactory.getInstance("X.509")
            val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
            keyStore.load(null)
            for ((index, certificate) in certificates.withIndex()) {
                val certificateAlias = index.toString()
                keyStore.setCertificateEntry(
                    certificateAlias,
                    certificateFactory.generateCertificate(certificate)
                )
                try {
                    certificate.close()
                } catch (e: Exception) {
                }
            }
            val sslContext = SSLContext.getInstance("TLS")
            val trustManagerFactory = TrustManagerFactory.getInstance(
                TrustManagerFactory.getDefaultAlgorithm()
            )
            trustManagerFactory.init(keyStore)
            sslContext.init(
                null,
                trustManagerFactory.trustManagers,
                SecureRandom()
            )
            return sslContext.socketFactory
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
}
