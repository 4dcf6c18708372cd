/*
 * Shows a paged list of dynamic items in a pull-to-refresh RecyclerView, where the user can open
 * an item, swipe-delete it, or select several and delete them together. Refresh and load-more set
 * pageNo and ask DynamicPresenter for a page. The presenter answers through the DynamicView
 * callbacks, which replace or append the adapter's data. Edit mode is entered by edit() and left
 * by resetEdit(). While it is on, every row shows a check button, paging is switched off, and the
 * ids of the checked items are collected in ids for a batch delete.
 */
package com.rensatro.androidteacherside.ui.dynamic.fragment

import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.model.DynamicListBean
import com.rensatro.androidteacherside.ui.dynamic.DynamicDetailActivity
import com.rensatro.androidteacherside.ui.dynamic.presenter.DynamicPresenter
import com.rensatro.androidteacherside.ui.dynamic.view.DynamicView
import com.rensatro.wd.library.adapter.BaseRcQuickAdapter
import com.rensatro.wd.library.adapter.BaseRcViewHolder
import com.rensatro.wd.library.adapter.decoration.UniversalItemDecoration
import com.rensatro.wd.library.ui.base.BaseActivity
import com.rensatro.wd.library.ui.dialog.CommonDialog
import com.rensatro.wd.library.ui.mvp.MvpFragment
import com.rensatro.wd.library.util.TimeUtils
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.widget.CommonEmptyView
import com.rensatro.wd.library.widget.SwipeItemLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

/**
 * Serves as the presenter's view and also as the click listener for the edit bar's select-all and
 * delete buttons. All list setup waits until the fragment first becomes visible.
 */
class SchoolDynamicFragment : MvpFragment<DynamicPresenter>(), DynamicView, View.OnClickListener {

    override val contentLayout: Int
        get() = R.layout.fragment_dynamic

    /**
     * Read once, on first use, from the host activity cast to BaseActivity, and null when no
     * activity is attached at that moment. It is shown only while the list has rows.
     */
    private val rightText by lazy {
        (activity as BaseActivity?)?.rightText
    }
    private val refresh by bindView<SmartRefreshLayout>(R.id.refresh)
    internal val recycle by bindView<RecyclerView>(R.id.recycle)
    private val layoutEdit by bindView<LinearLayout>(R.id.frag_dynamic_edit_layout)
    private val chooseAll by bindView<TextView>(R.id.frag_dynamic_check_or_uncheck)
    private val delete by bindView<TextView>(R.id.frag_dynamic_delete)

    /**
     * Page numbers start at 1. A refresh resets this to 1 and a load-more increments it before the
     * request, and getDynamicListSuccess uses it to choose between replacing the list and
     * appending to it.
     */
    private var pageNo = 1
    internal lateinit var mAdapter: BaseRcQuickAdapter<DynamicListBean.Item>
    /**
     * This is the list edit mode walks, and the check-button handler indexes it by adapter
     * position. It is replaced on every first-page load.
     */
    internal var msgList = mutableListOf<DynamicListBean.Item>()
    /**
     * Holds the selected item ids as strings. They are joined with commas for the batch delete and
     * cleared when it succeeds or when selection is reset.
     */
    internal val ids = ArrayList<String>()

    val itemContent: Int
        get() = mAdapter.data.size

