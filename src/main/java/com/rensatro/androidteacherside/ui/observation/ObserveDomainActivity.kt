/*
 * Shows one observation domain's monthly record ratio and hosts two pages of children, with and
 * without records, under a custom short-line tab strip. The launching screen passes the domain
 * type and the two counts through the intent extras written by start. initData applies the
 * domain's title, background and colour, then creates the fragments with that colour, wires the
 * pager and tabs, and styles the first tab. Later, the with-record fragment's callback or an
 * "update" result refreshes the ratio or the lists. The chosen tab's text view is restyled by hand
 * on every selection change.
 */
package com.rensatro.androidteacherside.ui.observation

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.SparseArray
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager

import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.model.ObserveChildItemBean
import com.rensatro.androidteacherside.model.ObserveClassStatisicsUnderDomainBean
import com.rensatro.androidteacherside.model.ObserveItemQuestionBean
import com.rensatro.androidteacherside.model.ObserveMainStatistcsBean
import com.rensatro.androidteacherside.model.ObserveRecordFeedbackBean
import com.rensatro.androidteacherside.model.ObserveStudentHistoryBean
import com.rensatro.androidteacherside.model.ObserveStudentMonthOverviewBean
import com.rensatro.androidteacherside.model.ObserveWeidouphotoBean
import com.rensatro.androidteacherside.ui.observation.fragment.StudentWithRecordFragment
import com.rensatro.androidteacherside.ui.observation.fragment.StudentWithoutRecordFragment
import com.rensatro.androidteacherside.ui.observation.presenter.ObservationPresenter
import com.rensatro.androidteacherside.ui.observation.view.ObservationView
import com.rensatro.wd.library.adapter.BaseFragmentPagerAdapterV4
import com.rensatro.wd.library.ui.mvp.MvpActivity
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.widget.roundprogressbar.RoundProgressBar
import com.rensatro.wd.library.widget.shortLineTablayout.TabLayout

