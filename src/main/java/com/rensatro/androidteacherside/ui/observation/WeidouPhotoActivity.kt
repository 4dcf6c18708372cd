/*
 * Shows a paged grid of photos for one student id, fetched through the presenter, and returns the
 * URLs the user checks to the caller as an activity result. A caller uses start(), which passes
 * the student id and any URLs chosen earlier, under request code 233. initData wires
 * pull-to-refresh and load-more, builds the adapter over beanV2 and requests page 1. The
 * presenter's success callback replaces or extends beanV2, which holds each photo's checked flag
 * and is shared with the adapter. The confirm action collects the checked URLs under KEY and
 * finishes.
 */
package com.rensatro.androidteacherside.ui.observation

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.GridView
import android.widget.ImageView

import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.model.ObserveWeidouphotoBean
import com.rensatro.androidteacherside.model.ObserveWeidouphotoBeanV2
import com.rensatro.androidteacherside.ui.observation.presenter.ObservationPresenter
import com.rensatro.androidteacherside.ui.observation.view.ObservationView
import com.rensatro.wd.library.adapter.BbAdapter
import com.rensatro.wd.library.ui.mvp.MvpActivity
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.util.load
import com.rensatro.wd.library.util.showToast
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

class WeidouPhotoActivity(override val contentLayout: Int = R.layout.activity_weidou_photo) : MvpActivity<ObservationPresenter>(), ObservationView {

    /**
     * Not kept as a running total; each tap recomputes it from beanV2.
     */
    private var choosedNum: Int = 0
    private lateinit var photoAdapter: BbAdapter<ObserveWeidouphotoBeanV2.Item>
    private val photosGridView: GridView by bindView(R.id.act_weidou_photo_title_gridview)
    /**
     * -1 when the caller passed no student id.
     */
    private val mStudentId: Int by lazy { intent.getIntExtra(STUDENT_ID, -1) }
    /**
     * Null when started without earlier choices; after each page load, matching URLs are checked.
     */
    private val mChoosedPhotos: ArrayList<String>? by lazy { intent.getStringArrayListExtra(CHOOSED_PHOTO) }
    private val refresh: SmartRefreshLayout by bindView(R.id.refresh)
    /**
     * 1 makes the success callback replace the list; any higher value appends to it.
     */
    private var pageNo: Int = 1
    private var choosePhoto: ArrayList<String> = ArrayList()
    private var maxChoosedNum: Int = 50

    /**
     * The same list is handed to the adapter, so setting isChecked here changes what the grid
     * draws.
     */
    var beanV2 = ArrayList<ObserveWeidouphotoBeanV2.Item>()

    companion object {
        // Both start overloads put the same extras; the result arrives with request_code and, on
        // confirm, RESULT_OK with the URL list under KEY.
        fun start(fragment: Fragment, studentId: Int, choosePhoto: ArrayList<String>? = null) {
            val intent = Intent(fragment.context, WeidouPhotoActivity::class.java)
            intent.putExtra(STUDENT_ID, studentId)
            intent.putExtra(WeidouPhotoActivity.CHOOSED_PHOTO, choosePhoto)
            fragment.startActivityForResult(intent, request_code)
        }

        fun start(activity: Activity, studentId: Int, choosePhoto: ArrayList<String>? = null) {
            val intent = Intent(activity, WeidouPhotoActivity::class.java)
            intent.putExtra(STUDENT_ID, studentId)
            intent.putExtra(WeidouPhotoActivity.CHOOSED_PHOTO, choosePhoto)
            activity.startActivityForResult(intent, request_code)
        }

        const val KEY = "data"
        const val STUDENT_ID = "student_id"
        const val CHOOSED_PHOTO = "choosed_photo"
        const val request_code = 233
        // Also decides whether load-more stays enabled after a page arrives.
        private const val pageSize = 30
    }

