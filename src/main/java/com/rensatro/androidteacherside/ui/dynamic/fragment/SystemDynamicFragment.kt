/*
 * Shows a paged list of system messages in a pull-to-refresh RecyclerView and lets the user check
 * several of them and delete them together. The refresh and load-more callbacks set pageNo and ask
 * the presenter for 20 items. getSystemDynamicListSuccess then replaces or appends rows, and
 * msgList and the adapter hold the same item objects, so a flag set through one shows in the
 * other. The host calls edit to show the check boxes and the edit bar, and resetEdit to leave that
 * mode; pull gestures are off while editing. Checked ids collect in ids and go to the presenter as
 * one comma-joined string, and a successful delete reloads page one while staying in edit mode.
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
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.model.SystemDynamicListBean
import com.rensatro.androidteacherside.ui.dynamic.SystemDynamicDetailActivity
import com.rensatro.androidteacherside.ui.dynamic.presenter.DynamicSystemPresenter
import com.rensatro.androidteacherside.ui.dynamic.view.DynamicSystemView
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
 * Serves as the presenter's view callback target and as the click handler for the select-all and
 * delete buttons of the edit bar.
 */
class SystemDynamicFragment : MvpFragment<DynamicSystemPresenter>(), DynamicSystemView, View.OnClickListener {

    override val contentLayout: Int
        get() = R.layout.fragment_dynamic

    private lateinit var mAdapter: BaseRcQuickAdapter<SystemDynamicListBean.Item>

    /**
     * Resolved on first use from the host activity; it is null if the host is not a BaseActivity,
     * and it is shown only while the adapter holds rows.
     */
    private val rightText: View? by lazy {
        (activity as BaseActivity?)?.rightText
    }

    private val refresh: SmartRefreshLayout by bindView(R.id.refresh)
    private val recycle: RecyclerView by bindView(R.id.recycle)
    private val layoutEdit: LinearLayout by bindView(R.id.frag_dynamic_edit_layout)
    private val chooseAll: TextView by bindView(R.id.frag_dynamic_check_or_uncheck)
    private val delete: TextView by bindView(R.id.frag_dynamic_delete)

    /**
     * Page index sent to the presenter; 1 means a fresh load that replaces the rows, and higher
     * values append.
     */
    private var pageNo = 1
    /**
     * Mirror of the adapter's rows, indexed by adapter position in the check handler, so it must
     * be filled in the same order as the adapter.
     */
    private var msgList: MutableList<SystemDynamicListBean.Item> = mutableListOf()
    /**
     * Tracks whether the select-all button is in its selected state; it flips on each tap.
     */
    private var deleteAll = false
    /**
     * Set after a batch delete so that the next page-one load puts every row back in edit mode
     * with nothing checked.
     */
    private var keepDeleteStatus = false
    /**
     * Ids of the checked rows as strings; emptied on a select-all toggle, in resetEdit and after a
     * delete.
     */
    private val ids = ArrayList<String>()

