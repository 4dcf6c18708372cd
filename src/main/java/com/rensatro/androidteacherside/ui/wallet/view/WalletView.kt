/*
 * Declares the callbacks that WalletPresenter invokes when each wallet request completes. Every
 * method has an empty default body, so an implementer overrides only the results it uses and
 * ignores the rest.
 */
package com.rensatro.androidteacherside.ui.wallet.view

import com.rensatro.androidteacherside.model.WallentBean
import com.rensatro.androidteacherside.model.WalletAccountBean
import com.rensatro.androidteacherside.model.WalletExchangeBean
import com.rensatro.androidteacherside.model.WalletWithdrawBean
import com.rensatro.wd.library.ui.mvp.MvpView

interface WalletView : MvpView {

    fun getWalletSuccess(data: WallentBean?) {

    }

    fun getWalletAccountListSuccess(data: WalletAccountBean?) {

    }

    /**
     * authInfo is never null when it comes from WalletPresenter, because a null response is mapped
     * to an empty string.
     */
    fun getWalletAccountParamSuccess(authInfo:String, accountType:Int, faceUrl:String) {

    }

    fun addWalletAccountSuccess(data: WalletAccountBean.Item?) {

    }

    fun deleteWalletAccountSuccess(accountId:Int) {
    }

    fun getWalletExchangeSuccess(data: WalletExchangeBean?) {

    }

    fun exchangeMoneySuccess() {

    }

    fun getWithdrawSuccess(data: WalletWithdrawBean?) {
    }

    fun withdrawSuccess(){}
}
