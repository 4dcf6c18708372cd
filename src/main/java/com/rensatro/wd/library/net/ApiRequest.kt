/*
 * Applies one threading rule to network streams: the work and its disposal run on the IO
 * scheduler, and results arrive on the Android main thread. request subscribes straight away,
 * while requestSource returns the configured stream for the caller to subscribe to.
 */
package com.rensatro.wd.library.net

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object ApiRequest {

    @Synchronized
    fun <T : Any> request(
        observable: Observable<T>,
        observer: Observer<T>
    ) {
        observable
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
    }

    /**
     * @description: 处理网络请求，返回Observable
     */
    @Synchronized
    fun <T : Any> requestSource(observable: Observable<T>): Observable<T> {
        return observable.observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
    }
}
