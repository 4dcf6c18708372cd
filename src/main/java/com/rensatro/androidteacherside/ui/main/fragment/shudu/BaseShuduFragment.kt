/*
 * Shows a paged list inside a pull-to-refresh layout, with subclasses supplying the row layout,
 * row binding, data fetch and click handling. onFragmentFirstVisible must run first, because it
 * creates the lateinit adapter used by every later method. loadData starts a refresh, which resets
 * pageNo to 1 and calls getData. The subclass fetches that page and passes it to finishRefresh.
 * The shared pageNo then decides whether the rows replace or extend the list, and which indicator
 * gets closed.
 */
package com.rensatro.androidteacherside.ui.main.fragment.shudu

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.ui.main.view.MainView
import com.rensatro.androidteacherside.ui.shudu.ShuduSettingActivity
import com.rensatro.wd.library.adapter.BaseRcQuickAdapter
import com.rensatro.wd.library.adapter.BaseRcViewHolder
import com.rensatro.wd.library.adapter.decoration.UniversalItemDecoration
import com.rensatro.wd.library.ui.base.BasePresenter
import com.rensatro.wd.library.ui.mvp.MvpFragment
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.widget.CommonEmptyView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import android.support.v4.content.ContextCompat

abstract class BaseShuduFragment<V : BasePresenter<*>, T> : MvpFragment<V>(), MainView,
    OnRefreshLoadMoreListener {
    override val contentLayout = R.layout.fragment_shudu
    private val refresh: SmartRefreshLayout by bindView(R.id.refreshLayout)
    protected val recycler: RecyclerView by bindView(R.id.recycler)
    protected lateinit var mAdapter: BaseRcQuickAdapter<T>
    /**
     * Starts at 1, is reset to 1 on refresh and is raised by one on load-more; finishRefresh reads
     * it to choose between replacing and appending.
     */
    protected var pageNo = 1
    protected val pageSize = 20

    abstract fun getItemLayout(): Int
    protected abstract fun convert(helper: BaseRcViewHolder, item: T)
    protected abstract fun getData()

    override fun onFragmentFirstVisible() {
        refresh.setOnRefreshLoadMoreListener(this)
        // Load-more stays off until a full page has arrived.
        setEnableLoadMore(false)
        refresh.isEnableRefresh
        mAdapter = object : BaseRcQuickAdapter<T>(getItemLayout()) {
            override fun convert(helper: BaseRcViewHolder, item: T) {
                this@BaseShuduFragment.convert(helper, item)
            }
        }
        // onItemClick takes a nullable item, so subclasses must handle a null bean.
        mAdapter.setOnItemClickListener { _, _, position -> onItemClick(mAdapter.getItem(position)) }
        mAdapter.setEmptyView(
            CommonEmptyView(
                context,
                emptyRes = R.mipmap.main_shudu_empty,
                emptyText = R.string.main_shudu_empty
            )
        )
        recycler.adapter = mAdapter
        recycler.layoutManager = LinearLayoutManager(context)
        // Puts main_shudu_item_padding pixels of transparent space below each row.
        recycler.addItemDecoration(object : UniversalItemDecoration(true) {
            private val margin = resources.getDimensionPixelSize(R.dimen.main_shudu_item_padding)
            override fun getItemOffsets(position: Int): Decoration {
                val decoration = ColorDecoration()
                decoration.bottom = margin
                decoration.decorationColor = ContextCompat.getColor(context, R.color.transparent)
                return decoration
            }
        })
    }

    override fun loadData() {
        // Goes through the refresh callback registered in onFragmentFirstVisible, so the first
        // fetch takes the same path as a pull-down.
        refresh.autoRefresh()
    }

    private fun setEnableLoadMore(enable: Boolean) {
        refresh.setEnableLoadMore(enable)
    }

    /**
     * Call this only after onFragmentFirstVisible; the empty view is turned off so the header
     * stays visible when the list has no rows.
     */
    protected fun setListHeader(layout: Int): View {
        val view = LayoutInflater.from(context).inflate(layout, recycler, false)
        mAdapter.setHeaderView(view)
        mAdapter.isUseEmpty(false)
        return view
    }

    /**
     * A null list leaves the rows unchanged but still closes the indicator and turns load-more
     * off.
     */
    protected fun finishRefresh(list: List<T>?) {
        if (list != null) {
            if (pageNo == 1) {
                mAdapter.setNewData(list)
            } else {
                mAdapter.addData(list)
            }
        }
        // A full page means more data may follow
        setEnableLoadMore(list?.size ?: 0 >= pageSize)
        if (pageNo == 1) {
            refresh.finishRefresh()
        } else {
            refresh.finishLoadMore()
        }
    }

    protected abstract fun onItemClick(bean: T?)

    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageNo = 1
        getData()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // pageNo is raised before the fetch, so after page 1 getData requests page 2.
        ++pageNo
        getData()
    }

    fun onClickSetting() {
        ShuduSettingActivity.start(this)
    }

    abstract fun onClickDate()
}
