/*
 * Screen for exchanging a points balance into money. initData shows zeros, wires the click and
 * text listeners, then asks the presenter for exchange data. getWalletExchangeSuccess stores the
 * rate and the exchangeable total, and that total caps what the user may enter. The button sends
 * the entered amount to the presenter, and exchangeMoneySuccess returns RESULT_OK to the launching
 * activity and closes.
 */
package com.rensatro.androidteacherside.ui.wallet

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.model.WalletExchangeBean
import com.rensatro.androidteacherside.ui.wallet.presenter.WalletPresenter
import com.rensatro.androidteacherside.ui.wallet.view.WalletView
import com.rensatro.wd.library.ui.mvp.MvpActivity
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.util.dp2px
import com.rensatro.wd.library.util.setOnTextChangedListener
import com.rensatro.wd.library.util.showToast

class WalletExchangingActivity(override val contentLayout: Int = R.layout.activity_wallet_exchanging) : MvpActivity<WalletPresenter>(), WalletView, View.OnClickListener {
    companion object {
        fun start(activity: Activity) {
            // Launched for a result with request code 100, so the caller's onActivityResult learns
            // of a completed exchange through RESULT_OK.
            activity.startActivityForResult(Intent(activity, WalletExchangingActivity::class.java), 100)
        }
    }

    private val integral by bindView<TextView>(this, R.id.wallet_integral)
    private val money by bindView<EditText>(this, R.id.waller_money)
    private val total by bindView<TextView>(this, R.id.waller_money_total)
    private val rule by bindView<View>(this, R.id.wallet_integral_rule)

    private val all by bindView<View>(this, R.id.wallet_money_all)
    private val btn by bindView<View>(this, R.id.wallet_btn)

    /**
     * Used only in the rule popup text; it stays 0 until exchange data arrives.
     */
    private var rate = 0
    /**
     * Upper bound for the entered amount; while it is 0 before loading, any positive entry is
     * reset to "0".
     */
    private var totalAmount = 0


    override fun initData(savedInstanceState: Bundle?) {
        setTitle(R.string.wallet_exchanging_title)
        // Shows zeros and sets the cap to 0 until the presenter responds.
        setMoney(0,0)
        initEvent()
        presenter.getWalletExchange()
    }

    private fun initEvent() {
        rule.setOnClickListener(this)
        all.setOnClickListener(this)
        btn.setOnClickListener(this)
        // Caps the entered amount at the exchangeable total
        money.setOnTextChangedListener { s, _, _, _ ->
            if (!s.isBlank()&&(s.toString().toLongOrNull() ?: Long.MAX_VALUE) > totalAmount) {
                // Text too long to parse as a Long counts as Long.MAX_VALUE and is capped too;
                // with totalAmount 50, typing 75 replaces the text with "50".
                money.setText("$totalAmount")
                // setText moves the cursor to the start, so it is put back at the end.
                money.setSelection(money.length())
            }
        }
    }

    private fun setMoney(integral: Int, totalAmount: Int) {
        this.integral.text = integral.toString()
        this.totalAmount = totalAmount
        total.text = getString(R.string.wallet_exchanging_money_format, this.totalAmount)
    }

    override fun onClick(v: View) {
        when (v) {
            rule -> {
                val view = LayoutInflater.from(this).inflate(R.layout.popup_wallet_exchanging, null)
                view.findViewById<TextView>(R.id.content)?.text =
                    getString(R.string.wallet_exchanging_money_pop, rate)
                // Outside touches dismiss the popup; the offsets place it 95dp left of and 16dp
                // above the rule view's bottom-left corner.
                object : PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
                    init {
                        isOutsideTouchable = true
                    }
                }.showAsDropDown(v, dp2px(-95f), dp2px(-16f))
            }
            all -> {
                money.setText("$totalAmount")
                money.setSelection(money.length())
            }
            btn -> {
                val s = money.text.toString()
                // Blocks an empty entry and a plain "0", surrounding spaces ignored, before any
                // request is made.
                if (TextUtils.isEmpty(s) || s.trim() == "0") {
                    showToast(R.string.wallet_exchanging_money_toast_error)
                } else {
                    presenter.exchangeMoney("", money.text.toString())
                }
            }
        }
    }

    override fun getWalletExchangeSuccess(data: WalletExchangeBean?) {
        // A null response or missing fields fall back to 0, which also sets the cap to 0.
        rate = data?.rate ?: 0
        setMoney(data?.totalScore ?: 0, data?.amount ?: 0)
    }

    override fun exchangeMoneySuccess() {
        showToast(R.string.wallet_exchanging_money_toast_finish)
        setResult(Activity.RESULT_OK)
        finish()
    }
}
