/*
 * Shows one page-by-page list of students in a refreshable view, with the records fetched and the
 * row layout chosen by an integer type passed in the fragment arguments. The first time the
 * fragment becomes visible it subscribes to StudentListEvent on the shared rx bus, sets up
 * pull-to-refresh and load-more, builds the adapter and asks the presenter for page 1. The
 * presenter answers through getStudentListSuccess and deleteStudentSuccess. Each confirmed delete
 * waits in pendingDeletes until the success callback matches it by position. Detail screens hand a
 * changed student back through onActivityResult, which posts it as a StudentListEvent for the bus
 * subscription to handle.
 */
package com.rensatro.androidteacherside.ui.authenticate.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView

import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.event.StudentListEvent
import com.rensatro.androidteacherside.model.StudentListBean
import com.rensatro.androidteacherside.ui.authenticate.StudentDetailActivity
import com.rensatro.androidteacherside.ui.authenticate.StudentDetailForEditActivity
import com.rensatro.androidteacherside.ui.authenticate.presenter.AuthenticatePresenter
import com.rensatro.androidteacherside.ui.authenticate.view.AuthenticateView
import com.rensatro.wd.library.Common
import com.rensatro.wd.library.adapter.BaseRcQuickAdapter
import com.rensatro.wd.library.adapter.BaseRcViewHolder
import com.rensatro.wd.library.ui.dialog.CommonDialog
import com.rensatro.wd.library.ui.mvp.MvpFragment
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.widget.CommonEmptyView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import io.reactivex.disposables.CompositeDisposable

class AuthenticateFragment : MvpFragment<AuthenticatePresenter>(), AuthenticateView {

    override val contentLayout = R.layout.fragment_authenticate

    private val refreshLayout: SmartRefreshLayout by bindView(R.id.refreshLayout)
    private val recyclerView: RecyclerView by bindView(R.id.recyclerView)

    /**
     * This is -1 when there are no arguments. No when branch matches -1, so getData requests
     * nothing and a row click opens nothing.
     */
    internal val type by lazy { arguments?.getInt("type") ?: -1 }
    /**
     * This is a 1-based page number. Refresh resets it to 1 and load-more increments it, and
     * getStudentListSuccess reads it to choose between replacing and appending rows.
     */
    private var pageIndex = 1

    /**
     * This holds the bus subscription so that onDestroy can dispose of it.
     */
    private val disposable = CompositeDisposable()

    /**
     * Each entry holds the adapter position and item of a delete sent to the presenter and not yet
     * confirmed.
     */
    private val pendingDeletes = mutableListOf<Pair<Int, StudentListBean.Item>>()

    companion object {
        private const val TYPE_AUDITED = 0
        private const val TYPE_UNAUDITED = 1
        private const val TYPE_EXCHANGE_CLASS = 2
        private const val TYPE_STOP_SERVICE = 3

        // This is the request size and also the test for more pages: a response with exactly 20
        // rows keeps load-more enabled.
        private const val pageSize = 20
        fun getInstance(type: Int): AuthenticateFragment {
            val fragment = AuthenticateFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    private lateinit var mAdapter: BaseRcQuickAdapter<StudentListBean.Item>
    override fun onFragmentFirstVisible() {

        // Events whose update flag is true are ignored. Otherwise the audited tab appends the
        // student, and every other tab removes the row with the same id.
        disposable.add(Common.rxBus.register(StudentListEvent::class.java) {
//            状态切换后，删除该项目
            if (!it.update) {
                if (type != TYPE_AUDITED) {

                    // This yields -1 when no row has that id, for example when the student was
                    // never in this tab's list, and then nothing is removed.
                    mAdapter.data.indexOfFirst { item -> item.id == it.bean.id }.apply {
                        if (this != -1)
                            mAdapter.remove(this)
                    }

                } else {
                    mAdapter.addData(it.bean)
                }
            }
        })

        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout?) {
                // The page number advances before the request, so the response is appended rather
                // than replacing the list.
                pageIndex++
                getData()
            }

            override fun onRefresh(refreshLayout: RefreshLayout?) {
                pageIndex = 1
                getData()
            }

        })

