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
