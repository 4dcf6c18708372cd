/*
 * Fills the hooks BaseCircleFragment declares: list requests go unchanged to the presenter's
 * all-circle query, and the reported type is 0.
 */
package com.rensatro.androidteacherside.ui.circle.fragment

import com.rensatro.androidteacherside.ui.circle.presenter.CirclePresenter

class CircleAllFragment : BaseCircleFragment<CirclePresenter>(){
    override fun getList(index: Int, size: Int, dateId: Int, studentId: Int) {
        presenter.getCircleAllList(index, size, dateId, studentId)
    }

    override fun getType(): Int {
        return 0
    }
}
