/*
 * ShuttlePresenter calls this with the response, or with null after an error.
 */
package com.rensatro.androidteacherside.ui.shuttle.view

import com.rensatro.androidteacherside.model.ShuttleBean
import com.rensatro.wd.library.ui.mvp.MvpView

/**
 * 班车界面视图类
 */
interface ShuttleView : MvpView {
    fun getTransferDataSuccess(data: ShuttleBean?)
}
