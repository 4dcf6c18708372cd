/*
 * Sends a file, a byte array or a bitmap as a multipart form to one upload address and reports the
 * resulting URL. The three uploadFile overloads each build a RequestBody with a name and a media
 * type, then pass it to upload. upload adds a time-prefixed key, posts the form asynchronously
 * through a shared client, and hands every outcome to the main-thread handler.
 */
package com.rensatro.wd.library.qiniu

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import com.alibaba.fastjson.JSON
import com.rensatro.wd.library.Common
import com.rensatro.wd.library.net.interceptor.UrlInterceptor
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

/**
 * Uploads a file to the backend's "common/upload" (multipart: "key" and "file"), on the host the
 * app is set to (UrlInterceptor); the answer is an HttpResult whose data is the file's URL.
 * Callbacks come on the main thread.
 */
object QiniuUploadHelper {

    private const val UPLOAD_URL = "https://online.service.example/app/common/upload"
    /**
     * Created on the first upload and reused afterwards, so every upload goes through the same
     * interceptor.
     */
    private val client by lazy { OkHttpClient.Builder().addInterceptor(UrlInterceptor()).build() }
    /**
     * The OkHttp callbacks run on a network thread, so each result is posted through this handler
     * before the callback is called.
     */
    private val main = Handler(Looper.getMainLooper())

    fun uploadFile(path: String, callBack: IUploadCallBack) {
        val file = File(path)
        // The file keeps its own name in the form. Its path is passed on so it comes back in
        // onProgressUpdate.
        upload(file.name, RequestBody.create(MediaType.parse("application/octet-stream"), file), path, callBack)
    }

    fun uploadFile(bytes: ByteArray, callBack: IUploadCallBack) {
        // Raw bytes have no name, so the current millisecond time plus ".png" stands in for one.
        upload("${System.currentTimeMillis()}.png", RequestBody.create(MediaType.parse("image/png"), bytes), "", callBack)
    }

    /** The bitmap goes up as a JPEG. */
    fun uploadFile(bitmap: Bitmap, callBack: IUploadCallBack) {
        val out = ByteArrayOutputStream()
        // Quality 90 out of 100. The whole JPEG is held in memory before it is sent.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
        upload("${System.currentTimeMillis()}.jpg", RequestBody.create(MediaType.parse("image/jpeg"), out.toByteArray()), "", callBack)
    }

    private fun upload(name: String, body: RequestBody, filePath: String, callBack: IUploadCallBack) {
        // For example, a file named a.jpg gets the key "<millis>_a.jpg". That key goes to the
        // server and is also returned in onProgressUpdate.
        val key = "${System.currentTimeMillis()}_$name"
        val request = Request.Builder().url(UPLOAD_URL).post(MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("key", key)
                .addFormDataPart("file", name, body)
                .build()).build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Common.log.e(e)
                main.post { callBack.onUploadFailed() }
            }

            override fun onResponse(call: Call, response: Response) {
                val url = response.use {
                    try {
                        // The result is the "data" string only when the JSON "code" is 0. A
                        // non-zero code, a null body or text that cannot be parsed all give null.
                        JSON.parseObject(it.body()?.string())?.takeIf { json -> json.getIntValue("code") == 0 }?.getString("data")
                    } catch (e: Exception) {
                        null
                    }
                }
                main.post {
                    // An empty URL counts as a failure in the same way as a null one.
                    if (url.isNullOrEmpty()) callBack.onUploadFailed()
                    else {
                        // Progress is reported just once, at 1.0, and always before the success
                        // call.
                        callBack.onProgressUpdate(filePath, key, 1.0)
                        callBack.onUploadSucceed(url)
                    }
                }
            }
        })
    }

    interface IUploadCallBack {
        fun onUploadSucceed(imageUrl: String)

        /**
         * Has an empty default, so a caller needs to implement only onUploadSucceed.
         */
        fun onUploadFailed() {}

        /** percent from 0 to 1. */
        fun onProgressUpdate(filePath: String, key: String, percent: Double) {}
    }
}
