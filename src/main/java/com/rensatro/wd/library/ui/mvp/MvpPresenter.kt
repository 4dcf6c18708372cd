package com.rensatro.wd.library.ui.mvp

import android.content.Context
import com.rensatro.wd.library.ui.base.BasePresenter
import com.rensatro.wd.library.ui.base.BaseView
import io.reactivex.disposables.CompositeDisposable
import java.lang.ref.WeakReference

/**
 * p层类
 */
open class MvpPresenter<V : MvpView> : BasePresenter<V> {

    /**
     * Weak, so the presenter does not keep the view alive.
     */
    private lateinit var mView: WeakReference<BaseView>
    private lateinit var mContext: Context
    private lateinit var disposable: CompositeDisposable

    override fun attachView(view: BaseView) {
        mView = WeakReference(view)
        mContext = view.getContext()
        disposable = view.getDisposables()
    }

    override fun onDestroy() {
        // This composite is the view's own, so disposing it also cancels the view's work, and
        // later additions are disposed immediately.
        disposable.run {
            dispose()
            clear()
        }
        mView.clear()
    }

    override fun getView(): V? {
        return mView.get() as V?
    }

    override fun getContext(): Context {
        return mContext
    }

    override fun getDisposable(): CompositeDisposable {
        return disposable
    }

}
