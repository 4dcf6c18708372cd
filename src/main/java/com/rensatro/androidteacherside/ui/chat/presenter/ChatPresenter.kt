/*
 * Loads the current user's contact list and passes a non-null result to the attached ChatView. A
 * null body produces no callback.
 */
package com.rensatro.androidteacherside.ui.chat.presenter

import com.rensatro.androidteacherside.config.UserConfig
import com.rensatro.androidteacherside.model.LinkManListBean
import com.rensatro.androidteacherside.net.ApiExecutor
import com.rensatro.androidteacherside.ui.chat.view.ChatView
import com.rensatro.wd.library.net.request
import com.rensatro.wd.library.net.subsriber.HttpSubscriber
import com.rensatro.wd.library.ui.mvp.MvpPresenter

class ChatPresenter : MvpPresenter<ChatView>() {

    fun getLinkManList() {
        // The extra false argument is the only difference from the two-argument HttpSubscriber
        // calls in the other presenters.
        ApiExecutor.apiService.getLinkManList(UserConfig.userId).request(object : HttpSubscriber<LinkManListBean>(context, disposable, false) {
            override fun requestComplete(data: LinkManListBean?) {
                data?.let {
                    view?.getLinkManListSuccess(data)
                }
            }
        })
    }

}
