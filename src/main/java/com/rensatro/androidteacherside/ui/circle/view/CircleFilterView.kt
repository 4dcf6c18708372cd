/*
 * Callback a presenter uses to deliver the circle filter list, which may be null.
 */
package com.rensatro.androidteacherside.ui.circle.view

import com.rensatro.androidteacherside.model.CircleFilterBean
import com.rensatro.wd.library.ui.mvp.MvpView

interface CircleFilterView: MvpView {
     fun getCircleFilterListSuccess(bean: CircleFilterBean?);
}
