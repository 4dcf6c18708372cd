/*
 * Callbacks a presenter uses to deliver the class list and to confirm a class change.
 */
package com.rensatro.androidteacherside.ui.changeclass

import com.rensatro.androidteacherside.model.UpgradeClassBean
import com.rensatro.wd.library.ui.mvp.MvpView

interface UpgradeClassView : MvpView {
    fun getClassListSucc(data: UpgradeClassBean)
    fun changeClassSucc()
}
