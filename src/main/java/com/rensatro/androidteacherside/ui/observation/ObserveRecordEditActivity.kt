/*
 * Shows one student's observation records for editing as a tab strip over a pager, with one page
 * per main observation item that the presenter returns. Each launch helper puts the student and
 * one origin flag into the intent, and lazy fields read these back on first use. initData sets the
 * title and asks the presenter for the child items. The success callback builds the fragments and
 * tab titles, links tabs and pager in both directions, styles tab text through updateTabView and
 * selects the tab whose main item id was passed in. When opened from history, the tab strip is
 * hidden and the child item name becomes the title.
 */
package com.rensatro.androidteacherside.ui.observation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.util.SparseArray
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.model.ObserveChildItemBean
import com.rensatro.androidteacherside.ui.observation.fragment.ObserveHealthEditFragment
import com.rensatro.androidteacherside.ui.observation.presenter.ObservationPresenter
import com.rensatro.androidteacherside.ui.observation.view.ObservationView
import com.rensatro.wd.library.adapter.BaseFragmentPagerAdapterV4
import com.rensatro.wd.library.ui.mvp.MvpActivity
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.widget.WrapContentViewPager
import com.rensatro.wd.library.widget.shortLineTablayout.TabLayout

/**
 * contentLayout has a default, so Kotlin also generates a no-argument constructor, which the
 * system can use to create the activity.
 */
