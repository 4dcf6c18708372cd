package com.rensatro.androidteacherside.ui.dynamic.view

import com.rensatro.androidteacherside.model.DynamicListBean
import com.rensatro.wd.library.ui.mvp.MvpView

/**
 * @Description: MVP 设计模式中的视图 view 层接口
 */
interface DynamicView : MvpView {

    /**
     * 获取动态列表成功回调
     * @param bean
     */
    fun getDynamicListSuccess(bean: DynamicListBean?) {}

    /**
     * 获取动态详情成功回调
     */
    fun getDetailSuccess(position: Int, bean: DynamicListBean.Item?) {}

    /**
     * 发表动态成功回调
     */
    fun publishDynamicSuccess() {}

    /**
     * 删除单条动态成功回调
     */
    fun deleteDynamicItemSuccess(position: Int) {}

    /**
     * 多条动态删除成功回调
     */
    fun deleteMultipleDynamicItemSuccess() {}

    /**
     * 清空动态成功回调
     */
    fun clearDynamicSuccess() {}

}
