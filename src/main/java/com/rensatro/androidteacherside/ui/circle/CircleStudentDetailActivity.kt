/*
 * Shows one student's circle posts so a teacher can check some of them and then publish or delete
 * them. It also tells the launching fragment whether anything was audited. The activity is
 * launched through start() with a student item, and initData wires up the list, the date headers,
 * the select-all toggle and the two action buttons before triggering a refresh. Checked ids are
 * joined into one string and sent to the presenter; the first delete fetches the delete reasons
 * and caches them in deleteReason. The success callbacks remove the audited rows locally and set
 * the flags that finish() turns into a result.
 */
package com.rensatro.androidteacherside.ui.circle

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.model.CircleBean
import com.rensatro.androidteacherside.model.CircleStudentCountBean
import com.rensatro.androidteacherside.model.CircleStudioDetailBean
import com.rensatro.androidteacherside.model.DeleteCircleReason
import com.rensatro.androidteacherside.ui.circle.adapter.CircleStudentDetailAdapter
import com.rensatro.androidteacherside.ui.circle.presenter.CircleStudentCountPresenter
import com.rensatro.androidteacherside.ui.circle.view.CircleStudentCountView
import com.rensatro.wd.library.adapter.decoration.NormalDecoration
import com.rensatro.wd.library.ui.mvp.MvpActivity
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.util.showToast
import com.rensatro.wd.library.widget.CommonEmptyView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import unnamed.ReasonForDeleteImgDialog

/**
 * Implements CircleStudentCountView so the presenter's callbacks land here, and a single onClick
 * handles both the clear and the publish buttons.
 */
class CircleStudentDetailActivity(override val contentLayout: Int = R.layout.activity_circle_student_detail) : MvpActivity<CircleStudentCountPresenter>(), CircleStudentCountView, View.OnClickListener {

    private val refresh by bindView<SmartRefreshLayout>(R.id.refreshLayout)
    private val recycle by bindView<RecyclerView>(R.id.recyclerView)
    private val operationLayout by bindView<View>(R.id.layout_operation)
    private val clear by bindView<View>(R.id.tv_clear)
    private val publish by bindView<View>(R.id.tv_publish)
    private lateinit var mCircleStudioDetailBean: CircleStudioDetailBean

    /**
     * Set by every successful audit; finish() returns a result only when this is true.
     */
    private var isAudit: Boolean = false
    //是否是发布，true是发布，false是删除
    private var isPublish: Boolean = false
    /**
     * Cached after the first reason fetch, so later delete clicks open the dialog without another
     * request.
     */
    private var deleteReason: DeleteCircleReason? = null

    private val mAdapter: CircleStudentDetailAdapter by lazy { CircleStudentDetailAdapter(this) }

    /**
     * 从上个页面传递来的bean
     */
    private val bean: CircleStudentCountBean.Item by lazy { intent.getSerializableExtra("bean") as CircleStudentCountBean.Item }