    /**
     * Runs the whole setup once and ends with autoRefresh, which fires onRefresh and so loads page
     * 1.
     */
    override fun onFragmentFirstVisible() {
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout?) {
                pageNo = 1
                getList()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout?) {
                pageNo += 1
                getList()
            }
        })
        recycle.layoutManager = LinearLayoutManager(context)
        mAdapter = object : BaseRcQuickAdapter<DynamicListBean.Item>(R.layout.recycle_item_dynamic) {
            override fun onBindViewHolder(holder: BaseRcViewHolder, position: Int, payloads: MutableList<Any>) {
                // A non-empty payload, such as the "select" sent before opening a detail, only
                // recolours the title to the read colour and does not rebind the whole row.
                if (payloads.isEmpty()) {
                    super.onBindViewHolder(holder, position, payloads)
                } else {
                    if (getItem(position) != null) {
                        holder.getView<TextView>(R.id.tv_title).setTextColor(ContextCompat.getColor(mContext,R.color.hint_col))
                    }
                }
            }

            override fun convert(helper: BaseRcViewHolder, item: DynamicListBean.Item) {
                // Type 1 and type 2 each get their own label, and any other value falls through to
                // the third string.
                helper.getView<TextView>(R.id.tv_type).setText(when (item.type) {
                    1 -> R.string.dynamic_type_class
                    2 -> R.string.dynamic_type_school
                    else -> R.string.dynamic_type_weidou
                })
                helper.getView<TextView>(R.id.tv_title).also {
                    it.text = item.title
                    // Only a read value of exactly "0" counts as unread and gets the content
                    // colour; any other value, null included, gets the hint colour.
                    it.setTextColor(ContextCompat.getColor(mContext,if (item.read == "0") R.color.content_col else R.color.hint_col))
                }
                helper.setText(R.id.tv_date, TimeUtils.formatDateTime(item.date))
                // The check button and its label are visible exactly when showEdit is true.
                if (item.showEdit || item.showEdit && !item.check) {
                    helper.getView<ImageButton>(R.id.recy_item_dynamic_msg_check).visibility = View.VISIBLE
                    helper.getView<View>(R.id.recy_item_dynamic_msg_check_word).visibility = View.VISIBLE
                } else if (!item.showEdit) {
                    helper.getView<ImageButton>(R.id.recy_item_dynamic_msg_check).visibility = View.GONE
                    helper.getView<View>(R.id.recy_item_dynamic_msg_check_word).visibility = View.GONE
                }
                if (item.check) {
                    helper.getView<ImageButton>(R.id.recy_item_dynamic_msg_check).setImageResource(R.mipmap.select_true)
                } else {
                    helper.getView<ImageButton>(R.id.recy_item_dynamic_msg_check).setImageResource(R.mipmap.select_false)
                }
                // Swiping to reveal the delete button works only on rows whose type is -1, so a
                // type 1 row cannot be swiped.
                helper.getView<SwipeItemLayout>(R.id.swipe).isEnable = item.type == -1
                // These three child views report clicks to onItemChildClickListener below.
                helper.addOnClickListener(R.id.content_layout)
                helper.addOnClickListener(R.id.iv_delete)
                helper.addOnClickListener(R.id.recy_item_dynamic_msg_check)
            }
        }
        mAdapter.onItemChildClickListener = object : BaseQuickAdapter.OnItemChildClickListener{
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                when (view.id) {
                    R.id.content_layout -> {
                        // In edit mode, tapping the row body clicks that row's check button, so it
                        // toggles selection like tapping the box. Otherwise the row is marked read
                        // through the payload and its detail screen opens with the item's id.
                        mAdapter.getItem(position)?.let { item ->
                            if (item.showEdit) {
                                (adapter.getViewByPosition(recycle, position, R.id.recy_item_dynamic_msg_check) as ImageButton).performClick()
                            } else {
                                mAdapter.notifyItemChanged(position, "select")
                                DynamicDetailActivity.start(activity!!, item.id.toString())
                            }
                        }
                    }
                    R.id.iv_delete -> {
                        // On confirm, the presenter deletes by position and id, and
                        // deleteDynamicItemSuccess then removes that position. On cancel, the
                        // swiped row closes again.
                        CommonDialog.show(context, "确定删除？") {
                            if (it) {
                                mAdapter.getItem(position)?.let { item ->
                                    presenter.deleteDynamicItem(position, item.id)
                                }
                            } else {
                                (mAdapter.getViewByPosition(recycle, position, R.id.swipe) as SwipeItemLayout).close()
                            }
                        }
                    }
                    R.id.recy_item_dynamic_msg_check -> {
                        // Flips the check flag on the msgList entry at the same position and adds
                        // or removes its id. This depends on msgList and the adapter holding rows
                        // in the same order, and the full notify redraws every check icon.
                        val item = adapter.getItem(position) as DynamicListBean.Item
                        if (item.check) {
                            msgList?.also {
                                it[position].check = false
                                ids.remove(it[position].id.toString())
                            }
                            adapter.notifyDataSetChanged()
                        } else {
                            msgList?.also {
                                it[position].check = true
                                ids.add(it[position].id.toString())
                            }
                            adapter.notifyDataSetChanged()
                        }
                    }
                }
            }
        }
        // Appears whenever the adapter's data is empty, including after clearDynamicSuccess.
        mAdapter.emptyView = CommonEmptyView(context, emptyRes = R.mipmap.common_empty, emptyText = R.string.dynamic_empty)
        recycle.adapter = mAdapter
        recycle.addOnItemTouchListener(SwipeItemLayout.OnSwipeItemTouchListener(context))
        // Gives each row a bottom gap of common_divider_size, painted in the divider colour.
        recycle.addItemDecoration(object : UniversalItemDecoration(true) {
            private val margin = resources.getDimensionPixelSize(R.dimen.common_divider_size)
            override fun getItemOffsets(position: Int): Decoration {
                val decoration = ColorDecoration()
                decoration.bottom = margin
                decoration.setDecorationColor(ContextCompat.getColor(context, R.color.divider_col))
                return decoration
            }
        })
        refresh.autoRefresh()
        chooseAll.setOnClickListener(this)
        delete.setOnClickListener(this)
    }

    private fun getList() {
        // The page size is 20. getDynamicListSuccess compares the returned count with the same 20
        // to decide whether load-more stays on.
        presenter.getDynamicList(pageNo,20)
    }

    /**
     * The presenter clears everything, and clearDynamicSuccess then empties the adapter and hides
     * the right text.
     */
    fun clear() {
        presenter.clearDynamic()
    }

    /**
     * Refresh and load-more are turned off while rows show check buttons, so the list cannot
     * change under a selection.
     */
    fun edit() {
        msgList?.forEach {
            it.showEdit = true
        }
        mAdapter.notifyDataSetChanged()
        layoutEdit.visibility = View.VISIBLE
        refresh.setEnableRefresh(false)
        refresh.setEnableLoadMore(false)
    }

    /**
     * Also clears keepDeleteStatus, so later loads arrive outside edit mode, and turns paging back
     * on.
     */
    fun resetEdit() {
        msgList?.forEach {
            it.check = false
            it.showEdit = false
        }
        mAdapter.notifyDataSetChanged()
        layoutEdit.visibility = View.GONE
        ids.clear()
        keepDeleteStatus = false
        refresh.setEnableRefresh(true)
        refresh.setEnableLoadMore(true)
    }

    /**
     * Marks every row in msgList as checked and redraws.
     */
    fun chooseAll() {
        msgList?.also { msgList ->
            msgList.forEach {
                it.check = true
            }
            mAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Page 1 replaces msgList and the adapter data, and later pages are appended. Load-more stays
     * on only after a full page: 20 items keeps it on, while 13 items or a null bean turns it off.
     */
    override fun getDynamicListSuccess(bean: DynamicListBean?) {
        if (pageNo == 1) {
            msgList = bean?.list?.toMutableList() ?: mutableListOf()
            mAdapter.setNewData(msgList)
            refresh.finishRefresh()
        } else {
            mAdapter.addData(bean?.list ?: emptyList())
            refresh.finishLoadMore()
        }
        refresh.setEnableLoadMore(bean?.list?.size == 20)
        rightText?.visibility = if (itemContent == 0) View.GONE else View.VISIBLE
        // After a batch delete, the reloaded rows come back in edit mode with nothing checked.
        if (keepDeleteStatus){
            msgList.forEach {
                it.showEdit = true
                it.check = false
            }
        }
    }

    /**
     * Skipped when bean is null. Otherwise it does the same mark-as-read and open-detail steps as
     * a row tap outside edit mode.
     */
    override fun getDetailSuccess(position: Int, bean: DynamicListBean.Item?) {
        bean?.also {
            mAdapter.notifyItemChanged(position, "select")
            DynamicDetailActivity.start(activity!!, it.id.toString())
        }
    }

    override fun clearDynamicSuccess() {
        showToast(R.string.dynamic_clear_success)
        mAdapter.setNewData(emptyList())
        rightText?.visibility = View.GONE
    }

    override fun deleteDynamicItemSuccess(position: Int) {
        // Removes the position captured when the delete dialog opened.
        mAdapter.remove(position)
    }

    /**
     * Tracks whether the select-all button is on; each click flips it.
     */
    private var deleteAll = false
    //是否在编辑状态下获取新数据
    private var keepDeleteStatus = false

    override fun deleteMultipleDynamicItemSuccess() {
        // This reloads the list from page 1.
        ids.clear()
        pageNo = 1
        presenter.getDynamicList(pageNo, 20)
        // Read by getDynamicListSuccess when the reload arrives, and cleared only by resetEdit.
        keepDeleteStatus = true
    }

    override fun onClick(v: View) {
        if (v == chooseAll) {
            // Turning it off sets grey text and the select_false icon and unchecks every row with
            // ids emptied. Turning it on sets green text and the select_true icon, checks every
            // row and puts each id into ids.
            if (deleteAll) {
                deleteAll = false
                chooseAll.setTextColor(ContextCompat.getColor(context, R.color.gray_ffa4a4a4))
                val drawable = ContextCompat.getDrawable(context, R.mipmap.select_false)
                // setCompoundDrawables draws with the drawable's current bounds, so they are set
                // here to its intrinsic size first.
                drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                chooseAll.setCompoundDrawables(drawable, null, null, null)
                ids.clear()
                msgList?.forEach {
                    it.check = false
                    it.showEdit = true
                }
                mAdapter.notifyDataSetChanged()
            } else {
                deleteAll = true
                chooseAll.setTextColor(ContextCompat.getColor(context, R.color.green_ff1bd8b0))
                val drawable = ContextCompat.getDrawable(context, R.mipmap.select_true)
                drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                chooseAll.setCompoundDrawables(drawable, null, null, null)
                ids.clear()
                msgList?.forEach {
                    it.check = true
                    it.showEdit = true
                    ids.add(it.id.toString())
                }
                mAdapter.notifyDataSetChanged()
            }
        } else if (v == delete) {
            // With nothing selected, only a toast appears and no dialog opens.
            if (ids.size == 0) {
                showToast("请先选择需要删除的内容")
            } else {
                CommonDialog.show(context, "你确定要删除消息吗？") {
                    if (it) {
                        // Blank ids are dropped and the rest are joined with commas, so ["12", "",
                        // "7"] is sent as "12,7".
                        this@SchoolDynamicFragment.presenter.deleteMultipleDynamicItem(this@SchoolDynamicFragment.ids.filter { it.isNotBlank() }.joinToString(","))
                    }
                }
            }
        }
    }
}
