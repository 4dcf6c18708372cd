/*
 * Shows a pull-to-refresh list of students with their article counts, where tapping a row opens
 * that student's detail screen. A pull, loadData's autoRefresh and every onResume all call
 * getList, which asks the presenter for the counts. The presenter answers through the CircleView
 * callback getCircleStudentCountListSuccess, which replaces the adapter data and stops the refresh
 * animation. mAdapter is built in onFragmentFirstVisible, so that must run before any callback
 * arrives.
 */
package com.rensatro.androidteacherside.ui.circle.fragment

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.model.CircleStudentCountBean
import com.rensatro.androidteacherside.ui.circle.CircleStudentDetailActivity
import com.rensatro.androidteacherside.ui.circle.presenter.CirclePresenter
import com.rensatro.androidteacherside.ui.circle.view.CircleView
import com.rensatro.wd.library.adapter.BaseRcQuickAdapter
import com.rensatro.wd.library.adapter.BaseRcViewHolder
import com.rensatro.wd.library.ui.mvp.MvpFragment
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.widget.CommonEmptyView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class CircleStudentCountFragment : MvpFragment<CirclePresenter>() , CircleView{
	override val contentLayout: Int = R.layout.fragment_circle_student_count
	private lateinit var mAdapter:BaseRcQuickAdapter<CircleStudentCountBean.Item>
	private val refresh by bindView<SmartRefreshLayout>(R.id.refreshLayout)
	private val recycle by bindView<RecyclerView>(R.id.recyclerView)
	private val layout_tips by bindView<View>(R.id.layout_tips)
	private val btn_tips by bindView<View>(R.id.btn_tips)

	override fun onFragmentFirstVisible() {
		// The pull gesture reuses getList, so a pull and a resume send the same request.
		refresh.setOnRefreshListener {
			getList()
		}
		recycle.layoutManager = LinearLayoutManager(context)
		mAdapter = object : BaseRcQuickAdapter<CircleStudentCountBean.Item>(R.layout.recycle_item_circle_student_count) {
			override fun convert(helper: BaseRcViewHolder, item: CircleStudentCountBean.Item) {
				helper.setCircleImageURI(R.id.head_photo, item.photo,R.mipmap.default_avatar, true)
				helper.setText(R.id.name_title,item.studentName)
				// The count is formatted into the circle_student_count_unit string resource rather
				// than shown as a bare number.
				helper.setText(R.id.stu_count,R.string.circle_student_count_unit,item.articleCount)
			}
		}
		recycle.adapter = mAdapter
		mAdapter.setEmptyView(CommonEmptyView(context, null, 0, R.mipmap.empty_circle, R.string.circle_empty))
		mAdapter.setOnItemClickListener {_, _, position ->
			val item = mAdapter.getItem(position)
			// A null item is skipped, so no detail screen opens for it. Started from the hosting
			// CircleFragment, whose onActivityResult reloads the feeds; parentFragment!! throws if detached.
			if (item!=null){
				CircleStudentDetailActivity.start(parentFragment!!,item)
			}
		}
	}

	override fun onResume() {
		super.onResume()
		// This reloads on every return to the screen, such as when the detail activity closes, not
		// just on the first load.
		getList()
	}

	override fun loadData() {
		refresh.autoRefresh()
	}

	fun getList(){
		// The loaded flag is cleared before each request.
		isDataLoaded = false
		presenter.getCircleStudentCountList(false)
	}

	override fun getCircleStudentCountListSuccess(data: CircleStudentCountBean?) {
		// A null response yields null through data?.list, so the old rows are replaced rather than
		// kept.
		mAdapter.setNewData(data?.list)
		// This stops the spinner started by a pull or by autoRefresh.
		refresh.finishRefresh()
	}
}