class ObserveRecordEditActivity(override val contentLayout: Int = R.layout.activity_observe_record_edit) :
        MvpActivity<ObservationPresenter>(),
        ObservationView {

    companion object {

        const val STUDENT_NAME = "student_name"
        const val STUDENT_ID = "student_id"
        const val CHILD_ITEM_ID = "child_item_id"
        const val CHILD_ITEM_NAME = "child_item_name"
        const val START_DATE = "start_date"
        const val END_DATE = "end_date"
        const val SEND_STATUS = "send_status"
        /**
         * Each start overload sets exactly one of these three origin flags, and each fragment page
         * is built with the chosen flag.
         */
        const val FROM_HISTORY = "from_history"
        const val FROM_MAINITEM_OVER = "from_mainitem_over"
        const val FROM_MONTH_OVERVIEW = "from_month_overview"
        const val MAIN_ITEM_ID = "main_item_id"
        //健康
        const val TYPE_HEALTH = 1
        //语言
        const val TYPE_LANGUAGE = 2
        //社会
        const val TYPE_SOCIETY = 3
        //科学
        const val TYPE_SCIENCE = 4
        //艺术
        const val TYPE_ART = 5
        //跳转到编辑记录页面
        const val REQUEST_CODE = 3000

        /**
         * Launches without waiting for a result and marks the origin as the month overview; mainId
         * falls back to the health item.
         */
        fun start(context: Context, mainId: Int = TYPE_HEALTH, studentName: String, studentId: Int) {
            val intent = Intent(context, ObserveRecordEditActivity::class.java)
            intent.putExtra(MAIN_ITEM_ID, mainId)
            intent.putExtra(STUDENT_NAME, studentName)
            intent.putExtra(STUDENT_ID, studentId)
            intent.putExtra(FROM_MONTH_OVERVIEW, true)
            context.startActivity(intent)
        }

        /**
         * The result returns to the given fragment under request code 100, not REQUEST_CODE.
         */
        fun start(fragment: Fragment, mainId: Int = TYPE_HEALTH, studentName: String, studentId: Int) {
            val intent = Intent(fragment.context, ObserveRecordEditActivity::class.java)
            intent.putExtra(MAIN_ITEM_ID, mainId)
            intent.putExtra(STUDENT_NAME, studentName)
            intent.putExtra(STUDENT_ID, studentId)
            intent.putExtra(FROM_MAINITEM_OVER, true)
            fragment.startActivityForResult(intent, 100)
        }

        /**
         * Used to reopen a single child item from history, so it also carries the item's id, name,
         * date range and send status; the caller gets the result under REQUEST_CODE.
         */
        fun start(activity: Activity, mainId: Int = TYPE_HEALTH, studentName: String, studentId: Int, childItemId: Int, childItemName: String, startDate: String, endDate: String, sendStatus: Boolean) {
            val intent = Intent(activity, ObserveRecordEditActivity::class.java)
            intent.putExtra(MAIN_ITEM_ID, mainId)
            intent.putExtra(STUDENT_NAME, studentName)
            intent.putExtra(STUDENT_ID, studentId)
            intent.putExtra(CHILD_ITEM_ID, childItemId)
            intent.putExtra(CHILD_ITEM_NAME, childItemName)
            intent.putExtra(START_DATE, startDate)
            intent.putExtra(END_DATE, endDate)
            intent.putExtra(SEND_STATUS, sendStatus)
            intent.putExtra(FROM_HISTORY, true)
            activity.startActivityForResult(intent, REQUEST_CODE)
        }

    }

    private val mStudentName by lazy { intent.getStringExtra(STUDENT_NAME) }

    /**
     * Stays at -1 when the caller passed no student id.
     */
    private val mStudentId: Int by lazy { intent.getIntExtra(STUDENT_ID, -1) }

    private val mChildItemId: Int by lazy { intent.getIntExtra(CHILD_ITEM_ID, -1) }

    private val mChildItemName: String? by lazy { intent.getStringExtra(CHILD_ITEM_NAME) }

    private val mStartDate: String? by lazy { intent.getStringExtra(START_DATE) }

    private val mEndDate: String? by lazy { intent.getStringExtra(END_DATE) }

    private val mFromHistory: Boolean by lazy { intent.getBooleanExtra(FROM_HISTORY, false) }

    private val mFromMainItemOverview: Boolean by lazy { intent.getBooleanExtra(FROM_MAINITEM_OVER, false) }

    private val mFromMonthOverview: Boolean by lazy { intent.getBooleanExtra(FROM_MONTH_OVERVIEW, false) }

    /**
     * Defaults to the health item, matching the default mainId of the start overloads.
     */
    private val mMainItemId: Int by lazy { intent.getIntExtra(MAIN_ITEM_ID, TYPE_HEALTH) }

    private val tablayout by bindView<TabLayout>(R.id.activity_observe_record_edit_tablayout)
    private val viewpager by bindView<WrapContentViewPager>(R.id.activity_observe_record_edit_viewpager)

    /**
     * Set to true only when the requested main item is the first one in the list; the value is
     * then passed to every page.
     */
    private var comeFormFirst = false

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        setTitle("${mStudentName}观察记录")
        presenter.getObserChildItem()
    }

    private var childItemBean: ObserveChildItemBean? = null

    private val fragments = SparseArray<Fragment>()

    override fun getObserChildItemSucc(data: ObserveChildItemBean) {
        childItemBean = data
        // Stays -1 if no main item matches. With duplicate matches the last one wins, e.g. main
        // ids [1, 3, 3] with mMainItemId 3 give pos 2.
        var pos = -1
        data.list.forEachIndexed { index, observeChildItem ->
            if (observeChildItem.mainItemId == mMainItemId) {
                pos = index
            }
        }
        //目标模块位于第一个
        if (pos == 0) {
            comeFormFirst = true
        }
        val titles = SparseArray<String>()
        // Pages and titles share the list index as their key. A missing child item name is passed
        // as an empty string.
        data.list.forEachIndexed { index, item ->
            fragments.put(index, ObserveHealthEditFragment.getInstance(item, mStudentId, mStudentName, mChildItemName
                    ?: "", mFromMainItemOverview, comeFormFirst, mFromMonthOverview))
            titles.put(index, item.mainItemName)
        }
        viewpager.adapter = object : BaseFragmentPagerAdapterV4(supportFragmentManager, fragments) {
            override fun getPageTitle(position: Int): CharSequence? {
                return titles[position]
            }
        }
        // ViewPager keeps this many pages on each side of the current one, so every page stays
        // alive while the user swipes between tabs.
        viewpager.offscreenPageLimit = fragments.size()
        viewpager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tablayout))
        viewpager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tablayout))
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                viewpager.reMeasureCurrentPage(position)
            }
        })
        // Tab clicks drive the pager, and the second listener restyles the text of the tab that
        // changes state; a reselected tab keeps the selected style.
        tablayout.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(viewpager))
        tablayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
                updateTabView(tab, true)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                updateTabView(tab, false)
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                updateTabView(tab, true)
            }
        })
        tablayout.setupWithViewPager(viewpager)
        // Tab 0 gets the selected style up front. When pos points at another tab, selecting it
        // fires the listener above, which restyles both tabs.
        updateTabView(tablayout.getTabAt(0), true)
        tablayout.getTabAt(pos)?.select()
        // Pages are built and selected first, and only then is the tab strip hidden, so the
        // history view shows just the page for the requested item.
        if (mFromHistory) {
            tablayout.visibility = View.GONE
            title = mChildItemName.toString()
        }
    }

    /**
     * Walks the TabLayout's views: its first child is the strip of tab views, the child at the
     * tab's position is that tab, and that tab's child 1 is its label. A null tab falls back to
     * position 0.
     */
    private fun updateTabView(tab: TabLayout.Tab?, isSelected: Boolean) {
        val vg = (tablayout.getChildAt(0) as LinearLayout).getChildAt(tab?.position
                ?: 0) as LinearLayout
        val tabTextView = vg.getChildAt(1) as TextView
        tabTextView.paint
        // Both branches set the same size, so only the color marks the selected tab.
        if (isSelected) {
            tabTextView.setTextColor(ContextCompat.getColor(this, R.color.white))
            tabTextView.textSize = 14f
        } else {
            tabTextView.setTextColor(ContextCompat.getColor(this, R.color.gray_ffa4a4a4))
            tabTextView.textSize = 14f
        }
    }

}
