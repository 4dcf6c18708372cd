/*
 * Shows the teacher's payout accounts as a list, seeded locally with one placeholder row and then
 * filled in from the presenter's account list. Tapping an unbound row runs a face check, asks the
 * presenter for authorization parameters, and runs WeChat or Alipay authorization for that account
 * type. The result then goes back to the presenter to add the account. Tapping a bound row in
 * select mode returns it to the caller, and deletion goes through a confirmation dialog. Every
 * presenter callback edits the matching row in place, matched by account type or id, and refreshes
 * the adapter instead of replacing the list.
 */
package com.rensatro.androidteacherside.ui.wallet

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.widget.TextView
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.model.WalletAccountBean
import com.rensatro.androidteacherside.ui.wallet.presenter.WalletPresenter
import com.rensatro.androidteacherside.ui.wallet.view.WalletView
import com.rensatro.wd.library.adapter.BaseRcQuickAdapter
import com.rensatro.wd.library.adapter.BaseRcViewHolder
import com.rensatro.wd.library.adapter.decoration.UniversalItemDecoration
import com.rensatro.wd.library.alipay.AlipayUtil
import com.rensatro.wd.library.face.ui.CommonFaceActivity
import com.rensatro.wd.library.ui.dialog.CommonDialog
import com.rensatro.wd.library.ui.mvp.MvpActivity
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.util.dp2px
import com.rensatro.wd.library.util.showToast
import com.rensatro.wd.library.widget.SwipeItemLayout
import com.rensatro.wd.library.wx.WeiXinHelp
import java.io.Serializable

