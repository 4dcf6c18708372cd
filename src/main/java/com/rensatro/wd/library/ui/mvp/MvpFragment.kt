package com.rensatro.wd.library.ui.mvp

import android.content.Context
import com.rensatro.wd.library.Common
import com.rensatro.wd.library.ui.base.BaseFragment
import com.rensatro.wd.library.ui.base.BasePresenter
import com.rensatro.wd.library.ui.base.BaseView
import io.reactivex.disposables.CompositeDisposable
import java.lang.reflect.ParameterizedType

/**
 * 封装Mvp Fragment
 * @param <P> 泛型必须是Persenter的子类
 */
abstract class MvpFragment<P : BasePresenter<*>> : BaseFragment(), BaseView {

    // 通过子类声明的泛型参数反射创建Presenter实例
    val presenter by lazy {
        // P must be declared as a concrete class by the direct subclass; otherwise clazz stays Any
        // and initPresenter fails with a ClassCastException.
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
            attachView(this@MvpFragment)
        }
    }

    override fun getContext(): Context {
        // Falls back to the application context while detached, so callers always get a non-null
        // Context.
        return activity ?: Common.application
    }

    override fun getDisposables(): CompositeDisposable {
        return compositeDisposable
    }
}
