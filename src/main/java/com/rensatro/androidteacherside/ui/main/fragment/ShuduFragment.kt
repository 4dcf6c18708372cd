/*
 * Hosts day, week and month sub-pages in a ViewPager tied to a TabLayout, plus two cards that open
 * the shudu entrance and observation screens. All setup happens once, in onFragmentFirstVisible.
 * The pages sit in a SparseArray keyed by pager position, and the date and setting icons forward
 * to whichever page is current. Tab titles come from a string array indexed by the same position.
 */
package com.rensatro.androidteacherside.ui.main.fragment

import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.util.SparseArray
import android.util.TypedValue
import android.view.View
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.ui.main.fragment.shudu.BaseShuduFragment
import com.rensatro.androidteacherside.ui.main.fragment.shudu.ShuduDayFragment
import com.rensatro.androidteacherside.ui.main.fragment.shudu.ShuduMonthFragment
import com.rensatro.androidteacherside.ui.main.fragment.shudu.ShuduWeekFragment
import com.rensatro.androidteacherside.ui.observation.ObservationActivity
import com.rensatro.androidteacherside.ui.shudu.ShuduEntranceActivity
import com.rensatro.wd.library.adapter.BaseFragmentPagerAdapterV4
import com.rensatro.wd.library.ui.base.BaseFragment
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.widget.shortLineTablayout.TabLayout

class ShuduFragment : BaseFragment() {

    companion object {
        fun getInstance(): ShuduFragment {
            return ShuduFragment()
        }
    }

    // <editor-fold defaultstate="collapsed" desc="布局">

    override val contentLayout = R.layout.fragment_main_shudu

    private val observationLayout: View by bindView(R.id.frag_main_shudu_observation_card)
    private val shuduLayout: View by bindView(R.id.frag_main_shudu_shudu_card)
    private val date: View by bindView(R.id.iv_date)
    private val setting: View by bindView(R.id.iv_setting)
    private val tabLayout: TabLayout by bindView(R.id.tablayout)
    private val viewPager: ViewPager by bindView(R.id.viewPager)

    /**
     * Keys 0–2 are pager positions; the adapter and both icon handlers look pages up by these
     * keys.
     */
    private val fragmentList = SparseArray<Fragment>()
    // </editor-fold>

    override fun onFragmentFirstVisible() {
        // The array needs at least three entries, since getPageTitle indexes it by page position.
        val titleList = resources.getStringArray(R.array.main_shudu_tab_title)

        fragmentList.put(0, ShuduDayFragment())
        fragmentList.put(1, ShuduWeekFragment())
        fragmentList.put(2, ShuduMonthFragment())

        // The cast requires every page stored above to extend BaseShuduFragment, otherwise it
        // throws.
        date.setOnClickListener {
            (fragmentList[viewPager.currentItem] as BaseShuduFragment<*, *>).onClickDate()
        }
        setting.setOnClickListener {
            (fragmentList[viewPager.currentItem] as BaseShuduFragment<*, *>).onClickSetting()
        }


        // Converts 24dp and 2dp to pixels, and toInt truncates: at density 2.75 that gives 66px
        // and 5.5→5px.
        val tabIndicatorWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, resources.displayMetrics)
        val indicatorHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, resources.displayMetrics)
        tabLayout.setSelectedTabIndicatorWidth(tabIndicatorWidth.toInt())
        tabLayout.setSelectedTabIndicatorHeight(indicatorHeight.toInt())
        //viewPager
        viewPager.adapter = object : BaseFragmentPagerAdapterV4(childFragmentManager, fragmentList) {
            override fun getPageTitle(position: Int): CharSequence? {
                return titleList[position]
            }
        }
        // With three pages, this limit keeps all of them retained, so the icon handlers act on the
        // same instances stored in fragmentList.
        viewPager.offscreenPageLimit = fragmentList.size()
        tabLayout.setupWithViewPager(viewPager)

        shuduLayout.setOnClickListener {
            ShuduEntranceActivity.start(context)
        }
        observationLayout.setOnClickListener {
            ObservationActivity.start(context)
        }
    }
}
