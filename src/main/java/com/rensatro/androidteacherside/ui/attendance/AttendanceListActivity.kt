/*
 * Shows a paged list of leave records, loaded either as the student list or the teacher list
 * depending on a boolean extra set by start. Pull-to-refresh resets the page to 1 and load-more
 * advances it, and both then call getData, which asks the presenter for one page. The presenter's
 * callback, getLeaveRecordListSuccess, reads the same pageIndex to decide whether to replace or
 * append adapter data and which refresh state to finish. The first load comes from autoRefresh at
 * the end of initData.
 */
package com.rensatro.androidteacherside.ui.attendance

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.model.LeaveRecordBean
import com.rensatro.androidteacherside.ui.attendance.presenter.AttendancePresenter
import com.rensatro.androidteacherside.ui.attendance.view.AttendanceView
import com.rensatro.wd.library.adapter.BaseRcQuickAdapter
import com.rensatro.wd.library.adapter.BaseRcViewHolder
import com.rensatro.wd.library.adapter.decoration.UniversalItemDecoration
import com.rensatro.wd.library.ui.mvp.MvpActivity
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.widget.CommonEmptyView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

class AttendanceListActivity(override val contentLayout: Int = R.layout.activity_attendance_list)
    : MvpActivity<AttendancePresenter>(), AttendanceView {

    private val refreshLayout: SmartRefreshLayout by bindView(this, R.id.refreshLayout)

    private val recyclerView: RecyclerView by bindView(this, R.id.recyclerView)

    /**
     * Defaults to true when the extra is absent, so an Intent without it loads the student list.
     */
    private val student by lazy {
        intent.getBooleanExtra("student", true)
    }

    private lateinit var mAdapter: BaseRcQuickAdapter<LeaveRecordBean.Item>


    companion object {
        private const val pageSize = 20

        fun start(context: Context, isStudent: Boolean) {
            val intent = Intent(context, AttendanceListActivity::class.java)
            intent.putExtra("student", isStudent)
            context.startActivity(intent)
        }
    }

    /**
     * Shared between the refresh listener and the success callback, so it must be updated before
     * getData runs for the callback to treat the response correctly.
     */
    private var pageIndex = 1

    override fun initData(savedInstanceState: Bundle?) {
        setTitle(R.string.attendance_list_title)
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout?) {
                pageIndex++
                getData()
            }

            override fun onRefresh(refreshLayout: RefreshLayout?) {
                pageIndex = 1
                getData()
            }
        })
        recyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter = object : BaseRcQuickAdapter<LeaveRecordBean.Item>(R.layout.recycle_item_attendance) {
            override fun convert(helper: BaseRcViewHolder, item: LeaveRecordBean.Item) {
                helper.setText(R.id.name_text, item.userName)
                helper.setText(R.id.reason_text, item.leaveType)
                helper.setText(R.id.content_text, item.leaveCause)
                helper.setText(R.id.start_time_text, R.string.attendance_list_start_time, item.beginDate)
                helper.setText(R.id.end_time_text, R.string.attendance_list_end_time, item.endDate)
                helper.setText(R.id.time_lenth_text, R.string.attendance_list_total_time, item.leaveDay)
                helper.setText(R.id.state_text, item.leaveState)
                // Colour follows leaveStateCode: "1" gives blue, "2" gives red, and "0" or any
                // other code gives the hint colour.
                helper.setTextColor(R.id.state_text, when (item.leaveStateCode) {
                    "0" -> ContextCompat.getColor(mContext, R.color.hint_col)
                    "1" -> ContextCompat.getColor(mContext, R.color.blue_col)
                    "2" -> ContextCompat.getColor(mContext, R.color.red_col)
                    else -> ContextCompat.getColor(mContext, R.color.hint_col)
                })
                // The state label shows only in the student list and is hidden when student is
                // false.
                helper.setGone(R.id.state_text, !student)
            }

        }
        mAdapter.emptyView = CommonEmptyView(this, emptyRes =  R.mipmap.common_empty, emptyText = R.string.attendance_list_empty)
        recyclerView.adapter = mAdapter
        recyclerView.addItemDecoration(object : UniversalItemDecoration(true) {

            private val margin = resources.getDimensionPixelSize(R.dimen.common_divider_size)

            override fun getItemOffsets(position: Int): Decoration {
                return ColorDecoration().apply {
                    bottom = margin
                    decorationColor = ContextCompat.getColor(this@AttendanceListActivity, R.color.divider_col)
                }
            }

        })
        // Fires onRefresh, which sets pageIndex to 1 and makes the first request.
        refreshLayout.autoRefresh()
    }

    private fun getData() {
        if (student) {
            presenter.getStudentLeaveRecordList(pageIndex, pageSize)
        } else {
            presenter.getTeacherLeaveList(pageIndex, pageSize)
        }
    }

    override fun getLeaveRecordListSuccess(data: LeaveRecordBean?) {
        // A pageIndex of 1 means this response answers a refresh, so the list is replaced; any
        // later page is appended.
        if (pageIndex == 1) {
            mAdapter.setNewData(data?.list)
            refreshLayout.finishRefresh()
        } else {
            // A null list appends nothing, but the load-more state is still finished.
            mAdapter.addData(data?.list ?: emptyList())
            refreshLayout.finishLoadMore()
        }
        // Load-more stays enabled only when a full page came back: with pageSize 20, a page of 20
        // items allows another load, while 19 items or a null list disables it.
        refreshLayout.setEnableLoadMore(data?.list?.size == pageSize)
    }

}
