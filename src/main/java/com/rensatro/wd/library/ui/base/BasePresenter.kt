/*
 * Contract for presenters that drive a `BaseView`. As a `LifecycleObserver`, an implementation
 * added to a lifecycle has `onDestroy` invoked at ON_DESTROY, where the shared `disposable` can be
 * cleared.
 */
package com.rensatro.wd.library.ui.base

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.content.Context
import io.reactivex.disposables.CompositeDisposable

/**
 * presenter is same as "real" presenter which provide logic
 */
interface BasePresenter<V : BaseView> : LifecycleObserver {

    val view: V?
    val context: Context
    val disposable: CompositeDisposable

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy()

    /**
     * 将对应View设置到presenter中.
     */
    fun attachView(view: BaseView)
}
