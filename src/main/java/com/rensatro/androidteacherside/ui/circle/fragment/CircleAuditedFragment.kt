/*
 * Mirrors CircleAllFragment, but list requests go to the presenter's audited-circle query instead,
 * and the type reported here is 1.
 */
package com.rensatro.androidteacherside.ui.circle.fragment

import com.rensatro.androidteacherside.ui.circle.presenter.CirclePresenter

class CircleAuditedFragment : BaseCircleFragment<CirclePresenter>(){
    override fun getList(index: Int, size: Int, dateId: Int, studentId: Int) {
        presenter.getCircleAuditedList(index,size, dateId,studentId)
    }

    override fun getType(): Int {
        return 1
    }
}
