package com.rensatro.wd.library.net

import com.rensatro.wd.library.net.result.HttpResult
import io.reactivex.Observable
import io.reactivex.Observer

/**
 * Only for HttpResult streams. Same threading as ApiRequest.request.
 */
fun <T : HttpResult<*>> Observable<T>.request(
    observer: Observer<T>
) {
    ApiRequest.request(this, observer)
}

/**
 * Top-level form of [request]; T is the payload type, so an observer of HttpResult<T?> fits a
 * stream of HttpResult<T>.
 */
@Suppress("UNCHECKED_CAST")
@JvmName("requestOf")
fun <T> request(observable: Observable<out HttpResult<out T>>, observer: Observer<HttpResult<T>>) {
    ApiRequest.request(observable as Observable<HttpResult<T>>, observer)
}
