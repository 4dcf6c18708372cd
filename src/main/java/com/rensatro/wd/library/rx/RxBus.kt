package com.rensatro.wd.library.rx

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * Event bus: posted events reach the receivers registered for their class, on the main thread.
 */
object RxBus {

    private val bus: Subject<Any> = PublishSubject.create<Any>().toSerialized()

    fun post(event: Any) {
        bus.onNext(event)
    }

    /**
     * Dispose the result to stop receiving.
     */
    fun <T> register(clazz: Class<T>, body: (T) -> Unit): Disposable =
            bus.ofType(clazz).observeOn(AndroidSchedulers.mainThread()).subscribe { body(it) }
}
