/*
 * Shows a paged, filterable list of circle posts with a date and student filter header, and lets
 * the user delete, like and comment on entries and play their videos. Subclasses supply the list
 * request through getList(index, size, dateId, studentId) and the statistics type through
 * getType(); the presenter answers through the CircleView callbacks below. pageNo is shared
 * between the refresh listener and getCircleListSuccess, which use it to decide whether a result
 * replaces or extends the list. Deletions travel through the rx bus, so every subscribed instance
 * drops the removed item.
 */
package com.rensatro.androidteacherside.ui.circle.fragment

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.config.UserConfig
import com.rensatro.androidteacherside.event.CircleDeleteEvent
import com.rensatro.androidteacherside.model.CircleBean
import com.rensatro.androidteacherside.model.CircleFilterBean
import com.rensatro.androidteacherside.model.DeleteCircleReason
import com.rensatro.androidteacherside.ui.circle.CircleFilterActivity
import com.rensatro.androidteacherside.ui.circle.CirclePushPeopleActivity
import com.rensatro.androidteacherside.ui.circle.CircleStatisticsActivity
import com.rensatro.androidteacherside.ui.circle.adapter.CircleAdapter
import com.rensatro.androidteacherside.ui.circle.presenter.CirclePresenter
import com.rensatro.androidteacherside.ui.circle.view.CircleView
import com.rensatro.androidteacherside.weidget.CircleCommentView
import com.rensatro.wd.library.Common
import com.rensatro.wd.library.adapter.decoration.NormalDecoration
import com.rensatro.wd.library.ui.base.BaseActivity
import com.rensatro.wd.library.ui.dialog.CommonDialog
import com.rensatro.wd.library.ui.mvp.MvpFragment
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.util.hideSoftKeyboard
import com.rensatro.wd.library.util.openSoftKeyboard
import com.rensatro.wd.library.util.playVideo
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import io.reactivex.disposables.CompositeDisposable

import unnamed.ReasonForDeleteImgDialog

abstract class BaseCircleFragment<T : CirclePresenter> : MvpFragment<T>(), CircleView {

    companion object {
        private const val pageSize = 20
    }

    override val contentLayout = R.layout.fragment_circle

    /**
     * Inflated without a parent so it can be handed to the adapter as its header; the filter views
     * below are looked up inside it.
     */
    private val header by lazy {
        LayoutInflater.from(context).inflate(R.layout.view_circle_parent_header, null)
    }

