/*
 * Adapts SourceSubscriber to HttpResult replies. Once the base class has accepted code 0, the
 * inner payload goes to requestComplete, which receives null when data is absent.
 */
package com.rensatro.wd.library.net.subsriber

import android.content.Context
import com.rensatro.wd.library.net.result.HttpResult
import io.reactivex.disposables.CompositeDisposable

/**
 *@Description HttpSubscriber
 */
abstract class HttpSubscriber<T>(
    context: Context? = null,
    disposable: CompositeDisposable? = null,
    loading: Boolean = true
) : SourceSubscriber<HttpResult<T>>(context, disposable, loading) {

    override fun requestSuccess(data: HttpResult<T>) {
        requestComplete(data.data)
    }

    override fun onError(e: Throwable) {
        super.onError(e)
    }

    abstract fun requestComplete(data: T?)
}
