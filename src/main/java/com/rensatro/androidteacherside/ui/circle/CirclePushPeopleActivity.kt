/*
 * Shows a list of people loaded by the presenter, either read-only or as a checkbox selection
 * whose checked beans are returned to the caller. The companion's start methods choose the mode
 * through intent extras. initData builds the adapter and, in selection mode, wires the save button
 * and the select-all toggle. getList then asks the presenter for one of three lists, and each
 * success callback hands its list to setData, which pre-checks requested ids and refreshes the
 * adapter. setSubBarAction keeps the toggle's state and label in step with the checkboxes.
 */
package com.rensatro.androidteacherside.ui.circle

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.model.CirclePushBean
import com.rensatro.androidteacherside.ui.circle.presenter.CirclePushPeoplePresenter
import com.rensatro.androidteacherside.ui.circle.view.CirclePushPeopleView
import com.rensatro.wd.library.adapter.BaseRcQuickAdapter
import com.rensatro.wd.library.adapter.BaseRcViewHolder
import com.rensatro.wd.library.ui.mvp.MvpActivity
import com.rensatro.wd.library.util.bindView

class CirclePushPeopleActivity(override val contentLayout: Int = R.layout.activity_circle_push_people) : MvpActivity<CirclePushPeoplePresenter>(), CirclePushPeopleView {

    companion object {
        const val RANGE_KEY = "data"
        const val requestCode = 100
        /**
         * Read-only mode for one id: startActivity is used because no result comes back, and
         * getList later loads getCirclePushList(id).
         */
        fun start(fragment: Fragment, id: Int) {
            val intent = Intent(fragment.context, CirclePushPeopleActivity::class.java)
            intent.putExtra("id", id)
            intent.putExtra("showOnly", true)
            fragment.startActivity(intent)
        }

        /**
         * Selection mode: the checked beans come back under RANGE_KEY with requestCode 100. No
         * "id" extra is put, so getList sees -1 and loads the range list unless video is true.
         */
        fun start(activity: Activity, ids: String, video: Boolean = false) {
            val intent = Intent(activity, CirclePushPeopleActivity::class.java)
            intent.putExtra("ids", ids)
            intent.putExtra("showOnly", false)
            intent.putExtra("video", video)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    private val empty: View by bindView(R.id.cev_empty)
    private val recycler: RecyclerView by bindView(R.id.recycle)
    lateinit var mAdapter: BaseRcQuickAdapter<CirclePushBean>
    private val operationLayout: View by bindView(R.id.layout_operation)
    private val save: View by bindView(R.id.tv_save)



    internal val showOnly by lazy { intent.getBooleanExtra("showOnly", false) }

    // Comma-separated ids of the already selected people, trimmed and without blanks
    private val ids: List<String>? by lazy {
        // For example " 3, ,7" gives ["3", "7"]. Without the extra the value is null, and setData
        // then skips preselection.
        intent.getStringExtra("ids")?.split(",")?.filter { it.trim().isNotBlank() }?.map { it.trim() }
    }


    override fun initData(savedInstanceState: Bundle?) {
        setTitle("选择推送人")
        recycler.layoutManager = LinearLayoutManager(this)
        mAdapter = object : BaseRcQuickAdapter<CirclePushBean>(R.layout.recycle_item_circle_push_people) {
            override fun convert(helper: BaseRcViewHolder, item: CirclePushBean) {
                helper.setCircleImageURI(R.id.civ_avatar, item.photoStr, R.mipmap.default_avatar, true)
                helper.setText(R.id.tv_relation, item.nameStr)
                if (!showOnly) {
                    val view = helper.getView<CheckBox>(R.id.cb_select).apply {
                        visibility = View.VISIBLE
                        // The old listener is cleared before isChecked is set, so binding a
                        // recycled row does not fire the previous item's listener and overwrite
                        // that item's state.
                        setOnCheckedChangeListener(null)
                        isChecked = item.isChecked
                    }
                    helper.itemView.setOnClickListener {
                        view.isChecked = !view.isChecked
                    }
                    view.setOnCheckedChangeListener { _, isChecked ->
                        item.isChecked = isChecked
                        if (item.isChecked) {
                            // Checking a box switches the toggle to "unselect all" only when no
                            // unchecked item is left. For example, checking the last of three
                            // items turns it on, while unchecking any item turns it off.
                            mAdapter.data.firstOrNull { !it.isChecked }.let {
                                setSubBarAction(it == null)
                            }
                        } else {
                            setSubBarAction(false)
                        }
                    }
                    (view.parent as View).setOnClickListener { view.performClick() }
                }
            }
        }
        recycler.adapter = mAdapter
        if (!showOnly) {
            //操作页面
            save.setOnClickListener {
                // Only checked beans are returned, wrapped in an ArrayList so the list can be put
                // as an intent extra.
                val selectData = mAdapter.data.filter { it.isChecked }
                val intent = Intent()
                intent.putExtra(RANGE_KEY, ArrayList(selectData))
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
            setSubBarAction(false)
            // Flips the toggle's own selected flag and applies it to every item.
            // notifyDataSetChanged then rebinds the rows so the checkboxes match the data.
            rightText!!.setOnClickListener {
                rightText!!.isSelected = !rightText!!.isSelected
                if (rightText!!.isSelected) {
                    mAdapter.data.forEach { it.isChecked = true }
                    setSubBarAction(true)
                } else {
                    mAdapter.data.forEach { it.isChecked = false }
                    setSubBarAction(false)
                }
                mAdapter.notifyDataSetChanged()
            }
            operationLayout.visibility = View.VISIBLE
        }
        // Only the read-only start passes "id". Selection mode therefore reaches getList with the
        // default -1.
        getList(intent.getIntExtra("id", -1))
    }

    internal fun setSubBarAction(isSelectAll: Boolean) {
        if (isSelectAll) {
            rightText!!.isSelected = true
            rightText!!.setText(R.string.circle_push_people_sub_unselect_all)
        } else {
            rightText!!.isSelected = false
            rightText!!.setText(R.string.circle_push_people_sub_select_all)
        }
    }

    private fun getList(id: Int) {
        // The video flag takes priority over the id, so a video request always loads the
        // collection list.
        if (intent.getBooleanExtra("video", false)) {
            presenter.getCollectionPushList()
            return
        }
        if (id == -1) {
            presenter.getCirclePushRangeList()
        } else {
            presenter.getCirclePushList(id)
        }
    }

    private fun setData(data: List<CirclePushBean>?) {
        if (data.isNullOrEmpty()) {
            // Null and empty lists both clear the adapter. The empty view is not touched here; it
            // is only hidden once data arrives.
            mAdapter.setNewData(null)
        } else {
            empty.visibility = View.GONE
            ids?.let {
                // For example, with ids ["3", "7"] and loaded people 3, 5 and 7, people 3 and 7
                // start checked and the toggle stays on "select all".
                data.forEach { bean -> if (bean.id in it) bean.isChecked = true }
                // "Unselect all" is shown only when every loaded person is checked.
                setSubBarAction(data.all { bean -> bean.isChecked })
            }
            mAdapter.setNewData(data)
        }
    }

    /**
     * All three presenter callbacks unwrap their response's list the same way, so a null response
     * also clears the list.
     */
    override fun getCirclePushRangeListSuccess(data: CirclePushBean.CirclePushRangeBean?) {
        setData(data?.list)
    }

    override fun getCirclePushListSuccess(data: CirclePushBean.CirclePushPeopleBean?) {
        setData(data?.list)
    }

    override fun getCollectionPushListSuccess(data: CirclePushBean.CollectionPushRangeBean?) {
        setData(data?.list)
    }
}
