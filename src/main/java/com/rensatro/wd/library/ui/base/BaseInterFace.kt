package com.rensatro.wd.library.ui.base

import android.support.annotation.RestrictTo

/**
 * 此接口定义在 presenter 应该被 Activity/Fragment 实现的抽象方法
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
interface BaseInterFace {

    /**
     * @return 获取当前 activity/fragment 的布局
     */
    val contentLayout: Int

    /**
     * 配置presenter
     */
    fun initPresenter() {}

}
