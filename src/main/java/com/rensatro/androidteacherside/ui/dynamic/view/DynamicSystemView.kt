package com.rensatro.androidteacherside.ui.dynamic.view

import com.rensatro.androidteacherside.model.SystemDynamicListBean
import com.rensatro.wd.library.ui.mvp.MvpView

/**
 * @Description: MVP 设计模式中的视图 view 层接口
 */
interface DynamicSystemView : MvpView {

    /**
     * 获取系统动态列表成功回调
     * @param data
     */
    fun getSystemDynamicListSuccess(data: List<SystemDynamicListBean.Item>) {}

    /**
     * 清空系统动态成功回调
     */
    fun clearDynamicSuccess() {}

    /**
     * 单条系统动态已读
     */
    fun readSystemDynamicSuccess(bean: SystemDynamicListBean.Item) {}

    /**
     * 多条系统动态删除成功回调
     */
    fun deleteMultipleDynamicItemSuccess() {}

}
