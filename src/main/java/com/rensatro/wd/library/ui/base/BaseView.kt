package com.rensatro.wd.library.ui.base

import android.content.Context
import io.reactivex.disposables.CompositeDisposable

/**
 * 所有继承 View 接口都必须实现的基本方法:
 * Android 中 activity 和 fragment 打交道的唯一接口
 * 和 BaseActivity,BaseFragment 一样,作为开闭原则的部分实现
 */
interface BaseView {
    /**
     * account for View's interaction with user
     */
    fun getContext(): Context
    /**
     * A CompositeDisposable lets all added subscriptions be disposed together in one call.
     */
    fun getDisposables(): CompositeDisposable
}