class ObserveDomainActivity(override val contentLayout: Int = R.layout.activity_observe_domain)
    : MvpActivity<ObservationPresenter>(), ObservationView, StudentWithRecordFragment.RefreshCallback {

    private val tvMonthRatio: TextView by bindView(R.id.act_observation_domain_month_ratio)
    private val monthRatioProgress: RoundProgressBar by bindView(R.id.act_observation_domain_month_ratio_progress)
    private val domainBg: View by bindView(R.id.act_observe_domain_bg)

    private val hasRecordTablayout: com.rensatro.wd.library.widget.shortLineTablayout.TabLayout by bindView(R.id.act_observe_domain_tablayout)
    private val hasRecordViewpager: ViewPager by bindView(R.id.act_observe_domain_viewpager)

    /**
     * Read lazily from the intent; -1 matches no domain type, so no branch of the when in initData
     * runs.
     */
    private val mMainItemId: Int by lazy { intent.getIntExtra(MAIN_ITEM_ID, -1) }
    /**
     * Defaults of 1 keep the ratio finite when an extra is missing; with 3 of 10 the label reads
     * "3 / 10" and the progress is 0.3.
     */
    private val mRecordStudent: Int by lazy { intent.getIntExtra(COUNT_HAVE_RECORD, 1) }
    private val mTotalStudent: Int by lazy { intent.getIntExtra(COUNT_TOTAL_STUDENT, 1) }

    /**
     * Keys 0 and 1 must match the two entries of the adapter's titles array and the casts in
     * onActivityResult.
     */
    private val fragments = SparseArray<Fragment>()
    /**
     * These defaults equal the health branch, so an unknown type still shows health colours but
     * sets no title.
     */
    private var tabTextColor: Int = R.color.green_1BD8B0
    private var tablayoutBackResource = R.drawable.shape_observe_has_record_bg_health

    /**
     * setTitleInfo must run before the fragments are created at 64, because they receive
     * tabTextColor as it stands then.
     */
    override fun initData(savedInstanceState: Bundle?) {
        when (mMainItemId) {
            TYPE_HEALTH -> setTitleInfo("健康", R.mipmap.bg_health_month_total, R.color.green_1BD8B0, R.drawable.shape_observe_has_record_bg_health)
            TYPE_LANGUAGE -> setTitleInfo("语言", R.mipmap.bg_language_month_total, R.color.orange_FF9A3E, R.drawable.shape_observe_has_record_bg_language)
            TYPE_SOCIETY -> setTitleInfo("社会", R.mipmap.bg_society_month_total, R.color.red_FF6552, R.drawable.shape_observe_has_record_bg_society)
            TYPE_SCIENCE -> setTitleInfo("科学", R.mipmap.bg_science_month_total, R.color.blue_3EB1FF, R.drawable.shape_observe_has_record_bg_science)
            TYPE_ART -> setTitleInfo("艺术", R.mipmap.bg_art_month_total, R.color.pink_C846FF, R.drawable.shape_observe_has_record_bg_art)
        }
        tvMonthRatio.text = "$mRecordStudent / $mTotalStudent"
        // Float division, so a total of 0 gives Infinity or NaN rather than throwing.
        monthRatioProgress.progress = mRecordStudent.toFloat() / mTotalStudent

        fragments.put(0, StudentWithRecordFragment.getInstance(mMainItemId, tabTextColor))
        fragments.put(1, StudentWithoutRecordFragment.getInstance(mMainItemId, tabTextColor))
        // The adapter pages over the SparseArray, and getPageTitle indexes titles by position, so
        // both hold two entries.
        hasRecordViewpager.adapter = object : BaseFragmentPagerAdapterV4(supportFragmentManager, fragments) {
            val titles = arrayOf("有记录的孩子", "无记录的孩子")
            override fun getPageTitle(position: Int): CharSequence? {
                return titles[position]
            }
        }

        // A limit equal to the page count (2) keeps both fragments alive while the user switches
        // pages.
        hasRecordViewpager.offscreenPageLimit = fragments.size()
        // Listeners in both directions keep swipes and tab taps in sync.
        hasRecordViewpager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(hasRecordTablayout))
        hasRecordTablayout.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(hasRecordViewpager))
        // This third listener only restyles the text views; reselecting keeps the selected look.
        hasRecordTablayout.addOnTabSelectedListener(object : com.rensatro.wd.library.widget.shortLineTablayout.TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: com.rensatro.wd.library.widget.shortLineTablayout.TabLayout.Tab?) {
                updateTabView(tab, true)
            }

            override fun onTabUnselected(tab: com.rensatro.wd.library.widget.shortLineTablayout.TabLayout.Tab?) {
                updateTabView(tab, false)
            }

            override fun onTabReselected(tab: com.rensatro.wd.library.widget.shortLineTablayout.TabLayout.Tab?) {
                updateTabView(tab, true)
            }
        })
        // Converts 24dp to pixels for the indicator width; at density 2.0 that is 48px.
        val px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, resources.displayMetrics)
        hasRecordTablayout.setSelectedTabIndicatorWidth(px.toInt())
        // The tabs are rebuilt from the adapter's page titles here, so the manual styling after
        // this call has views to act on.
        hasRecordTablayout.setupWithViewPager(hasRecordViewpager)
        //设置初始状态
        updateTabView(hasRecordTablayout.getTabAt(0), true)
    }

    /**
     * Stores the colour and background resource ids for later use by updateTabView and the
     * fragments, and applies the colour to the progress ring.
     */
    private fun setTitleInfo(title: String, resoursId: Int, color: Int, backRecource: Int) {
        setTitle(title)
        domainBg.setBackgroundResource(resoursId)
        tabTextColor = color
        tablayoutBackResource = backRecource
        monthRatioProgress.progressColor = ContextCompat.getColor(this, tabTextColor)
    }

    /**
     * Walks the tab strip's views by index: first child is the LinearLayout of tabs, and each
     * tab's TextView sits at index 1. A null tab falls back to position 0.
     */
    private fun updateTabView(tab: com.rensatro.wd.library.widget.shortLineTablayout.TabLayout.Tab?, isSelected: Boolean) {
        val tabs = hasRecordTablayout.getChildAt(0) as LinearLayout
        val tabLinearLayout = tabs.getChildAt(tab?.position ?: 0) as LinearLayout
        val tabTextView = tabLinearLayout.getChildAt(1) as TextView
        val textPaint = tabTextView.paint
        //  注意：所有代码设置塞需要在tab初始化后才有效
        if (isSelected) {
            // 设置背景drawable
            tabTextView.setBackgroundResource(tablayoutBackResource)
            // tabTextColor holds a resource id, so it is resolved to a colour on each call.
            tabTextView.setTextColor(ContextCompat.getColor(this, tabTextColor))
            tabTextView.textSize = 14f
            // 加粗
            textPaint.isFakeBoldText = true
        } else {
            // 还原背景drawable
            tabTextView.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent))
            tabTextView.setTextColor(ContextCompat.getColor(this, R.color.gray_ffa4a4a4))
            tabTextView.textSize = 14f
            // 取消加粗
            textPaint.isFakeBoldText = false
        }
    }

    /**
     * Acts only on RESULT_OK with a true "update" extra. It switches back to the first tab, asks
     * both fragments for their lists, then restyles the first tab explicitly.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            val isRefresh = data.getBooleanExtra("update", false)
            if (isRefresh) {
                hasRecordTablayout.getTabAt(0)?.select()
                (fragments.get(0) as StudentWithRecordFragment).getList()
                (fragments.get(1) as StudentWithoutRecordFragment).getList()
                updateTabView(hasRecordTablayout.getTabAt(0), true)

            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Called back by StudentWithRecordFragment with a new record count; the total stays the one
     * passed in the intent.
     */
    override fun result(num: Int) {
        tvMonthRatio.text = "$num / $mTotalStudent"
        monthRatioProgress.progress = num.toFloat() / mTotalStudent
    }

    companion object {
        /**
         * Extra keys shared by start and the lazy fields above.
         */
        const val MAIN_ITEM_ID = "main_item_id"
        const val COUNT_HAVE_RECORD = "have_record"
        const val COUNT_TOTAL_STUDENT = "total_student"
        /**
         * Domain types 1 to 5, each mapped to a title and colours in initData.
         */
        const val TYPE_HEALTH = 1
        const val TYPE_LANGUAGE = 2
        const val TYPE_SOCIETY = 3
        const val TYPE_SCIENCE = 4
        const val TYPE_ART = 5

        /**
         * Builds the intent with the three extras read by the lazy fields and launches this
         * screen.
         */
        fun start(context: Activity, type: Int, hasRecord: Int, totalStudent: Int) {
            val intent = Intent(context, ObserveDomainActivity::class.java)
            intent.putExtra(MAIN_ITEM_ID, type)
            intent.putExtra(COUNT_HAVE_RECORD, hasRecord)
            intent.putExtra(COUNT_TOTAL_STUDENT, totalStudent)
            context.startActivity(intent)
        }
    }
}
