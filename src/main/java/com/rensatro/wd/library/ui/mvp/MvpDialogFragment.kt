/*
 * Gives a DialogFragment a presenter of type P, built lazily by reflection from the subclass's
 * type argument. Setup runs from onCreateView, which is final, so every subclass inflates
 * contentLayout only after the presenter observes this fragment's lifecycle and is attached as its
 * view. The visibility callbacks forward to the BaseFragmentInterFace defaults, and getContext
 * stays non-null even when the dialog has no activity.
 */
package com.rensatro.wd.library.ui.mvp

import android.content.Context
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.rensatro.wd.library.Common
import com.rensatro.wd.library.manager.ActivityManager
import com.rensatro.wd.library.ui.base.BaseFragmentInterFace
import com.rensatro.wd.library.ui.base.BasePresenter
import com.rensatro.wd.library.ui.base.BaseView
import io.reactivex.disposables.CompositeDisposable
import java.lang.reflect.ParameterizedType

/**
 * 封装Mvp DialogFragment
 * @param <P> 泛型必须是Persenter的子类
 */
abstract class MvpDialogFragment<P : BasePresenter<*>> : DialogFragment(), BaseFragmentInterFace, BaseView {

    // 通过子类声明的泛型参数反射创建Presenter实例
    val presenter by lazy {
        // Reads the first type argument of the direct superclass, so P must be a concrete class
        // with a no-argument constructor.
        val type = javaClass.genericSuperclass
        var clazz: Class<*> = Any::class.java
        if (type is ParameterizedType) {
            clazz = type.actualTypeArguments[0] as Class<*>
        }
        clazz.newInstance() as P
    }

    private val compositeDisposable = CompositeDisposable()

    override fun loadData() {
        super<BaseFragmentInterFace>.loadData()
    }

    override fun onFragmentFirstVisible() {
        super<BaseFragmentInterFace>.onFragmentFirstVisible()
    }

    override fun onFragmentVisibleChange(isVisible: Boolean) {
        super<BaseFragmentInterFace>.onFragmentVisibleChange(isVisible)
    }

    /**
     * Because onCreateView can run again for the same fragment instance, each call re-attaches the
     * same lazily built presenter.
     */
    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        initPresenter()
        return inflater.inflate(contentLayout, container, false)
    }

    override fun initPresenter() {
        presenter.apply {
            lifecycle.addObserver(this)
            attachView(this@MvpDialogFragment)
        }
    }

    override fun getContext(): Context {
        // When this fragment has no activity, it falls back to the top activity from
        // ActivityManager and then to the application, so presenters always receive a non-null
        // Context.
        return if (activity != null) {
            activity!!
        } else {
            ActivityManager.topActivity() ?: Common.application
        }
    }

    override fun getDisposables(): CompositeDisposable {
        return compositeDisposable
    }
}