    override fun initData(savedInstanceState: Bundle?) {
        setTitle("微豆拍摄的照片")

        // Adds the URLs of checked items across all loaded pages, in list order; earlier choices
        // whose URLs match no loaded item are not returned.
        setRightTextListener("确定") {
            beanV2.forEach {
                if (it.isChecked)
                    choosePhoto.add(it.url)
            }

            var intent = Intent()
            intent.putExtra(KEY, choosePhoto)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {

            override fun onRefresh(refreshLayout: RefreshLayout?) {
                // Resetting to 1 before the request makes the success callback clear the old
                // items.
                pageNo = 1
                getList()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout?) {
                // The page number is advanced before the request is sent.
                pageNo++
                getList()
            }
        })

        photoAdapter = object : BbAdapter<ObserveWeidouphotoBeanV2.Item>(this, R.layout.grid_item_observe_weidou_photo) {

            override fun convert(helper: ViewHolder, item: ObserveWeidouphotoBeanV2.Item) {
                helper.setImageByUrl(R.id.act_weidou_photo, item.url)

                var checkBox: CheckBox = helper.getView(R.id.act_weidou_photo_check_button)
                var parentLayout: View = helper.getView(R.id.act_weidou_photo_parent_layout)

                // The grid reuses item views, so visibility and checked state are set again from
                // the item on every bind.
                checkBox.visibility = View.VISIBLE

                checkBox.isChecked = item.isChecked

                parentLayout.setOnClickListener {
                    // The count is taken before toggling: with 50 items checked, tapping an
                    // unchecked one only shows the limit toast, while tapping a checked one still
                    // unchecks it.
                    choosedNum = beanV2.count { it.isChecked }
                    if (!item.isChecked && choosedNum >= maxChoosedNum) {
                        showToast("最多选择" + maxChoosedNum + "张照片")
                    } else {
                        // The click toggles the box, and its new state is copied into the item so
                        // it survives view reuse.
                        checkBox.performClick()
                        item.isChecked = checkBox.isChecked
                    }
                }
            }


            override fun setImageByUrl(imageView: ImageView, url: String) {
                imageView.load(url)
            }

            fun setRightSelect(selectAll: Boolean) {
                if (selectAll) {
                    rightText!!.setSelected(true)
                    rightText!!.setText(R.string.circle_student_detail_unselect_all)
                } else {
                    rightText!!.setSelected(false)
                    rightText!!.setText(R.string.circle_student_detail_select_all)
                }
            }
        }

        photosGridView.setOnItemClickListener { parent, view, position, id ->
            when (view.id) {
                R.id.content_layout -> {
                    var bean = photoAdapter?.getItem(position) as ObserveWeidouphotoBeanV2.Item
                }
            }
        }

        photosGridView.adapter = photoAdapter

        getList()
    }

    private fun getList() {
        presenter.getObserveWeidouPhoto(mStudentId, pageSize, pageNo)
    }


    /**
     * Called by the presenter after getList; pageNo still holds the page that was requested.
     */
    override fun getObserveWeidouphotoSucc(data: ObserveWeidouphotoBean) {
        if (pageNo == 1) {
            beanV2.clear()
            data.list.forEach {
                // Every new item starts unchecked; earlier choices are applied at the end.
                val item = ObserveWeidouphotoBeanV2.Item(it, false)
                beanV2.add(item)
            }

            photoAdapter.data = beanV2
            refresh.finishRefresh()
        } else {

            data.list.forEach {
                val item = ObserveWeidouphotoBeanV2.Item(it, false)
                beanV2.add(item)
            }

            photoAdapter.data = beanV2
            refresh.finishLoadMore()
        }

        // With a page size of 30, a page of 30 items keeps load-more on, while a page of 12 items
        // turns it off.
        refresh.isEnableLoadMore = data.list?.size == pageSize

        // Re-check photos that were already selected before this screen was opened
        mChoosedPhotos?.let {
            mChoosedPhotos?.forEach {
                beanV2.forEach { bean ->
                    if (TextUtils.equals(it, bean.url)) {
                        bean.isChecked = true
                        photoAdapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }
}