    companion object {
        /**
         * The fragment passed to start() receives its result under this code, with the
         * PUBLISH_NAME boolean extra.
         */
        const val requestCode: Int = 100
        const val PUBLISH_NAME: String = "publish"
        fun start(fragment: Fragment, bean: CircleStudentCountBean.Item) {
            val intent = Intent(fragment.context, CircleStudentDetailActivity::class.java)
            intent.putExtra("bean", bean)
            fragment.startActivityForResult(intent, requestCode)
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        setTitle(bean.studentName)

        refresh.setOnRefreshListener { getList() }

        recycle.layoutManager = LinearLayoutManager(this)
        mAdapter.bindToRecyclerView(recycle)
        mAdapter.setOnItemChildClickListener { _, _, p ->
            mAdapter.getItem(p)?.let {
                CircleEditActivity.start(this, p, it.id, bean.studentName, it.userPhoto)
            }
        }

        mAdapter.emptyView = CommonEmptyView(this, null, 0, R.mipmap.empty_circle, R.string.circle_empty)
        // Each row's header text is its headerDate, and the header view shows that same text in
        // tv_date.
        val decor = object : NormalDecoration() {
            override fun getHeaderName(pos: Int): String? = mAdapter.getItem(pos)?.headerDate
        }
        decor.setOnDecorationHeadDraw(object : NormalDecoration.OnDecorationHeadDraw {
            override fun getHeaderView(i: Int): View {
                val view = LayoutInflater.from(this@CircleStudentDetailActivity).inflate(R.layout.view_circle_header, recycle, false)
                val view1 = view.findViewById<TextView>(R.id.tv_date)
                view1.text = decor.getHeaderName(i)
                return view
            }
        })
        recycle.addItemDecoration(decor)

        setRightSelect(false)

        // Toggling the right text checks or unchecks every loaded item. setRightSelect then shows
        // or hides the action bar, and notifyDataSetChanged redraws the checkboxes.
        rightText!!.setOnClickListener {
            rightText!!.isSelected = !rightText!!.isSelected

            if (rightText!!.isSelected) {
                mAdapter.data.forEach { it.isChecked = true }
                setRightSelect(true)
            } else {
                mAdapter.data.forEach { it.isChecked = false }
                setRightSelect(false)
            }
            mAdapter.notifyDataSetChanged()
        }

        clear.setOnClickListener(this)
        publish.setOnClickListener(this)

        // Starting a refresh runs the refresh listener, which calls getList.
        refresh.autoRefresh()
    }

    /**
     * 设置选择状态
     */
    fun setRightSelect(selectAll: Boolean) {
        if (selectAll) {
            rightText!!.isSelected = true
            rightText!!.setText(R.string.circle_student_detail_unselect_all)
        } else {
            rightText!!.isSelected = false
            rightText!!.setText(R.string.circle_student_detail_select_all)
        }

        // The action bar is visible only while at least one item is checked; an empty list leaves
        // it GONE even after select-all.
        val o: CircleBean.Item? = mAdapter.data.firstOrNull { it.isChecked }
        if (o == null) {
            operationLayout.visibility = View.GONE
        } else {
            operationLayout.visibility = View.VISIBLE
        }
    }

    private fun getList() {
        presenter.getCircleStudentDetailList(bean.studentId, false)
    }

    override fun onResume() {
        super.onResume()
        getList()
    }

    private var reasonIDs: String = ""
    override fun onClick(v: View) {
        // Only checked items are sent. If none are checked, a toast is shown and no request is
        // made.
        val list = mAdapter.data.filter { it.isChecked }
        if (list.isEmpty()) {
            showToast(R.string.circle_student_detail_error_toast)
            return
        }
        // The default separator gives ids 3 and 7 the string "3, 7". auditStuCircleSuccess splits
        // on the same ", " to remove those rows.
        val s = list.joinToString(transform = { it.id.toString() })
        // Clear sends status 0 with delete reasons; publish sends status 1 with none.
        if (v == clear) {
            val reason = deleteReason
            if (reason != null) {
                ReasonForDeleteImgDialog.show(this, reasonIDs, reason.reasonList) { reasonIds, reasonCreat ->
                    presenter.auditStuCircle(s, 0, reasonIds, reasonCreat)
                }
            } else {
                // The id string is passed along so getDeleteCircleReasonSucc can audit the same
                // items once the reasons arrive.
                presenter.getDeleteCircleReason(s)
            }
        } else {
            presenter.auditStuCircle(s, 1, null, null)
        }

    }

    /**
     * Caches the reasons, then shows the dialog. The chosen reason ids and the entered text go to
     * auditStuCircle with status 0 for the ids captured at click time.
     */
    override fun getDeleteCircleReasonSucc(ids: String, data: DeleteCircleReason) {
        deleteReason = data

        ReasonForDeleteImgDialog.show(this, reasonIDs, data.reasonList) { reasonIds, reasonCreat ->
            presenter.auditStuCircle(ids, 0, reasonIds, reasonCreat)
        }
    }

    override fun getCircleStudentDetailListSuccess(data: CircleStudioDetailBean?) {
        if (data != null)
            mCircleStudioDetailBean = data

        // The refresh indicator is stopped whether or not data arrived.
        mAdapter.setNewData(data?.list)
        refresh.finishRefresh()
    }

    override fun auditStuCircleSuccess(ids: String, status: Int) {
        if (status == 0)
            showToast(R.string.circle_student_detail_clear_toast)
        else {
            // Only a publish sets this, and it stays true, so the result reports true if any
            // publish succeeded during the visit.
            isPublish = true
            showToast(R.string.circle_student_detail_publish_toast)
        }
        val split = ids.split(", ")
        // With ids "3, 7", the rows with ids 3 and 7 are dropped and the rest are kept without
        // reloading.
        val list = mAdapter.data.filterNot { split.contains(it.id.toString()) }
        mAdapter.setNewData(list)
        isAudit = true
    }

    override fun finish() {
        // With no successful audit, no result is set here, so the caller gets the default canceled
        // result.
        if (isAudit) {
            val intent = Intent()
            intent.putExtra(PUBLISH_NAME, isPublish)
            setResult(Activity.RESULT_OK, intent)
        }
        super.finish()
    }
}
