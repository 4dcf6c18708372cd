/*
 * Retrofit converter factory backed by fastjson. Request objects are serialized to JSON bytes, and
 * response bodies are parsed into the type Retrofit declares for the call. Both methods return a
 * converter for every type, so this factory takes every call it is asked about.
 */
package com.rensatro.wd.library.net.factory

import com.alibaba.fastjson.JSON
import java.lang.reflect.Type
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * Retrofit converters over fastjson: bodies are written as JSON, answers parsed into the declared
 * type.
 */
class FastJsonConverterFactory private constructor() : Converter.Factory() {

    companion object {
        /**
         * Sent as the Content-Type of every request body this factory builds, so the server reads
         * the bytes as UTF-8 JSON.
         */
        private val JSON_TYPE = MediaType.parse("application/json; charset=UTF-8")

        fun create() = FastJsonConverterFactory()
    }

    /**
     * The full Type is passed to fastjson, so generic parameters such as a list's element type
     * survive parsing. The use block closes the response body even when parsing throws.
     */
    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *> =
            Converter<ResponseBody, Any?> { body -> body.use { JSON.parseObject<Any>(it.string(), type) } }

    /**
     * The value is serialized directly with toJSONBytes, with no check on its type or on
     * annotations.
     */
    override fun requestBodyConverter(type: Type, parameterAnnotations: Array<Annotation>, methodAnnotations: Array<Annotation>,
                                      retrofit: Retrofit): Converter<*, RequestBody> =
            Converter<Any, RequestBody> { value -> RequestBody.create(JSON_TYPE, JSON.toJSONBytes(value)) }
}
