/*
 * Gives an Activity a presenter of type P, built lazily by reflection, and wires it up in
 * initPresenter. The presenter first observes the Activity lifecycle, then attaches the Activity
 * as its view, taking this Activity as its context and sharing the Activity's single
 * CompositeDisposable.
 */
package com.rensatro.wd.library.ui.mvp

import android.content.Context
import com.rensatro.wd.library.ui.base.BaseActivity
import com.rensatro.wd.library.ui.base.BasePresenter
import com.rensatro.wd.library.ui.base.BaseView
import io.reactivex.disposables.CompositeDisposable
import java.lang.reflect.ParameterizedType

/**
 * 封装Mvp Activity
 * @param <P> 泛型必须是Persenter的子类
 */
abstract class MvpActivity<P : BasePresenter<*>> : BaseActivity(), BaseView {

    // 通过子类声明的泛型参数反射创建Presenter实例
    open val presenter by lazy {
        // This works only when the direct subclass names a concrete P that has a no-argument
        // constructor, for example class A : MvpActivity<SomePresenter>().
        val type = javaClass.genericSuperclass
        var clazz: Class<*> = Any::class.java
        if (type is ParameterizedType) {
            clazz = type.actualTypeArguments[0] as Class<*>
        }
        clazz.newInstance() as P
    }
    private val compositeDisposable = CompositeDisposable()

    override fun initPresenter() {
        presenter.apply {
            lifecycle.addObserver(this)
            attachView(this@MvpActivity)
        }
    }

    override fun getContext(): Context {
        return this
    }

    override fun getDisposables(): CompositeDisposable {
        return compositeDisposable
    }
}
