package com.rensatro.wd.library.net

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.rensatro.wd.library.net.result.HttpResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class HttpResultTest {
    @Test
    fun emptyWithoutData() {
        val result = JSON.parseObject("{\"code\":0,\"msg\":\"ok\"}", object : TypeReference<HttpResult<String>>() {})
        assertEquals(0, result.code)
        assertTrue(result.isEmpty())
    }
}
