/*
 * Calls the chat server's chatroom member query and signs each request with headers built in the
 * companion. getHeader makes a nonce and a timestamp in seconds, takes the SHA-1 of the app secret
 * joined with them, and returns the four RC- headers. queryChatRoomUserList takes that map as its
 * default @HeaderMap. It posts to a full URL through @Url, which overrides the Retrofit base URL.
 */
package com.rensatro.wd.library.net.service

import com.rensatro.wd.library.im.RongChatroomUserInfoBean
import com.qiniu.android.dns.util.Hex
import io.reactivex.Observable
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.HashMap
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Url

interface RongService {

    companion object {
        const val QUERY_CHATROOM_USER_LIST_URL =
            "https://api.cn.ronghub.com/chatroom/user/query.json"

        //融云接口签名请求头
        fun getHeader(): Map<String, String> {

            // A random double in [0, 1) scaled up to below 1000000 and turned into text, so the
            // nonce is decimal text such as "482100.0" that may carry many fraction digits.
            val nonce = (SecureRandom().nextDouble() * 1000000).toString()

            val timestamp = (System.currentTimeMillis() / 1000).toString()

            // The input is secret, then nonce, then timestamp, joined with no separator; changing
            // that order changes the hash.
            val crypto = hexSHA1("YOUR_RONG_APP_SECRET" + nonce + timestamp)

            val header: MutableMap<String, String> = HashMap()

            header["RC-App-Key"] = "YOUR_RONG_APP_KEY"

            header["RC-Nonce"] = nonce

            header["RC-Timestamp"] = timestamp

            header["RC-Signature"] = crypto
            return header

        }

        /**
         * The UTF-8 bytes are hashed and hex-encoded, and any failure is rethrown as an unchecked
         * exception.
         */
        private fun hexSHA1(`in`: String): String {
            try {
                val cryptService = MessageDigest.getInstance("SHA-1")
                cryptService.update(`in`.toByteArray(Charset.forName("utf-8")))
                val encodeHex = Hex.encodeHex(cryptService.digest())
                return String(encodeHex)
            } catch (exp: Exception) {
                throw RuntimeException(exp)
            }
        }
    }

    /**
     * 请求聊天室成员列表
     * @param chatRoomId
     * @return
     */
    @FormUrlEncoded
    @POST
    fun queryChatRoomUserList(
        @HeaderMap
        header: Map<String, String> = getHeader(),
        @Url url: String = QUERY_CHATROOM_USER_LIST_URL,
        @Field("chatroomId")
        chatRoomId: String,
        @Field("count") count: String = "500",
        @Field("order") order: String = "1"
    ): Observable<RongChatroomUserInfoBean>
}
