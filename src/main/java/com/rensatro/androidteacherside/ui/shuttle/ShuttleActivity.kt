/*
 * Shows the shuttle screen as a pull-to-refresh list whose rows come from
 * ShuttlePresenter.getTransferData. initData wires the refresh listener, the list and its empty
 * view, then asks for the first load. Each successful load replaces the adapter's data with the
 * result of generateData() and ends the refresh animation, so pulling to refresh simply reloads
 * the whole list.
 */
package com.rensatro.androidteacherside.ui.shuttle

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.model.ShuttleBean
import com.rensatro.androidteacherside.ui.shuttle.adapter.ShuttleAdapter
import com.rensatro.androidteacherside.ui.shuttle.presenter.ShuttlePresenter
import com.rensatro.androidteacherside.ui.shuttle.view.ShuttleView
import com.rensatro.wd.library.ui.mvp.MvpActivity
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.widget.CommonEmptyView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 *  description：接送
 */
class ShuttleActivity(override val contentLayout: Int = R.layout.activity_shuttle)
    : MvpActivity<ShuttlePresenter>(), ShuttleView {

    private val refreshLayout by bindView<SmartRefreshLayout>(this, R.id.refreshLayout)
    private val mRecyclerView by bindView<RecyclerView>(this, R.id.rv_shuttle)
    /**
     * Built on first use, when initData attaches it to the list.
     */
    private val adapter by lazy { ShuttleAdapter() }

    override fun initData(savedInstanceState: Bundle?) {
        setTitle(R.string.shuttle_title)
        refreshLayout.setOnRefreshListener {
            getData()
        }
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.adapter = adapter
        // The adapter shows this view while it holds no items.
        adapter.emptyView = CommonEmptyView(this, null, 0, R.mipmap.common_empty, R.string.shuttle_empty)
        getData()
    }

    private fun getData() {
        presenter.getTransferData()
    }

    override fun getTransferDataSuccess(data: ShuttleBean?) {
        // A null response passes null to setNewData.
        adapter.setNewData(data?.generateData())
        refreshLayout.finishRefresh(true)
    }

    companion object {

        /**
         * Launches this screen with no extras.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, ShuttleActivity::class.java))
        }
    }
}
