/*
 * Hosts the day, week and month report pages in a tabbed pager under the "数读" title. initData puts
 * the three fragments into a SparseArray keyed by page index and hands that array to the pager
 * adapter. It also wires the two title-bar icons to whichever fragment is current. The ShuduView
 * callbacks are left empty here.
 */
package com.rensatro.androidteacherside.ui.shudu

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.SparseArray
import android.util.TypedValue
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.model.ShuduStudentBean
import com.rensatro.androidteacherside.ui.main.fragment.shudu.BaseShuduFragment
import com.rensatro.androidteacherside.ui.main.fragment.shudu.ShuduDayFragment
import com.rensatro.androidteacherside.ui.main.fragment.shudu.ShuduMonthFragment
import com.rensatro.androidteacherside.ui.main.fragment.shudu.ShuduWeekFragment
import com.rensatro.androidteacherside.ui.shudu.presenter.ShuduPresenter
import com.rensatro.androidteacherside.ui.shudu.view.ShuduView
import com.rensatro.wd.library.adapter.BaseFragmentPagerAdapterV4
import com.rensatro.wd.library.ui.mvp.MvpActivity
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.widget.shortLineTablayout.TabLayout
import android.support.v4.view.ViewPager

class ShuduEntranceActivity(override val contentLayout: Int = R.layout.activity_shudu_entrance) :
        MvpActivity<ShuduPresenter>(), ShuduView {

    companion object {
        fun start(context: Context?) {
            if (null != context) {
                val intent = Intent(context, ShuduEntranceActivity::class.java)
                context.startActivity(intent)
            }
        }
    }

    private val tabLayout: TabLayout by bindView(R.id.tablayout)
    private val viewPager: ViewPager by bindView(R.id.viewPager)

    /**
     * Keys 0 to 2 must match pager positions, because the title-bar listeners look up the current
     * fragment by viewPager.currentItem.
     */
    private val fragmentList = SparseArray<Fragment>()

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        setTitle("数读")
        setRightIcon(R.mipmap.main_shudu_setting_icon)
        setSecondRightIcon(R.mipmap.main_shudu_date_icon)
        // The settings icon forwards to the visible fragment's onClickSetting; the cast requires
        // every stored fragment to extend BaseShuduFragment.
        setRightTextListener {
            val baseShuduFragment = fragmentList.get(viewPager.currentItem) as BaseShuduFragment<*, *>
            baseShuduFragment.onClickSetting()
        }
        // The date icon forwards to the visible fragment's onClickDate, under the same cast
        // requirement.
        setSecondRightTextListener {
            val baseShuduFragment = fragmentList.get(viewPager.currentItem) as BaseShuduFragment<*, *>
            baseShuduFragment.onClickDate()
        }
        // Titles are read by position in getPageTitle, so this array needs at least as many
        // entries as fragmentList.
        val titleList = resources.getStringArray(R.array.main_shudu_tab_title)
        fragmentList.put(0, ShuduDayFragment())
        fragmentList.put(1, ShuduWeekFragment())
        fragmentList.put(2, ShuduMonthFragment())
        // Converts 24dp by 2dp into pixels for the selected-tab indicator; at a density of 3.0,
        // for example, this gives 72 by 6 px.
        val width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, resources.displayMetrics)
        val height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, resources.displayMetrics)
        tabLayout.setSelectedTabIndicatorWidth(width.toInt())
        tabLayout.setSelectedTabIndicatorHeight(height.toInt())
        viewPager.adapter = object : BaseFragmentPagerAdapterV4(supportFragmentManager, fragmentList) {
            override fun getPageTitle(position: Int): CharSequence? {
                return titleList[position]
            }
        }
        // An offscreen limit equal to the page count (3) keeps every page retained instead of
        // destroyed when the user swipes away from it.
        viewPager.offscreenPageLimit = fragmentList.size()
        // This runs after the adapter is set, so the tabs take their labels from getPageTitle.
        tabLayout.setupWithViewPager(viewPager)
    }

    override fun getShuduStudentListSuccess(data: ShuduStudentBean?) {

    }

    override fun updateShuduStudentSwitchSuccess(position: Int, state: Int) {

    }

}
