/*
 * Checks the signature that the shared library's HeaderInterceptor adds. Requests go through a
 * real OkHttpClient whose last interceptor records the outgoing request and answers 200 without
 * any network. A form body gets the sign as a third field, a query gets it as a query parameter,
 * and a bare GET gets none.
 */
package com.rensatro.wd.library.net

import com.rensatro.wd.library.net.interceptor.HeaderInterceptor
import com.rensatro.wd.library.util.MD5Utils
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The request sign: sorted names with URL-encoded values and the salt, MD5; only non-empty forms and queries. */
@RunWith(RobolectricTestRunner::class)
class HeaderInterceptorTest {

    /** Sends [request] through the interceptor and returns what would go on the wire. */
    private fun signed(request: Request): Request {
        var sent: Request? = null
        val client = OkHttpClient.Builder()
            .addInterceptor(HeaderInterceptor())
            .addInterceptor(Interceptor { chain ->
                sent = chain.request()
                // Answering here ends the chain, so nothing is sent to 127.0.0.1.
                Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(MediaType.parse("application/json"), "{}")).build()
            })
            .build()
        // close releases the response so the call finishes before the recorded request is read.
        client.newCall(request).execute().close()
        return sent!!
    }

    private fun md5(s: String) = MD5Utils.getInstance().MD5Encode(s)

    @Test
    fun formIsSignedOverSortedEncodedValues() {
        val body = FormBody.Builder().add("b", "x y").add("a", "1").build()
        val sent = signed(Request.Builder().url("http://127.0.0.1/app/t").post(body).build()).body() as FormBody
        assertEquals("sign", sent.name(2))
        // Names are sorted a before b, and each value is URL-encoded, so "x y" becomes x+y. Then
        // the salt is appended: a1bx+y plus the salt, MD5-hashed.
        assertEquals(md5("a1bx+y<SIGN_SALT>"), sent.value(2))
    }

    @Test
    fun queryIsSignedAndBareGetIsNot() {
        val sent = signed(Request.Builder().url("http://127.0.0.1/app/t?b=2&a=1").build())
        // The query a=1, b=2 is signed the same way, ordered by name rather than as written (b=2
        // comes first in the URL).
        assertEquals(md5("a1b2<SIGN_SALT>"), sent.url().queryParameter("sign"))
        assertNull(signed(Request.Builder().url("http://127.0.0.1/app/t").build()).url().queryParameter("sign"))
    }
}
