/*
 * Holds what a presenter needs from its view. attachView stores a weak view reference plus the
 * view's context and CompositeDisposable, and onDestroy disposes that shared composite and drops
 * the view. The lateinit fields throw if they are read before attachView.
 */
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

    private lateinit var mView: WeakReference<BaseView>
    private lateinit var mContext: Context
    private lateinit var mDisposable: CompositeDisposable

    override fun attachView(view: BaseView) {
        mView = WeakReference(view)
        mContext = view.getContext()
        mDisposable = view.getDisposables()
    }

    override fun onDestroy() {
        mDisposable.run {
            dispose()
            clear()
        }
        mView.clear()
    }

    /**
     * Returns null after onDestroy or once the view has been garbage collected, and the cast to V
     * is unchecked.
     */
    override val view: V?
        get() = mView.get() as V?

    override val context: Context
        get() = mContext

    override val disposable: CompositeDisposable
        get() = mDisposable

}