    private val selectLayout by bindView<View>(R.id.select_layout, header)
    private val selectDate by bindView<TextView>(R.id.select_date, header)
    private val studentName by bindView<TextView>(R.id.student_name, header)
    private val statistics by bindView<View>(R.id.tv_statistics, header)
    /**
     * Floating date label over the list, moved by the scroll listener at the end of
     * onFragmentFirstVisible.
     */
    private val recycleHeader by bindView<TextView>(R.id.recycle_header_date)
    private val refresh by bindView<SmartRefreshLayout>(R.id.refreshLayout)
    private val recycle by bindView<RecyclerView>(R.id.recyclerView)
    private val empty by bindView<View>(R.id.cev_empty)
    internal val comment by bindView<EditText>(R.id.et_comment)
    internal val mAdapter by lazy { CircleAdapter() }
    /**
     * Current filter selection; zero until the filter screen returns one, and sent to it so it can
     * show the present choice.
     */
    private var dateId = 0
    private var studentId = 0
    private var pageNo = 1
    private val disposable = CompositeDisposable()
    private val dates: Array<String> by lazy { resources.getStringArray(R.array.circle_filter_date) }
    internal var deleteReason: DeleteCircleReason? = null
    internal var reasonIDs: String = ""
    override fun onFragmentFirstVisible() {
        // The subscription is kept in disposable so onDestroy can end it; the header takes adapter
        // slot 0, hence index + 1 when notifying.
        disposable.add(Common.rxBus.register(CircleDeleteEvent::class.java) {
            mAdapter.data.forEachIndexed { index, item ->
                if (item.id == it.id) {
                    mAdapter.data.removeAt(index)
                    mAdapter.notifyItemRemoved(index + 1)
                    // Leaves the loop at once after removeAt, so iteration never continues over
                    // the shortened list.
                    return@register
                }
            }
        })
        selectLayout.setOnClickListener {
            CircleFilterActivity.start(this, dateId, studentId)
        }

        statistics.setOnClickListener {
            CircleStatisticsActivity.start(this, getType())
        }
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout?) {
                // Refresh always restarts at the first page, while load-more advances one page;
                // getCircleListSuccess reads this value to pick replace or append.
                pageNo = 1
                getList(pageNo, pageSize, dateId, studentId)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout?) {
                pageNo++
                getList(pageNo, pageSize, dateId, studentId)
            }
        })
        recycle.layoutManager = LinearLayoutManager(context)
        recycle.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Any drag of the list closes an open comment box and its keyboard.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING)
                    hideComment()
            }
        })
        mAdapter.bindToRecyclerView(recycle)
        mAdapter.setHeaderView(header)

        mAdapter.setOnItemChildClickListener { _, view, position ->
            hideComment()
            val item = mAdapter.getItem(position)
            item ?: return@setOnItemChildClickListener
            when (view.id) {
                R.id.tv_delete -> {
                    // Posts of type 3 need a delete reason; the reason list is fetched once,
                    // cached in deleteReason by getDeleteCircleReasonSucc, and reused on later
                    // taps.
                    if (item.createTypeCode == 3) {
                        val deleteCircleReason = deleteReason
                        if (deleteCircleReason != null)
                            ReasonForDeleteImgDialog.show(context as BaseActivity, reasonIDs, deleteCircleReason.reasonList) { reasonIds: String, reasonCreat: String -> presenter.deleteCircle(item.id, reasonIds, reasonCreat) }
                        else
                            presenter.getDeleteCircleReason(item.id)
                    } else
                        CommonDialog.show(context, "您确定要删除这条亲子圈吗？") {
                            if (it) presenter.deleteCircle(item.id, null, null)
                        }
                }

                R.id.tv_publish_people -> {
                    CirclePushPeopleActivity.start(this, item.id)
                }
                R.id.rl_video_item_item_content_growth_fmt -> {
                    playVideo(item.videoUrl)
                }
                R.id.cb_like -> {
                    (view as CheckBox).apply {
                        // isChecked already holds the new state, so the count moves by +1 or -1
                        // locally before the same delta is sent to the presenter as "1" or "-1".
                        val isLike = if (isChecked) 1 else -1
                        item.likeCount += isLike
                        text = item.likeCount.toString()
                        presenter.clickCircleLike(item.id, isLike.toString())
                    }
                }
                R.id.tv_comment -> {
                    comment.visibility = View.VISIBLE
                    comment.requestFocus()
                    openSoftKeyboard(comment)
                    // The listener is replaced on each tap, so Enter always posts to the item
                    // tapped last; it captures that item and its position.
                    comment.setOnKeyListener onKey@{ _, keyCode, event ->
                        if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP) {
                            hideComment()
                            val content = comment.text.toString().trim()
                            // An empty or blank entry is still consumed (true) so the Enter key
                            // does nothing else, but no comment is sent.
                            if (TextUtils.isEmpty(content)) return@onKey true
                            comment.text.clear()
                            val commentBean = CircleBean.Item.Comment()
                            commentBean.content = content
                            commentBean.userId = UserConfig.userId
                            commentBean.username = UserConfig.userName
                            // getItem uses position as a data index, while the view lookup adds
                            // one for the header slot; the view is passed along so
                            // commentCircleSuccess can insert the comment into it.
                            val commentView = mAdapter.getViewByPosition(position + 1, R.id.ccv_comment_content) as CircleCommentView
                            presenter.commentCircle(commentView, item.id, commentBean)
                            return@onKey true
                        }
                        return@onKey false
                    }
                }
            }
        }
        val decoration = object : NormalDecoration() {
            override fun getHeaderName(pos: Int): String? {
                return mAdapter.getItem(pos)?.headerDate
            }
        }
        decoration.setOnDecorationHeadDraw(object : NormalDecoration.OnDecorationHeadDraw {
            // Inflates a date header attached to the list's layout params and fills it with the
            // headerDate of item i.
            override fun getHeaderView(i: Int): View {
                val view = LayoutInflater.from(context).inflate(R.layout.view_circle_header, recycle, false)
                val view1 = view.findViewById<TextView>(R.id.tv_date)
                view1.text = decoration.getHeaderName(i)
                return view
            }
        })
        //悬浮title
        recycle.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The first attached child carries its date in contentDescription; a child without
                // one hides the floating label.
                val stickyInfoView = recyclerView.getChildAt(0)

                if (stickyInfoView?.contentDescription != null)
                    recycleHeader.visibility = View.VISIBLE
                else {
                    recycleHeader.visibility = View.GONE
                    return
                }
                recycleHeader.text = stickyInfoView.contentDescription.toString()

                // Probes the child just below the label's bottom edge, at its horizontal centre,
                // to see whether the next date header is pushing up.
                val transInfoView = recyclerView.findChildViewUnder(
                        (recycleHeader.measuredWidth / 2).toFloat(), (recycleHeader.measuredHeight + 1).toFloat())
                if (transInfoView != null && transInfoView.tag != null) {
                    val transViewStatus = transInfoView.tag as Int
                    val dealtY = transInfoView.top - recycleHeader.measuredHeight
                    // A tag of 2 marks a header row; with label height 40 and that row's top at
                    // 25, translationY becomes -15, so the next date pushes the label up. Once the
                    // row's top reaches 0 or less, or the row is of another kind, the label snaps
                    // back to 0.
                    if (transViewStatus == 2) {
                        if (transInfoView.top > 0) {
                            recycleHeader.translationY = dealtY.toFloat()
                        } else {
                            recycleHeader.translationY = 0f
                        }
                    } else {
                        recycleHeader.translationY = 0f
                    }
                }
            }
        })
    }

    override fun onFragmentVisibleChange(isVisible: Boolean) {
        if (!isVisible) hideComment()
    }

    /**
     * Refreshes only once onFragmentFirstVisible has attached the adapter; autoRefresh then goes
     * through onRefresh with page 1.
     */
    override fun loadData() {
        if (recycle.adapter != null) {
            refresh.autoRefresh()
        }
    }

    fun getList() {
        // Clears the loaded flag so tryLoadData(true) runs loadData again instead of skipping it.
        isDataLoaded = false
        tryLoadData(true)
    }

    internal fun hideComment() {
        // Does nothing when the box is already hidden, so scroll, tap and visibility changes can
        // call it freely.
        if (comment.visibility == View.VISIBLE) {
            comment.clearFocus()
            comment.visibility = View.GONE
            hideSoftKeyboard(comment)
        }
    }

    override fun getCircleListSuccess(data: CircleBean?) {
        if (pageNo == 1) {
            mAdapter.setList(data?.list)
            refresh.finishRefresh()
        } else {
            mAdapter.addList(data?.list)
            refresh.finishLoadMore()
        }
        // Load-more stays on only while a page comes back full: 20 items leave it enabled, 7 or a
        // null list (counted as 0) turn it off.
        refresh.setEnableLoadMore(data?.list?.size ?: 0 >= pageSize)
        // The empty view appears only for an empty first page; an empty later page keeps the items
        // already shown.
        empty.visibility = if (pageNo == 1 && data?.list.isNullOrEmpty()) View.VISIBLE else View.GONE
    }

    override fun deleteCircleSuccess(id: Int) {
        showToast("删除成功")
        // Removal happens in the bus handler registered in onFragmentFirstVisible, which also
        // updates other subscribed instances.
        Common.rxBus.post(CircleDeleteEvent(id))
    }

    override fun commentCircleSuccess(commentView: CircleCommentView, commentBean: CircleBean.Item.Comment) {
        commentView.insertSelfComment(commentBean)
    }

    override fun getDeleteCircleReasonSucc(itemId: Int, data: DeleteCircleReason) {
        deleteReason = data
        ReasonForDeleteImgDialog.show(context as BaseActivity, reasonIDs, data.reasonList) { reasonIds: String, reasonCreat: String -> presenter.deleteCircle(itemId, reasonIds, reasonCreat) }
    }

    protected abstract fun getList(index: Int, size: Int, dateId: Int, studentId: Int)

    protected abstract fun getType(): Int

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 200 && resultCode == Activity.RESULT_OK && data != null) {
            // The date extra is used directly as an index into the circle_filter_date array,
            // defaulting to 0; the student extra is cast without a null check.
            dateId = data.getIntExtra("date", 0)
            selectDate.text = dates[dateId]
            val student = data.getSerializableExtra("student") as CircleFilterBean.Student.Item
            studentId = student.id
            studentName.text = student.name
            // Resets to the first page before reloading, so the result replaces the list rather
            // than being appended.
            pageNo = 1
            getList()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        // Disposes the bus subscription so deletions no longer reach this fragment's adapter.
        disposable.clear()
        super.onDestroy()
    }
}
