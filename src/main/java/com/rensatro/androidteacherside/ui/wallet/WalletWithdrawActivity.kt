/*
 * Withdrawal screen that loads the wallet's balance and minimum amount, then sends a withdrawal
 * request for a chosen account. initData registers the listeners and calls presenter.getWithdraw;
 * getWithdrawSuccess then fills the limits and may preselect the default account. An account can
 * also be picked later, arriving through onActivityResult with request code 100. Pressing the
 * button checks the account and amount, runs face identification, and only then calls
 * presenter.withdraw; withdrawSuccess returns RESULT_OK and closes the screen.
 */
package com.rensatro.androidteacherside.ui.wallet

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.model.WallentBean
import com.rensatro.androidteacherside.model.WalletAccountBean
import com.rensatro.androidteacherside.model.WalletExchangeBean
import com.rensatro.androidteacherside.model.WalletWithdrawBean
import com.rensatro.androidteacherside.ui.wallet.presenter.WalletPresenter
import com.rensatro.androidteacherside.ui.wallet.view.WalletView
import com.rensatro.wd.library.face.ui.CommonFaceActivity
import com.rensatro.wd.library.ui.mvp.MvpActivity
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.util.setOnTextChangedListener
import com.rensatro.wd.library.util.showToast

class WalletWithdrawActivity(override val contentLayout: Int = R.layout.activity_wallet_withdraw) : MvpActivity<WalletPresenter>(), WalletView, View.OnClickListener {

    companion object {
        /**
         * Request code 100 lets the caller receive the RESULT_OK that withdrawSuccess sets.
         */
        fun start(activity: Activity) {
            activity.startActivityForResult(Intent(activity, WalletWithdrawActivity::class.java), 100)
        }
    }

    private val icon: ImageView by bindView(this, R.id.wallet_icon)
    private val phone: TextView by bindView(this, R.id.wallet_phone)
    private val money: EditText by bindView(this, R.id.waller_money)
    private val total: TextView by bindView(this, R.id.waller_money_total)
    private val account: View by bindView(this, R.id.wallet_account)
    private val all: View by bindView(this, R.id.wallet_money_all)
    private val btn: View by bindView(this, R.id.wallet_btn)

    /**
     * Stays null until a default account or a picked account arrives; withdraw does nothing while
     * it is null.
     */
    private var bean: WalletAccountBean.Item? = null
    /**
     * Stays zero until getWithdrawSuccess runs, so until then any non-blank amount passes the
     * minimum check.
     */
    private var minLimitAmount = 0
    /**
     * Upper bound for the typed amount, used both to clamp the input and to fill the "all"
     * shortcut.
     */
    private var totalAmount = 0

    override fun initData(savedInstanceState: Bundle?) {
        setTitle(R.string.wallet_withdraw_title)
        initEvent()
        presenter.getWithdraw()
    }

    private fun initEvent() {
        account.setOnClickListener(this)
        all.setOnClickListener(this)
        btn.setOnClickListener(this)
        // Blank or unparsable text counts as 0.0, so it is never clamped.
        money.setOnTextChangedListener { text, _, _, _ ->
            if (!text.isBlank()) {
                // With a balance of 50, typing 80 replaces the text with "50" and moves the cursor
                // to the end. The setText call fires this listener again, but 50 is not greater
                // than 50, so it stops there.
                if ((text.toString().toDoubleOrNull() ?: 0.0) > totalAmount) {
                    money.setText("$totalAmount")
                    money.setSelection(money.length())
                }
            }
        }
    }

    private fun setData(bean: WalletAccountBean.Item) {
        this.bean = bean
        // Any account type other than 1 or 2 keeps whatever icon was shown before.
        if (bean.accountType == 1) {
            icon.setImageResource(R.mipmap.wallet_account_wechat)//微信
        } else if (bean.accountType == 2) {
            icon.setImageResource(R.mipmap.wallet_account_alipay)//支付宝
        }
        phone.text = bean.nickName
    }

    private fun withdraw(faceUrl: String) {
        // The amount is read when the face result arrives, not when the button was pressed.
        bean?.let { presenter.withdraw(faceUrl, it, money.text.toString()) }
    }

    override fun onClick(v: View) {
        when (v) {
            account -> {
                WalletSettingActivity.start(this, true)
            }
            all -> {
                money.setText("$totalAmount")
                money.setSelection(money.length())
            }
            btn -> {
                if (bean == null) {
                    showToast(this, R.string.wallet_withdraw_account_toast)
                } else {
                    val str = money.text.toString()
                    // With a minimum of 10, entering "5" or leaving the field blank shows the
                    // toast instead of starting face identification.
                    if (str.isBlank() || str.toDouble() < minLimitAmount) {
                        showToast(this, getString(R.string.wallet_withdraw_money_toast, minLimitAmount))
                    } else {
                        CommonFaceActivity.startActivityForResult(this, R.string.face_identify) { faceUrl: String ->
                            withdraw(faceUrl)
                        }
                    }
                }
            }
        }
    }

    override fun getWithdrawSuccess(data: WalletWithdrawBean?) {
        // A null response sets both limits to zero, so any positive entry is clamped to "0".
        minLimitAmount = data?.minLimitAmount ?: 0
        totalAmount = data?.totalBalance ?: 0
        total.text = getString(R.string.wallet_withdraw_money_format, totalAmount)
        data?.defaultAccount?.let {
            // An account is preselected only when its default flag is 1; otherwise the user must
            // pick one.
            if (it.default == 1) {
                setData(it)
            }
        }
    }

    override fun withdrawSuccess() {
        showToast(this, R.string.wallet_withdraw_success_toast)
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == 100) {
                // The picked account is read from the "data" extra and shown in place of any
                // current selection.
                val bean = data.getSerializableExtra("data") as WalletAccountBean.Item
                setData(bean)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
