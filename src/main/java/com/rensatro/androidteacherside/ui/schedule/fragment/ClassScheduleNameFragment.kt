/*
 * Lets the user type or pick a course name for the schedule item being edited. Each text change
 * asks the presenter for matching names, which come back through searchCourseNameSuccess and
 * replace the list in the recycler. Tapping a suggestion or pressing the keyboard's done action
 * runs save, which writes the name into courseItem, passes the item to setClassSchedule and then
 * closes the screen by clicking the confirm button. The presenter is attached in initPresenter,
 * and mAdapter must be built in onFragmentFirstVisible before any search result arrives.
 */
package com.rensatro.androidteacherside.ui.schedule.fragment

import android.content.Context
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.model.CourseDayBean
import com.rensatro.androidteacherside.model.CourseDetailBean
import com.rensatro.androidteacherside.model.CourseLibraryBean
import com.rensatro.androidteacherside.model.CourseLibraryCategoryBean
import com.rensatro.androidteacherside.ui.schedule.presenter.ClassSchedulePresenter
import com.rensatro.androidteacherside.ui.schedule.view.ClassScheduleView
import com.rensatro.wd.library.adapter.BaseRcQuickAdapter
import com.rensatro.wd.library.adapter.BaseRcViewHolder
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.util.hideSoftKeyboard
import com.rensatro.wd.library.util.setOnTextChangedListener

import io.reactivex.disposables.CompositeDisposable

class ClassScheduleNameFragment : BaseClassScheduleAddFragment(), ClassScheduleView {

    override val contentLayout: Int = R.layout.activity_class_schedule_name
    private val ed_name: EditText by bindView(R.id.et_course_name_popup)
    private val confirm: TextView by bindView(R.id.b_confirm_name_popup)
    private val recycler: RecyclerView by bindView(R.id.rv_name_list_popup)
    private lateinit var mAdapter: BaseRcQuickAdapter<String>
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()
    private val presenter: ClassSchedulePresenter by lazy { ClassSchedulePresenter() }

    companion object {
        fun getInstance(): ClassScheduleNameFragment {
            return ClassScheduleNameFragment()
        }

        const val key = "names"
    }

    override fun onFragmentFirstVisible() {
        recycler.layoutManager = LinearLayoutManager(context)
        // Each row puts its name in the text box and saves at once, so one tap both selects the
        // name and closes the screen.
        mAdapter = object : BaseRcQuickAdapter<String>(R.layout.recycle_item_class_course_name) {
            override fun convert(helper: BaseRcViewHolder, item: String) {
                val view = helper.getView<TextView>(R.id.tv_name_popup_list_item)
                view.text = item
                view.setOnClickListener {
                    ed_name.setText(item)
                    save()
                }
            }
        }
        recycler.adapter = mAdapter
        recycler.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        recycler.itemAnimator = DefaultItemAnimator()

        // Every change to the text starts a new search with the whole current text.
        ed_name.setOnTextChangedListener { s, _, _, _ ->
            presenter.searchCourseName(s.toString())
        }

        // Only the done action is consumed by returning true; other editor actions keep their
        // default handling.
        ed_name.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                save()
                true
            } else {
                false
            }
        }

        confirm.setOnClickListener {
            ed_name.hideSoftKeyboard()
            activity?.onBackPressed()
        }

        // Prefills the existing name; a null courseItem or name leaves the field empty.
        ed_name.setText(courseItem?.courseName)

    }

    /**
     * Does nothing when courseItem is null, so the screen stays open; otherwise it reuses the
     * confirm click to hide the keyboard and go back after the item is stored.
     */
    fun save() {
        courseItem?.apply {
            courseName = ed_name.text.toString()
            setClassSchedule(this)
            confirm.performClick()
        }
    }

    override fun searchCourseNameSuccess(data: List<String>?) {
        // Replaces the whole list; since mAdapter is lateinit, onFragmentFirstVisible must have
        // run first.
        mAdapter.setNewData(data)
    }

    override fun initPresenter() {
        presenter.apply {
            // Added as a lifecycle observer so the presenter can follow this fragment's lifecycle.
            lifecycle.addObserver(this)
            attachView(this@ClassScheduleNameFragment)
        }
    }

    /**
     * Throws if the fragment is not attached to an activity.
     */
    override fun getContext(): Context = activity!!

    override fun getDisposables(): CompositeDisposable {
        return compositeDisposable
    }


}