class WalletSettingActivity(override val contentLayout: Int = R.layout.activity_wallet_setting) :
    MvpActivity<WalletPresenter>(), WalletView {
    private val recycler: RecyclerView by bindView(R.id.recycler)

    /**
     * Read lazily from the launching intent and false when the extra is absent; in that case
     * tapping a bound row does nothing and no result is set.
     */
    private val select by lazy { intent.getBooleanExtra("select", false) }

    private lateinit var mAdapter: BaseRcQuickAdapter<WalletAccountBean.Item>

    companion object {
        // Passed to startActivityForResult by start, so the caller can recognise the returned
        // account, which arrives as the "data" extra with RESULT_OK.
        const val requestCode = 100

        fun start(activity: Activity, select: Boolean = false) {
            val intent = Intent(activity, WalletSettingActivity::class.java)
            intent.putExtra("select", select)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        setTitle(R.string.wallet_setting_title)
        // Only one row is created, for account type 2. Server data is merged into existing rows
        // rather than added, so the type-1 branch in convert is reached only if a type-1 item is
        // in the adapter data.
        val list = ArrayList<WalletAccountBean.Item>()
        list.add(WalletAccountBean.Item(2))
        mAdapter =
                object : BaseRcQuickAdapter<WalletAccountBean.Item>(
                    R.layout.recycle_item_wallet_setting,
                    list
                ) {
                    override fun convert(helper: BaseRcViewHolder, item: WalletAccountBean.Item) {
                        //删除对象
                        val view = helper.getView<SwipeItemLayout>(R.id.delete_view)
                        // An empty nickname marks an unbound placeholder, and swipe-to-delete is
                        // enabled only for rows that have one.
                        view.setEnable(!TextUtils.isEmpty(item.nickName))

                        val boxView = helper.getView<TextView>(R.id.box)
                        if (item.accountType == 1) {
                            boxView.setCompoundDrawablesWithIntrinsicBounds(
                                ContextCompat.getDrawable(mContext, R.mipmap.wallet_account_wechat),
                                null,
                                null,
                                null
                            )
                            boxView.setHint(R.string.wallet_setting_wx)
                        } else if (item.accountType == 2) {
                            boxView.setCompoundDrawablesWithIntrinsicBounds(
                                ContextCompat.getDrawable(mContext, R.mipmap.wallet_account_alipay),
                                null,
                                null,
                                null
                            )
                            boxView.setHint(R.string.wallet_setting_alipay)
                        }

                        // Only the first row with default == 1 to be bound while the set is empty
                        // is recorded. It is stored by adapter position, not id, so later default
                        // rows and rebinds add nothing.
                        if (item.default == 1 && checkedPositions.isEmpty())
                            checkedPositions.add(helper.adapterPosition)

                        boxView.text = item.nickName

                        // The condition is true only when the position is checked and the row is
                        // swipe-enabled, so an unbound placeholder never counts as selected.
                        helper.setGone(
                            R.id.sel_icon,
                            checkedPositions.contains(helper.adapterPosition) && view.isEnable
                        )
                        helper.addOnClickListener(R.id.box)
                        helper.addOnClickListener(R.id.del)
                    }
                }
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.addOnItemTouchListener(SwipeItemLayout.OnSwipeItemTouchListener(this@WalletSettingActivity))
        recycler.addItemDecoration(object : UniversalItemDecoration(true) {
            // Computed once per decoration; every item gets an 8dp bottom gap painted transparent.
            private val margin = this@WalletSettingActivity.dp2px(8f)
            override fun getItemOffsets(position: Int): Decoration {
                val decoration = ColorDecoration()
                decoration.bottom = margin
                decoration.setDecorationColor(
                    ContextCompat.getColor(
                        this@WalletSettingActivity,
                        R.color.transparent
                    )
                )
                return decoration
            }
        })
        recycler.adapter = mAdapter
        initEvent()

        // Runs after mAdapter is assigned, because the success callbacks read the lateinit
        // adapter.
        presenter.getWalletAccountList()
    }

    /**
     * Holds adapter positions and is never cleared here, so deleting an account leaves its
     * position in the set.
     */
    val checkedPositions: ArrayList<Int> = ArrayList()

    private fun initEvent() {
        mAdapter.setOnItemChildClickListener { _, view, position ->
            val item = mAdapter.getItem(position)
            item?.let {
                when (view.id) {
                    R.id.box -> {
                        // A blank nickname means the row is unbound. Binding starts with face
                        // identification, and an empty faceUrl from that screen stops the flow
                        // with no request.
                        if (item.nickName.isBlank()) {
                            CommonFaceActivity.startActivityForResult(
                                this,
                                R.string.face_identify
                            ) { faceUrl: String ->
                                if (!TextUtils.isEmpty(faceUrl))
                                    presenter.getWalletAccountParam(faceUrl, item.accountType)
                            }
                        } else if (select) {
                            // The whole row item is returned as Serializable, then the screen
                            // finishes.
                            val intent = Intent()
                            intent.putExtra("data", item as Serializable)
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }
                    }
                    R.id.del -> {
                        CommonDialog.show(
                            this@WalletSettingActivity,
                            "是否确定删除该账号？"
                        ) { isOk ->
                            if (isOk) {
                                presenter.deleteWalletAccount(item.id)
                            } else {
                                // On cancel, the swiped rows are closed so the delete button does
                                // not stay revealed.
                                SwipeItemLayout.closeAllItems(recycler)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun getWalletAccountListSuccess(data: WalletAccountBean?) {
        data?.let {
            // A null list leaves the let block early, with no refresh.
            val list = it.list ?: return
            // Each local row copies id, nickname and number from the first server item of the same
            // accountType, and break ignores later duplicates. Rows with no match keep their
            // current values.
            for (item in mAdapter.data) {
                for (dataItem in list) {
                    if (dataItem.accountType == item.accountType) {
                        item.id = dataItem.id
                        item.nickName = dataItem.nickName
                        item.accountNumber = dataItem.accountNumber
                        break
                    }
                }
            }
            mAdapter.notifyDataSetChanged()
        }
    }

    override fun getWalletAccountParamSuccess(
        authInfo: String,
        accountType: Int,
        faceUrl: String
    ) {
        // authInfo is used only by the Alipay branch. Account types other than 1 and 2 do nothing.
        if (accountType == 1) {
            //微信登陆
            WeiXinHelp.loginByUM(
                this@WalletSettingActivity,
                object : WeiXinHelp.OnAuthListener {
                    override fun auth(b: Boolean?, s: String) {
                        if (b == true) {
                            // The string from the auth callback is sent together with the faceUrl
                            // captured at the start of the flow.
                            presenter.addWalletAccount(faceUrl, accountType, s)
                        } else {
                            showToast("微信授权失败")
                        }
                    }
                })
        } else if (accountType == 2) {
            //发起授权
            AlipayUtil.auth(this@WalletSettingActivity, authInfo,
                object : AlipayUtil.OnAuthListener {
                    override fun auth(b: Boolean?, s: String) {
                        if (b == true) {
                            presenter.addWalletAccount(faceUrl, accountType, s)
                        } else {
                            showToast("支付宝授权失败")
                        }
                    }
                })
        }
    }

    override fun addWalletAccountSuccess(data: WalletAccountBean.Item?) {
        if (data != null) {
            showToast("账号添加成功")
            // The return inside the inline forEachIndexed exits the whole method after the first
            // row whose type matches. If no row matches, the toast still shows but nothing is
            // redrawn.
            mAdapter.data.forEachIndexed { index, item ->
                if (item == null) {
                    return@forEachIndexed
                }
                if (item.accountType == data.accountType) {
                    item.id = data.id
                    item.accountNumber = data.accountNumber
                    item.nickName = data.nickName
                    mAdapter.notifyItemChanged(index)
                    return
                }
            }
        }
    }

    override fun deleteWalletAccountSuccess(accountId: Int) {
        showToast("账号删除成功")
        // The row is reset to the unbound state (id 0, empty nickname and number) rather than
        // removed, so it can be tapped to bind again. Only the first row with that id is changed.
        mAdapter.data.forEachIndexed { index, item ->
            if (item.id == accountId) {
                item.id = 0
                item.nickName = ""
                item.accountNumber = ""
                mAdapter.notifyItemChanged(index)
                return
            }
        }
    }
}
