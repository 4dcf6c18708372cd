/*
 * Shows the teacher's points total above a three-page pager of points fragments with a tab bar.
 * initData fills a SparseArray with the fragments keyed 0 to 2, hands it to the pager adapter,
 * links the tabs, and asks IntegralPresenter for the total. The presenter replies through
 * getIntegralTotalSuccess, which animates the number. Until then the header shows the string
 * passed to start, and the title bar's right text opens IntegralRuleActivity.
 */
package com.rensatro.androidteacherside.ui.integral

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.text.TextPaint
import android.util.SparseArray
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.ui.integral.dialog.IntegralDialog
import com.rensatro.androidteacherside.ui.integral.fragment.IntegralMakeFragment
import com.rensatro.androidteacherside.ui.integral.fragment.IntegralRankingFragment
import com.rensatro.androidteacherside.ui.integral.fragment.IntegralTotalFragment
import com.rensatro.androidteacherside.ui.integral.presenter.IntegralPresenter
import com.rensatro.androidteacherside.ui.integral.view.IntegralVie
import com.rensatro.wd.library.adapter.BaseFragmentPagerAdapterV4
import com.rensatro.wd.library.ui.mvp.MvpActivity
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.widget.NumberScrollTextView
import com.rensatro.wd.library.widget.shortLineTablayout.TabLayout

/**
 * @Description: 老师积分
 */
class IntegralActivity(override val contentLayout: Int = R.layout.activity_integral) : MvpActivity<IntegralPresenter>(), IntegralVie {

    private val integralValue: NumberScrollTextView by bindView(R.id.tv_integral_value)
    private val integralTab: TabLayout by bindView(R.id.tl_title_integral)
    private val integralViewpager: ViewPager by bindView(R.id.vp_integral)
    /**
     * Pages keyed by position; the adapter, the offscreen limit and the tab setup all read it, so
     * it must be filled before the adapter is built.
     */
    private val fragmentList: SparseArray<Fragment> = SparseArray<Fragment>()

    override fun initData(savedInstanceState: Bundle?) {
        setTitle(R.string.integral_title)
        setRightTextListener(R.string.integral_action) {
            //规则
            IntegralRuleActivity.start(this@IntegralActivity)
        }
        // Keys 0 to 2 set the tab order, and the title array is indexed the same way.
        fragmentList.put(0, IntegralMakeFragment())
        fragmentList.put(1, IntegralTotalFragment())
        fragmentList.put(2, IntegralRankingFragment())

        // Shown at once until the presenter's total arrives; it is null if the activity was opened
        // without start.
        var integral: String? = intent.getStringExtra("integral")
        integralValue.text = integral

        integralViewpager.adapter = object : BaseFragmentPagerAdapterV4(supportFragmentManager, fragmentList) {
            // getPageTitle indexes this array by page position, so it needs at least as many
            // entries as fragmentList has pages.
            val titleList = resources.getStringArray(R.array.integral_tab_title)
            override fun getPageTitle(position: Int): CharSequence? {
                return titleList[position]
            }
        }
        // The limit equals the page count (3), so all pages stay retained instead of being rebuilt
        // while swiping.
        integralViewpager.offscreenPageLimit = fragmentList.size()
        integralTab.setupWithViewPager(integralViewpager)
        // 24dp and 2dp are converted to pixels; at density 3.0 that gives 72 and 6, and toInt
        // drops any fraction.
        val tabSelectedIndicatorWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, resources.displayMetrics)
        val tabSelectedIndicatorHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, resources.displayMetrics)
        integralTab.setSelectedTabIndicatorWidth(tabSelectedIndicatorWidth.toInt())
        integralTab.setSelectedTabIndicatorHeight(tabSelectedIndicatorHeight.toInt())
        integralTab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                updateTabView(tab, false)
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                updateTabView(tab, true)
            }

        })
        // The listener was added after setupWithViewPager made the first selection, so tab 0 is
        // styled by hand.
        updateTabView(integralTab.getTabAt(0), true)
        presenter.getIntegralTotal()
        getTeacherIntegralToast()
    }

    /**
     * Reaches into the TabLayout's own views: child 0 must be the tab strip and child 1 of each
     * tab its TextView, or the casts throw. A null tab styles position 0.
     */
    private fun updateTabView(tab: TabLayout.Tab?, isSelected: Boolean) {
        val mTabStrip: LinearLayout = integralTab.getChildAt(0) as LinearLayout
        val tabItem: LinearLayout = mTabStrip.getChildAt(tab?.position ?: 0) as LinearLayout
        val tabTextView: TextView = tabItem.getChildAt(1) as TextView
        val paint: TextPaint = tabTextView.paint
        if (isSelected) {
            // Selected tabs get 16sp fake-bold text and unselected ones 14sp regular text.
            tabTextView.textSize = 16f
            paint.setFakeBoldText(true)
        } else {
            tabTextView.textSize = 14f
            paint.setFakeBoldText(false)
        }
    }

    override fun getIntegralTotalSuccess(data: Int) {
        // Counts up from 0 to the total, replacing the text from the extra; for example, data 120
        // runs 0 to 120.
        integralValue.setFromAndEndNumber(0, data)
        integralValue.start()
    }

    private fun getTeacherIntegralToast() {
        // Called last in initData, so the dialog opens each time the screen is set up.
        IntegralDialog.show(this, "")
    }

    companion object {
        fun start(fragment: Fragment, integral: String) {
            val intent = Intent(fragment.context, IntegralActivity::class.java)
            intent.putExtra("integral", integral)
            // Request code 100 lets the calling fragment pick out this screen's result in
            // onActivityResult.
            fragment.startActivityForResult(intent, 100)
        }
    }

}
