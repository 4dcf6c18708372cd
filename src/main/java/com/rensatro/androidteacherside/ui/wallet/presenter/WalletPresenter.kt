/*
 * Each public method issues one wallet API call for the current user and hands the result to the
 * attached WalletView. Every call is built on ApiExecutor.apiService with UserConfig.getUserId()
 * as its first argument and is run through request. An HttpSubscriber, built from the presenter's
 * context and disposable, observes each call. The view is reached through a safe call, so a result
 * that arrives when no view is attached is dropped. Only requestComplete is overridden here, and
 * any other outcome is left to HttpSubscriber.
 */
package com.rensatro.androidteacherside.ui.wallet.presenter

import com.rensatro.androidteacherside.config.UserConfig
import com.rensatro.androidteacherside.model.WallentBean
import com.rensatro.androidteacherside.model.WalletAccountBean
import com.rensatro.androidteacherside.model.WalletExchangeBean
import com.rensatro.androidteacherside.model.WalletWithdrawBean
import com.rensatro.androidteacherside.net.ApiExecutor
import com.rensatro.androidteacherside.ui.wallet.view.WalletView
import com.rensatro.wd.library.net.request
import com.rensatro.wd.library.net.subsriber.HttpSubscriber
import com.rensatro.wd.library.ui.mvp.MvpPresenter

class WalletPresenter : MvpPresenter<WalletView>() {

    fun getWallet(){
        request(ApiExecutor.apiService.getWallet(UserConfig.getUserId()), object :HttpSubscriber<WallentBean>(context,disposable){
            override fun requestComplete(data: WallentBean?) {
                view?.getWalletSuccess(data)
            }
        })
    }

    fun getWalletAccountList(){

        request(ApiExecutor.apiService.getWalletAccountList(UserConfig.getUserId()), object :HttpSubscriber<WalletAccountBean>(context,disposable){
            override fun requestComplete(data: WalletAccountBean?) {
                view?.getWalletAccountListSuccess(data)
            }
        })

    }

    fun getWalletAccountParam(faceUrl:String, accountType:Int){
        request(ApiExecutor.apiService.getWalletAccountParam(UserConfig.getUserId(),faceUrl,accountType), object :HttpSubscriber<String>(context,disposable){
            override fun requestComplete(data: String?) {
                // A null response becomes an empty string. The accountType and faceUrl given to
                // this call are passed back with it, so the view receives them together with the
                // result.
                view?.getWalletAccountParamSuccess(data?:"",accountType,faceUrl)
            }
        }
        )

    }

    fun addWalletAccount(faceUrl:String, accountType:Int,authCode:String){

        // The response is a single WalletAccountBean.Item, not the whole WalletAccountBean that
        // getWalletAccountList returns.
        request(ApiExecutor.apiService.addWalletAccount(UserConfig.getUserId(),faceUrl,accountType,authCode), object :HttpSubscriber<WalletAccountBean.Item>(context,disposable){
            override fun requestComplete(data: WalletAccountBean.Item?) {
                view?.addWalletAccountSuccess(data)
            }
        })
    }

    fun deleteWalletAccount(accountId:Int){

        request(ApiExecutor.apiService.deleteWalletAccount(UserConfig.getUserId(),accountId), object :HttpSubscriber<String>(context,disposable){
            override fun requestComplete(data: String?) {
                // The response body is ignored, and the view is told which entry was removed
                // through the accountId this method was given.
                view?.deleteWalletAccountSuccess(accountId)
            }
        })
    }


    fun getWalletExchange(){
        request(ApiExecutor.apiService.getWalletExchange(UserConfig.getUserId()), object :HttpSubscriber<WalletExchangeBean>(context,disposable){
            override fun requestComplete(data: WalletExchangeBean?) {
                view?.getWalletExchangeSuccess(data)
            }
        })
    }

    fun exchangeMoney(faceUrl:String,amount:String) {
        // The amount is sent as the caller's string and is not parsed or checked here.
        request(ApiExecutor.apiService.exchangeMoney(UserConfig.getUserId(),faceUrl,amount), object :HttpSubscriber<String>(context,disposable){
            override fun requestComplete(data: String?) {
                // The String response is discarded, and only completion is reported.
                view?.exchangeMoneySuccess()
            }
        })
    }

    fun getWithdraw(){
        request(ApiExecutor.apiService.getWithdraw(UserConfig.getUserId()), object :HttpSubscriber<WalletWithdrawBean>(context,disposable){
            override fun requestComplete(data: WalletWithdrawBean?) {
                view?.getWithdrawSuccess(data)
            }
        })
    }

    fun withdraw(faceUrl:String,bean: WalletAccountBean.Item,amount: String){

        // Only accountNumber and accountType are read from the chosen account item, and amount
        // goes through unchanged.
        request(ApiExecutor.apiService.withdraw(UserConfig.getUserId(),faceUrl,bean.accountNumber,bean.accountType,amount), object :HttpSubscriber<String>(context,disposable){
            override fun requestComplete(data: String?) {
                view?.withdrawSuccess()
            }
        })
    }
}