        recyclerView.layoutManager = LinearLayoutManager(context)
        mAdapter = object : BaseRcQuickAdapter<StudentListBean.Item>(R.layout.recycle_item_authenticate) {
            override fun convert(helper: BaseRcViewHolder, item: StudentListBean.Item) {
                helper.setImageURI(R.id.head_img, item.photo)
                helper.setText(R.id.name_text, item.name)
                helper.setText(R.id.phone_text, R.string.authenticate_item_phone, item.parentPhone)
                helper.setText(R.id.identity_text, R.string.authenticate_item_relation, item.relation)
                // The divider is hidden only on the last row: with 3 rows, position 2 has none.
                // Appending a page therefore has to rebind the old last row.
                helper.setVisible(R.id.divider, helper.adapterPosition != itemCount - 1)

                // Exchange-class rows replace the relation text with the old and new class names
                // and blank the phone. Stop-service rows show the pause date and also hide both
                // delete controls.
                if (type == TYPE_EXCHANGE_CLASS) {
                    helper.setText(R.id.identity_text, "从" + item.oldClassName + "换到" + item.newClassName)
                    helper.setText(R.id.phone_text, "")

                } else if (type == TYPE_STOP_SERVICE) {
                    helper.setText(R.id.identity_text, item.servicePausedDate)
                    helper.setText(R.id.phone_text, "")
                    helper.getView<ImageView>(R.id.delete_img).visibility = View.GONE
                    helper.getView<View>(R.id.delete_img_word).visibility = View.GONE
                }

                // Audited rows open the edit screen with true. Unaudited rows open
                // StudentDetailActivity. Exchange-class and stop-service rows open the edit screen
                // with false.
                helper.itemView.setOnClickListener {
                    when (type) {
                        TYPE_AUDITED -> {
                            StudentDetailForEditActivity.start(this@AuthenticateFragment, true, item)
                        }
                        TYPE_UNAUDITED -> {
                            StudentDetailActivity.start(this@AuthenticateFragment, false, item)
                        }
                        TYPE_EXCHANGE_CLASS -> {
                            StudentDetailForEditActivity.start(this@AuthenticateFragment, false, item)
                        }
                        TYPE_STOP_SERVICE -> {
                            StudentDetailForEditActivity.start(this@AuthenticateFragment, false, item)
                        }
                    }
                }

                helper.getView<View>(R.id.delete_img).setOnClickListener {
                    // A non-zero classExchangeFlag blocks the delete with a toast and never opens
                    // the dialog.
                    if (item.classExchangeFlag == 0) {
                        // The position is read when the dialog is confirmed and handed back
                        // through deleteStudentSuccess, which removes that student's row.
                        CommonDialog.show(context, "是否删除该学生？") {
                            if (it) {
                                // The item is looked up by equality, not by the position it was
                                // bound at, because rows may have been added or removed while the
                                // dialog was open. If it is gone, no request is sent.
                                val position = mAdapter.data.indexOf(item)
                                if (position != -1) {
                                    pendingDeletes.add(position to item)
                                    presenter.deleteStudent(position, item.id)
                                }
                            }
                        }
                    } else {
                        showToast("换班中，不能操作")
                    }
                }
            }
        }
        mAdapter.emptyView = CommonEmptyView(context, null, 0, R.mipmap.common_empty, R.string.authenticate_empty)
        recyclerView.adapter = mAdapter
        getData()
    }

    /**
     * This reloads from page 1, and it is safe to call from outside before the first visibility.
     * Until onFragmentFirstVisible sets the adapter, the null check skips it, so the lateinit
     * mAdapter is never reached unset.
     */
    fun getList() {
        if (recyclerView.adapter != null) {
            pageIndex = 1
            getData()
        }
    }

    private fun getData() {
        when (type) {
            // The audited, unaudited and stop-service tabs share one call with the status strings
            // "1", "2" and "3". The exchange-class tab uses its own request.
            TYPE_AUDITED -> presenter.getStudentList(pageIndex, pageSize, "1")
            TYPE_UNAUDITED -> presenter.getStudentList(pageIndex, pageSize, "2")
            TYPE_EXCHANGE_CLASS -> presenter.getStudentListForExchangeClass(pageIndex, pageSize)
            TYPE_STOP_SERVICE -> presenter.getStudentList(pageIndex, pageSize, "3")
        }
    }

    override fun getStudentListSuccess(data: StudentListBean?) {
        // Page 1 replaces all rows, a null list included, and ends the refresh animation.
        if (pageIndex == 1) {
            mAdapter.setNewData(data?.list)
            refreshLayout.finishRefresh()
        } else {
            // With 20 rows shown, lastPosition is 19. After the append, row 19 is rebound so that
            // its divider appears.
            val lastPosition = mAdapter.itemCount - 1
            mAdapter.addData(data?.list ?: emptyList())
            if (lastPosition >= 0) mAdapter.notifyItemChanged(lastPosition)
            refreshLayout.finishLoadMore()
        }
        // For example, 20 rows enable load-more, while 7 rows or a null list disable it.
        refreshLayout.setEnableLoadMore(data?.list?.size == pageSize)
    }

    override fun deleteStudentSuccess(position : Int) {
        showToast("删除成功")
        // A position with no pending entry only shows the toast.
        val pending = pendingDeletes.firstOrNull { it.first == position } ?: return
        pendingDeletes.remove(pending)
        // The row is found again by id because earlier removals can shift rows. A delete sent for
        // position 3 may sit at index 2 by the time it is confirmed.
        val index = mAdapter.data.indexOfFirst { it.id == pending.second.id }
        if (index != -1) mAdapter.remove(index)
    }
    override fun onDestroy() {
        // This stops bus events from reaching the adapter after the fragment is destroyed.
        disposable.clear()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only OK results carrying a "data" student are posted. A missing "update" extra counts as
        // false, so the bus handler removes or appends the row.
        if (resultCode == Activity.RESULT_OK && data != null && data.getSerializableExtra("data") != null) {
            Common.rxBus.post(StudentListEvent((data.getSerializableExtra("data") as StudentListBean.Item)
                    , data.getBooleanExtra("update", false)))
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
