/*
 * Observer that shows an optional loading dialog, tracks its subscription in a shared
 * CompositeDisposable, and turns replies into success or error callbacks. RxJava calls onSubscribe
 * first, then onNext, then onComplete or onError. Each ending path removes the subscription and
 * closes the dialog once the composite holds nothing else.
 */
package com.rensatro.wd.library.net.subsriber

import android.content.Context
import com.rensatro.wd.library.Common
import com.rensatro.wd.library.net.exception.ApiException
import com.rensatro.wd.library.net.exception.ExceptionEngine
import com.rensatro.wd.library.net.result.BaseResult
import com.rensatro.wd.library.ui.dialog.CommonProgressDialog
import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * 网络请求回调封装
 */

abstract class SourceSubscriber<T>(
    private val context: Context? = null,
    // 用于取消订阅
    private val disposables: CompositeDisposable? = null,
    isShowing: Boolean = true
) : Observer<T> {


    private lateinit var dis: Disposable

    init {
        if (isShowing && this.context != null) {
            // Cancelling the dialog removes the subscription from the composite, and removing it
            // also disposes it, which ends the request.
            CommonProgressDialog.showLoading(this.context) {
                // 取消加载时移除当前订阅
                disposables?.remove(dis)
            }
        }
    }

    override fun onSubscribe(d: Disposable) {
        disposables?.add(d)
        dis = d
    }

    override fun onError(e: Throwable) {
        disposables?.remove(dis)
        // With a shared composite the dialog stays up while other requests run. For example, with
        // two requests in flight, one fails, the size becomes 1 and the dialog stays open.
        if (disposables == null || disposables.size() == 0)
            CommonProgressDialog.loadingDismiss(this.context)
        val apiException = ExceptionEngine.handleException(e)
        // Code 604 skips the subclass's requestError and goes straight to the global handler when
        // one is set.
        if (apiException.code == 604 && Common.baseException != null) {
            Common.baseException?.handleException(context, apiException)
        } else {
            //如果子类没有处理错误接口 那么使用全局接口处理错误
            if (!requestError(apiException, apiException.code, apiException.msg)) {
                // 如果接口没复写该方法
                if (Common.baseException != null) {
                    Common.baseException?.handleException(context, apiException)
                }
            }
        }

    }

    override fun onNext(t: T & Any) {
        if (t is BaseResult) {
            val data = t as BaseResult
            // Only code 0 counts as success; any other code, such as 401, goes through onError as
            // an ApiException carrying the server's code and message.
            if (data.code == 0) {
                requestSuccess(t)
            } else {
                onError(ApiException(data.code, data.msg))
            }
        } else {
            requestSuccess(t)
        }
    }

    override fun onComplete() {
        disposables?.remove(dis)
        if (disposables == null || disposables.size() == 0)
            CommonProgressDialog.loadingDismiss(this.context)
    }

    abstract fun requestSuccess(data: T)

    /**
     * Return true when the subclass has handled the error; returning false lets the global handler
     * run.
     */
    open fun requestError(exception: ApiException, code: Int, msg: String): Boolean {
        return false
    }

}
