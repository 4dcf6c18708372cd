/*
 * Fetches the classes the current user may upgrade, and submits an upgrade to a new class name.
 * Each server result goes back to the attached UpgradeClassView. Both calls read UserConfig.userId
 * and pass the presenter's context and disposable to HttpSubscriber.
 */
package com.rensatro.androidteacherside.ui.changeclass.presenter

import com.rensatro.androidteacherside.config.UserConfig
import com.rensatro.androidteacherside.model.UpgradeClassBean
import com.rensatro.androidteacherside.net.ApiExecutor
import com.rensatro.androidteacherside.ui.changeclass.UpgradeClassView
import com.rensatro.wd.library.net.request
import com.rensatro.wd.library.net.subsriber.HttpSubscriber
import com.rensatro.wd.library.ui.mvp.MvpPresenter

class UpgradeClassPresenter : MvpPresenter<UpgradeClassView>() {

    fun getClassForUpgrade() {
        ApiExecutor.apiService.getClassForUpgrade(UserConfig.userId).request(object : HttpSubscriber<UpgradeClassBean>(context, disposable) {
            override fun requestComplete(data: UpgradeClassBean?) {
                // A null body is dropped without a callback, so the view is never told the load
                // finished.
                data?.let {
                    view?.getClassListSucc(data)
                }
            }
        })
    }

    fun upgrade(newClassName: String) {
        ApiExecutor.apiService.upgradeClass(UserConfig.userId,newClassName).request(object : HttpSubscriber<String>(context, disposable) {
            override fun requestComplete(data: String?) {
                // The returned string is ignored, so any completed response counts as success.
                view?.changeClassSucc()
            }
        })
    }

}
