/*
 * Shows the wallet balance and a list of balance changes grouped under month headers, with entries
 * that open the settings, exchanging and withdraw screens. initData builds the list adapter and a
 * header decoration, then asks WalletPresenter for data. getWalletSuccess flattens the grouped
 * response into one list and stamps each entry with its group's month, which the decoration reads
 * to label headers. A RESULT_OK from any returning activity triggers a reload.
 */
package com.rensatro.androidteacherside.ui.wallet

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.model.WallentBean
import com.rensatro.androidteacherside.ui.wallet.presenter.WalletPresenter
import com.rensatro.androidteacherside.ui.wallet.view.WalletView
import com.rensatro.wd.library.adapter.BaseRcQuickAdapter
import com.rensatro.wd.library.adapter.BaseRcViewHolder
import com.rensatro.wd.library.adapter.decoration.NormalDecoration
import com.rensatro.wd.library.ui.mvp.MvpActivity
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.widget.CommonEmptyView

/**
 * 钱包
 */
class WalletActivity(override val contentLayout: Int = R.layout.activity_wallet) :
    MvpActivity<WalletPresenter>(), WalletView {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, WalletActivity::class.java))
        }
    }

    private val money: TextView by bindView<TextView>(R.id.wallet_money)
    private val exchanging: TextView by bindView<TextView>(R.id.wallet_money_exchanging)
    private val withdraw: TextView by bindView<TextView>(R.id.wallet_money_withdraw)
    private val recyclerView: RecyclerView by bindView<RecyclerView>(R.id.wallet_recycle)

    /**
     * Assigned in initData. getWalletSuccess and the decoration both read it, so they must not run
     * before initData.
     */
    private lateinit var mAdapter: BaseRcQuickAdapter<WallentBean.Info.ListBean>

    override fun initData(savedInstanceState: Bundle?) {
        setTitle(R.string.wallet_title)
        setRightTextListener(R.string.wallet_action) { _ -> WalletSettingActivity.start(this) }
        // The placeholder balance stays until a non-null response arrives.
        money.text = "0"
        // 设置点击事件
        exchanging.setOnClickListener { _ -> WalletExchangingActivity.start(this) }
        withdraw.setOnClickListener { _ -> WalletWithdrawActivity.start(this) }
        // 设置适配器
        mAdapter = object : BaseRcQuickAdapter<WallentBean.Info.ListBean>(
            R.layout.recycle_item_wallet
        ) {
            // Binds each row's content, creation date and signed change amount.
            override fun convert(helper: BaseRcViewHolder, item: WallentBean.Info.ListBean) {
                helper.setText(R.id.wallet_title, item.content)
                helper.setText(R.id.wallet_datetime, item.createDate)
                val tv = helper.getView<TextView>(R.id.wallet_money)
                setScore(tv, item.changeAmount)
            }

            @SuppressLint("SetTextI18n")
            private fun setScore(textView: TextView, score: Int) {
                // Zero and positive amounts get an explicit plus sign, so 5 shows "+5" and 0 shows
                // "+0", drawn in the first colour.
                if (score >= 0) {
                    textView.text = "+$score"
                    textView.setTextColor(Color.parseColor("#BABABA"))
                } else {
                    // A negative Int already prints its minus sign, so -3 shows "-3", drawn in the
                    // second colour.
                    textView.text = "" + score
                    textView.setTextColor(Color.parseColor("#FF8C7E"))
                }
            }
        }
        // Shown when the adapter holds no items, for example after a null or empty response.
        mAdapter.setEmptyView(CommonEmptyView(
            this,
            null,
            0,
            R.mipmap.integral_info_empty,
            R.string.wallet_money_empty
        ))
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mAdapter

        // 设置item
        val decoration = object : NormalDecoration() {
            // Returns the headerDate stamped in getWalletSuccess, or null when the position has no
            // item.
            override fun getHeaderName(pos: Int): String? {
                val listBean = mAdapter.getItem(pos) as WallentBean.Info.ListBean?
                return listBean?.headerDate
            }
        }
        decoration.setOnDecorationHeadDraw(object : NormalDecoration.OnDecorationHeadDraw {
            override fun getHeaderView(i: Int): View {
                // A fresh header view is inflated on each call, using recyclerView only for layout
                // parameters (not attached).
                val headView = LayoutInflater.from(this@WalletActivity)
                    .inflate(R.layout.recycle_item_wallet_header, recyclerView, false)
                val dataTv = headView.findViewById<TextView>(R.id.wallet_date)
                dataTv.text = decoration.getHeaderName(i)
                return headView
            }

        })
        recyclerView.addItemDecoration(decoration)

        // 请求数据
        presenter.getWallet()
    }

    /**
     * Flattening example: months with 2 and 3 entries become one list of 5, each tagged with its
     * month. Null data yields an empty list, which clears the rows but leaves the balance text as
     * it was.
     */
    override fun getWalletSuccess(data: WallentBean?) {
        val list = ArrayList<WallentBean.Info.ListBean>()
        if (data != null) {
            money.text = data.totalBalance.toString()
            for (info in data.list) {
                for (listBean in info.list) {
                    listBean.headerDate = info.createMonth
                    list.add(listBean)
                }
            }
        }
        // The list passed here replaces the previous rows, so a reload shows only the latest
        // response.
        mAdapter.setNewData(list)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // requestCode is not checked, so any child activity returning RESULT_OK refetches the
        // wallet.
        if (resultCode == Activity.RESULT_OK) {
            presenter.getWallet()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