    override fun onFragmentFirstVisible() {
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout?) {
                pageNo = 1
                getList()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout?) {
                // Load more advances the page before fetching, so getSystemDynamicListSuccess
                // appends because pageNo is no longer 1.
                pageNo++
                getList()
            }

        })
        recycle.layoutManager = LinearLayoutManager(context)
        mAdapter =
            object : BaseRcQuickAdapter<SystemDynamicListBean.Item>(R.layout.recycle_item_dynamic) {
                override fun onBindViewHolder(
                    holder: BaseRcViewHolder,
                    position: Int,
                    payloads: MutableList<Any>
                ) {
                    // An empty payload means a full bind through convert; the "select" payload
                    // sent when a message is opened only greys the type and title, marking the row
                    // read without rebinding it.
                    if (payloads.isEmpty()) {
                        super.onBindViewHolder(holder, position, payloads)
                    } else {
                        getItem(position)?.let {
                            holder.getView<TextView>(R.id.tv_type).setTextColor(
                                ContextCompat.getColor(
                                    mContext,
                                    R.color.hint_col
                                )
                            )
                            holder.getView<TextView>(R.id.tv_title).setTextColor(
                                ContextCompat.getColor(
                                    mContext,
                                    R.color.hint_col
                                )
                            )
                        }
                    }
                }

                override fun convert(
                    helper: BaseRcViewHolder,
                    item: SystemDynamicListBean.Item
                ) {
                    helper.getView<TextView>(R.id.tv_type).apply {
                        // Types 1 and 2 have their own labels, and any other value falls to the
                        // third label.
                        text = when (item.type) {
                            1 -> {
                                "微豆通知"
                            }
                            2 -> {
                                "消息弹窗"
                            }
                            else -> {
                                "图片弹窗"
                            }
                        }
                        visibility = View.GONE
                        // An item whose read value is "0" uses the theme color and any other value
                        // uses the hint color; the title below follows the same rule with the
                        // content color.
                        setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                if (item.read == "0") R.color.theme_col else R.color.hint_col
                            )
                        )
                    }
                    helper.getView<TextView>(R.id.tv_title).apply {
                        text = item.title
                        setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                if (item.read == "0") R.color.content_col else R.color.hint_col
                            )
                        )
                    }
                    helper.setText(R.id.tv_date, TimeUtils.formatDateTime(item.createDate))
                    if (item.showEdit) {
                        helper.getView<ImageButton>(R.id.recy_item_dynamic_msg_check).visibility =
                            View.VISIBLE
                        helper.getView<View>(R.id.recy_item_dynamic_msg_check_word).visibility = View.VISIBLE
                    } else if (item.showEdit) {
                        if (!item.check) {
                            helper.getView<ImageButton>(R.id.recy_item_dynamic_msg_check).visibility =
                                View.VISIBLE
                            helper.getView<View>(R.id.recy_item_dynamic_msg_check_word).visibility = View.VISIBLE
                        }
                    } else if (!item.showEdit) {
                        // Rows outside edit mode hide the check button and its label, so a
                        // recycled view from edit mode does not keep showing them.
                        helper.getView<ImageButton>(R.id.recy_item_dynamic_msg_check).visibility =
                            View.GONE
                        helper.getView<View>(R.id.recy_item_dynamic_msg_check_word).visibility = View.GONE
                    }
                    // The check image is set on every bind so that a recycled view shows the
                    // current check flag.
                    if (item.check) {
                        helper.getView<ImageButton>(R.id.recy_item_dynamic_msg_check)
                            .setImageResource(R.mipmap.select_true)
                    } else {
                        helper.getView<ImageButton>(R.id.recy_item_dynamic_msg_check)
                            .setImageResource(R.mipmap.select_false)
                    }
                    // Swiping to reveal the delete button is switched off for each row.
                    helper.getView<SwipeItemLayout>(R.id.swipe).isEnable = false
                    // Registering these ids routes their taps to onItemChildClickListener below.
                    helper.addOnClickListener(R.id.content_layout)
                    helper.addOnClickListener(R.id.iv_delete)
                    helper.addOnClickListener(R.id.recy_item_dynamic_msg_check)
                }


            }
        mAdapter.onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.content_layout -> {
                    mAdapter.getItem(position)?.let {
                        if (it.showEdit) {
                            // In edit mode a tap on the row body clicks the row's check button, so
                            // it goes through the same toggle branch as tapping the box itself.
                            val checkButton =
                                adapter.getViewByPosition(
                                    recycle,
                                    position,
                                    R.id.recy_item_dynamic_msg_check
                                ) as ImageButton
                            checkButton.performClick()
                        } else {
                            // Greys the row through the payload bind before the detail screen
                            // opens.
                            mAdapter.notifyItemChanged(position, "select")
                            SystemDynamicDetailActivity.start(activity!!, it)
                        }
                    }
                }
                R.id.recy_item_dynamic_msg_check -> {
                    // Toggling updates both the item flag and ids, and the whole list is redrawn
                    // afterwards.
                    if ((adapter.getItem(position) as SystemDynamicListBean.Item).check) {
                        msgList?.apply {
                            ids.remove(get(position).id.toString())
                            get(position).check = false
                        }
                        adapter.notifyDataSetChanged()
                    } else {
                        msgList?.apply {
                            ids.add(get(position).id.toString())
                            get(position).check = true
                        }
                        adapter.notifyDataSetChanged()
                    }
                }
                else -> {
                }
            }
        }
        // Shown by the adapter when it has no rows.
        val emptyView = CommonEmptyView(
            context, null, 0,
            R.mipmap.common_empty, R.string.dynamic_empty
        )
        mAdapter.emptyView = emptyView
        recycle.adapter = mAdapter
        recycle.addOnItemTouchListener(SwipeItemLayout.OnSwipeItemTouchListener(context))
        // Adds a bottom gap of common_divider_size under each row, filled with the divider color.
        recycle.addItemDecoration(object : UniversalItemDecoration(true) {
            private val margin = resources.getDimensionPixelSize(R.dimen.common_divider_size)

            override fun getItemOffsets(position: Int): Decoration {
                return ColorDecoration().apply {
                    bottom = margin
                    setDecorationColor(ContextCompat.getColor(context, R.color.divider_col))
                }
            }
        })
        // Starts the first page-one load, which also shows the refresh header.
        refresh.autoRefresh()
        chooseAll.setOnClickListener(this)
        delete.setOnClickListener(this)
    }

    override fun readSystemDynamicSuccess(bean: SystemDynamicListBean.Item) {
        super.readSystemDynamicSuccess(bean)
    }

    private fun getList() {
        // The page size is fixed at 20, and the same number decides in getSystemDynamicListSuccess
        // whether more pages may exist.
        presenter.getSystemDynamicList(pageNo, 20)
    }

    /**
     * Asks the presenter to clear all messages; the list is emptied only in clearDynamicSuccess.
     */
    fun clear() {
        presenter.clearDynamic()
    }

    /**
     * Puts every loaded row in edit mode and turns off refresh and load more, so a reload cannot
     * replace the rows being selected.
     */
    fun edit() {
        msgList?.apply {
            forEach {
                it.showEdit = true
            }
            mAdapter.notifyDataSetChanged()
            layoutEdit.visibility = View.VISIBLE
            refresh.setEnableRefresh(false)
            refresh.setEnableLoadMore(false)
        }
    }

    /**
     * Leaves edit mode by unchecking every row and emptying ids before the pull gestures come
     * back.
     */
    fun resetEdit() {
        msgList?.apply {
            forEach {
                it.check = false
                it.showEdit = false
            }
            mAdapter.notifyDataSetChanged()
            layoutEdit.visibility = View.GONE
            ids.clear()
            refresh.setEnableRefresh(true)
            refresh.setEnableLoadMore(true)
        }
    }

    /**
     * Counts the adapter's rows, not msgList.
     */
    fun getItemContent(): Int = mAdapter.data.size

    override fun getSystemDynamicListSuccess(data: List<SystemDynamicListBean.Item>) {
        // Page one replaces both lists; msgList gets its own list copy but holds the same item
        // objects as the adapter.
        if (pageNo == 1) {
            msgList = data.toMutableList()
            mAdapter.setNewData(data)
            refresh.finishRefresh()
        } else {
            msgList.addAll(data as MutableList<SystemDynamicListBean.Item>)
            mAdapter.addData(data)
            refresh.finishLoadMore()
        }
        // A full page suggests more may follow: 20 returned items keep load more on, while 13 turn
        // it off.
        refresh.setEnableLoadMore(data.size >= 20)
        rightText?.apply {
            visibility = if (getItemContent()==0) View.GONE else View.VISIBLE
        }
        // Runs after the reload started by deleteMultipleDynamicItemSuccess, so the user stays in
        // edit mode with a fresh, unchecked list.
        if (keepDeleteStatus) {
            msgList.forEach {
                it.showEdit = true
                it.check = false
            }
            keepDeleteStatus = false
        }
    }

    override fun clearDynamicSuccess() {
        showToast(R.string.dynamic_clear_success)
        // Empties the adapter so the empty view shows, and hides the host's right text.
        mAdapter.setNewData(ArrayList())
        rightText?.visibility = View.GONE
    }

    override fun deleteMultipleDynamicItemSuccess() {
        // Resets to page one and reloads, then flags keepDeleteStatus so the reload keeps the
        // check boxes visible.
        ids.clear()
        pageNo = 1
        presenter.getSystemDynamicList(pageNo, 20)
        keepDeleteStatus = true
    }

    override fun onClick(v: View) {
        if (v == chooseAll) {
            // Turning select-all off restores the button's color, swaps its icon and unchecks
            // every row while keeping edit mode.
            if (deleteAll){
                deleteAll = false
                chooseAll.setTextColor(ContextCompat.getColor(context, R.color.gray_ffa4a4a4))
                val drawable = ContextCompat.getDrawable(context, R.mipmap.select_false)
                // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds
                // are set to its intrinsic size first.
                drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                chooseAll.setCompoundDrawables(drawable, null, null, null);
                ids.clear()
                msgList?.apply {
                    forEach { it.check = false; it.showEdit = true }
                    mAdapter.notifyDataSetChanged()
                }
            }else {
                deleteAll = true
                chooseAll.setTextColor(ContextCompat.getColor(context, R.color.green_ff1bd8b0))
                val drawable = ContextCompat.getDrawable(context, R.mipmap.select_true)
                drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                chooseAll.setCompoundDrawables(drawable, null, null, null);
                // ids is cleared before it is refilled so that each loaded row's id appears once.
                ids.clear()
                msgList?.apply {
                    forEach {
                        it.check = true; it.showEdit = true;
                        ids.add(it.id.toString())
                    }
                    mAdapter.notifyDataSetChanged()
                }
            }
        }else if (v == delete){
            // With nothing checked, a toast is shown instead of the dialog.
            if(ids.size==0){
                showToast("请先选择需要删除的内容")
            }else{
                CommonDialog.show(context,"你确定要删除消息吗？") { positive -> if (positive) {
                    // Runs only when the dialog returns positive; blank ids are dropped and the
                    // rest are sent as one string, so ["12", "", "7"] becomes "12,7".
                    presenter.deleteMultipleDynamicItem(ids.filter { it.isNotBlank() }.joinToString ( "," ))
                }
                }
            }
        }
    }
}
