/*
 * Lets the user edit a course name. Every change to the field is sent to the presenter as a
 * search, and the matches come back through searchCourseNameSuccess into a list whose rows copy
 * their name into the field. Saving from the toolbar action, the confirm button or the keyboard's
 * Done ignores a blank field, passes the text to the callback stored by start, and closes the
 * screen. start must run before the activity is created, because each instance captures the
 * current callback when it is constructed.
 */
package com.rensatro.androidteacherside.ui.schedule

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.ui.schedule.presenter.ClassSchedulePresenter
import com.rensatro.androidteacherside.ui.schedule.view.ClassScheduleView
import com.rensatro.wd.library.adapter.BaseRcQuickAdapter
import com.rensatro.wd.library.adapter.BaseRcViewHolder
import com.rensatro.wd.library.ui.mvp.MvpActivity
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.util.isBlank
import com.rensatro.wd.library.util.setOnTextChangedListener

/**
 * @des 课程表课程名称编辑
 */
class ClassScheduleNameActivity(override val contentLayout: Int = R.layout.activity_class_schedule_name)
    : MvpActivity<ClassSchedulePresenter>(), ClassScheduleView {

    private val name: EditText by bindView(R.id.et_course_name_popup)
    private val confirm: TextView by bindView(R.id.b_confirm_name_popup)
    private val recycler: RecyclerView by bindView(R.id.rv_name_list_popup)
    private lateinit var mAdapter: BaseRcQuickAdapter<String>
    /**
     * Captured at construction, so it holds the callback that start had just stored; onDestroy
     * compares against it.
     */
    private val ownListener = listener

    override fun onDestroy() {
        super.onDestroy()
        // isFinishing skips clearing when the destroy is only a configuration change, and the
        // identity check keeps an older screen from wiping a newer start call's callback.
        if (isFinishing && listener === ownListener) listener = null
    }

    override fun searchCourseNameSuccess(data: List<String>?) {
        // Replaces the list with the latest matches for the current text.
        mAdapter.setNewData(data)
    }

    override fun initData(savedInstanceState: Bundle?) {
        setTitle(R.string.class_schedule_edit_title)
        setRightTextListener(R.string.class_schedule_edit_action) { save() }

        recycler.layoutManager = LinearLayoutManager(this)
        mAdapter = object : BaseRcQuickAdapter<String>(R.layout.recycle_item_class_course_name) {
            override fun convert(helper: BaseRcViewHolder, item: String) {
                val view = helper.getView(R.id.tv_name_popup_list_item) as TextView
                view.text = item
                view.setOnClickListener {
                    name.setText(item)
                    // Puts the cursor after the chosen name; the setText above also fires the text
                    // listener, so a search runs for that name.
                    name.setSelection(item.length)
                }
            }
        }
        recycler.adapter = mAdapter
        recycler.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        recycler.itemAnimator = DefaultItemAnimator()

        // Searches on every edit with the full current text, not just the changed part.
        name.setOnTextChangedListener { s, _, _, _ -> presenter.searchCourseName(s.toString()) }
        name.setOnEditorActionListener { _, actionId, _ ->
            return@setOnEditorActionListener if (actionId == EditorInfo.IME_ACTION_DONE) {
                save()
                true
            } else {
                false
            }
        }
        // This button saves the edit and passes it to the listener.
        confirm.setOnClickListener { save() }
        // Set after the text listener is installed, so the preset name triggers a search at once.
        name.setText(intent.getStringExtra("name"))
    }

    private fun save() {
        // A blank field neither calls the callback nor closes the screen.
        if (name.isBlank()) return
        listener?.onSelect(name.text.toString())
        finish()
    }

    companion object {

        fun start(activity: Activity, name: String, body: (String) -> Unit) {
            listener = object : OnSelectListener {
                override fun onSelect(name: String) {
                    body.invoke(name)
                }
            }
            // Request code 200 is passed, but the chosen name is delivered through the stored
            // callback.
            activity.startActivityForResult(Intent(activity, ClassScheduleNameActivity::class.java).apply {
                putExtra("name", name)
            }, 200)
        }

        interface OnSelectListener {
            fun onSelect(name: String)
        }

        /**
         * Held statically, so each start call replaces the callback from any earlier one; it is
         * cleared when the screen it was set for finishes.
         */
        private var listener: OnSelectListener? = null
        const val key = "names"
    }
}
