/*
 * Contact-list callback whose empty default lets implementers skip overriding it.
 */
package com.rensatro.androidteacherside.ui.chat.view

import com.rensatro.androidteacherside.model.LinkManListBean
import com.rensatro.wd.library.ui.mvp.MvpView

interface ChatView : MvpView {
    fun getLinkManListSuccess(data: LinkManListBean) {

    }
}
