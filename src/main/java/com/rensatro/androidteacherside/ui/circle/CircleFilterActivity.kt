/*
 * Lets the user pick a date option and one student as a circle filter, then returns both to the
 * calling fragment as an activity result. initData builds a date grid and a student list grouped
 * under letter headers. It wires a side bar that jumps to a letter, then asks the presenter for
 * data. getCircleFilterListSuccess fills the list behind an "all" row and restores the incoming
 * student by id.
 */
package com.rensatro.androidteacherside.ui.circle

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.GridView

import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.model.CircleFilterBean
import com.rensatro.androidteacherside.ui.circle.presenter.CircleFilterPresenter
import com.rensatro.androidteacherside.ui.circle.view.CircleFilterView
import com.rensatro.wd.library.adapter.BaseRcQuickAdapter
import com.rensatro.wd.library.adapter.BaseRcViewHolder
import com.rensatro.wd.library.adapter.BbAdapter
import com.rensatro.wd.library.ui.mvp.MvpActivity
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.widget.WaveSideBar

class CircleFilterActivity(override val contentLayout: Int = R.layout.activity_circle_filter) : MvpActivity<CircleFilterPresenter>(), CircleFilterView {
    /**
     * Adapter position of the highlighted row, shared by the binder, the click handler and the
     * confirm action. It is -1 when the incoming id is not found.
     */
    internal var itemSelected: Int = 0
    private lateinit var mAdapter: BaseRcQuickAdapter<CircleFilterBean.Student.Item>


    companion object {
        const val DATE_KEY = "date"
        const val STUDENT_KEY = "student"
        const val requestCode = 200
        // Sends a date grid position and a student id, read back in initData and
        // getCircleFilterListSuccess.
        fun start(fragment: Fragment, date: Int, student: Int) {
            val intent = Intent(fragment.context, CircleFilterActivity::class.java).apply {
                putExtra(DATE_KEY, date)
                putExtra(STUDENT_KEY, student)
            }
            fragment.startActivityForResult(intent, requestCode)
        }
    }

    private val dateGrid by bindView<GridView>(R.id.grid_date)
    private val recycle by bindView<RecyclerView>(R.id.recycle)
    private val mSideBar by bindView<WaveSideBar>(R.id.sideBar)

    private val dates: Array<String> by lazy { resources.getStringArray(R.array.circle_filter_date) }



    override fun initData(savedInstanceState: Bundle?) {
        setTitle(R.string.circle_filter_title)
        setRightTextListener(R.string.circle_filter_action) {
            val intent = Intent()
            intent.putExtra(DATE_KEY, dateGrid.checkedItemPosition)
            // The whole selected item is returned, while the date is returned as a grid position.
            intent.putExtra(STUDENT_KEY, mAdapter.getItem(itemSelected))
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        dateGrid.adapter = object : BbAdapter<String>(this, dates, *intArrayOf(R.layout.recycle_item_circle_filter_date)) {
            override fun convert(helper: ViewHolder, item: String) {
                helper.setText(R.id.id_tv_name, item)
            }
        }
        dateGrid.setItemChecked(intent.getIntExtra(DATE_KEY, 0), true)

        recycle.layoutManager = LinearLayoutManager(this)
        mAdapter = object : BaseRcQuickAdapter<CircleFilterBean.Student.Item>(R.layout.recycle_item_circle_filter) {
            override fun convert(helper: BaseRcViewHolder, item: CircleFilterBean.Student.Item) {
                // Position 0, the "all" row, gets no header. Any other row gets one when its
                // letters differ from the previous row's. For example, with A, A, B only the first
                // A and the B get headers.
                if (helper.adapterPosition!=0&&item.letters != this.getItem(helper.adapterPosition - 1)?.letters) {
                    helper.setGone(R.id.fl_header, true)
                    helper.setText(R.id.tv_header_name, item.letters)
                } else {
                    helper.setGone(R.id.fl_header, false)
                }
                helper.setText(R.id.tv_name, item.name)
                // Highlight is recomputed from itemSelected on every bind, so a change needs
                // notifyDataSetChanged to redraw both the old and the new row.
                helper.itemView.isSelected = helper.adapterPosition == itemSelected
                val adapter = this
                helper.getView<View>(R.id.tv_name).setOnClickListener {
                    if (helper.adapterPosition != itemSelected) {
                        itemSelected = helper.adapterPosition
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        }
        recycle.adapter = mAdapter
        //字母快速定位
        mSideBar.setOnTouchLetterChangeListener {
            // Only the first character of the touched letter is matched, and -1 leaves the list
            // where it is.
            val position = getPositionForSection(it[0])
            if (position != -1) {
                (recycle.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
            }
        }
        presenter.getCircleFilterList()
    }

    private fun getPositionForSection(section: Char): Int {
        val count = mAdapter.itemCount

        for (i in 0 until count) {
            val item = mAdapter.getItem(i)
            // Null or empty letters never match. The first hit is returned, so the scroll lands at
            // the top of that letter's group.
            if ((item?.letters ?: "").uppercase().firstOrNull() == section) {
                return i
            }
        }
        return -1
    }


    override fun getCircleFilterListSuccess(bean: CircleFilterBean?) {
        val data = mutableListOf<CircleFilterBean.Student.Item>()
        // Id 0 matches the default STUDENT_KEY, so with no incoming student the "all" row is
        // selected.
        data.add(CircleFilterBean.Student.Item(0, "全部"))
        bean?.studentList?.forEach {
            val listData = it.dtoList.map { item ->
                item.letters = it.name
                item
            }
            data.addAll(listData)
        }
        val studentId = intent.getIntExtra(STUDENT_KEY, 0)
        // Indexes in data equal adapter positions because the list is handed over in the same
        // order.
        itemSelected = data.indexOfFirst { it.id == studentId }
        mAdapter.setNewData(data)
    }
}
