/*
 * Shows two pages in a ViewPager with a TabLayout, a SchoolDynamicFragment at index 0 and a
 * SystemDynamicFragment at index 1, and runs each page's edit mode from one right-hand text
 * button. The pager adapter, the page-change listener and the click handler all share the
 * fragments SparseArray. The listener and the click handler look up the current page with
 * viewPager.currentItem and try it as each of the two fragment types in turn. Tapping the button
 * switches its label between 编辑 and 取消 and calls edit() or resetEdit() on the current fragment.
 * Turning the page calls resetEdit() on the page that is now shown.
 */
package com.rensatro.androidteacherside.ui.dynamic

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.util.SparseArray
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.ui.dynamic.fragment.SchoolDynamicFragment
import com.rensatro.androidteacherside.ui.dynamic.fragment.SystemDynamicFragment
import com.rensatro.wd.library.adapter.BaseFragmentPagerAdapterV4
import com.rensatro.wd.library.ui.base.BaseActivity
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.widget.shortLineTablayout.TabLayout

/**
 * contentLayout has a default value, so Kotlin also generates the no-argument constructor that the
 * platform needs to create the activity.
 */
class DynamicActivity(override val contentLayout: Int = R.layout.activity_dynamic) : BaseActivity(), View.OnClickListener {

    private val tabLayout: TabLayout by bindView(R.id.tab_layout)
    private val viewPager: ViewPager by bindView(R.id.view_pager)
    private val rightTextView: TextView by bindView(R.id.iv_common_right)

    /**
     * Keys are page positions, and the adapter gets this same array, so a position from the pager
     * indexes the matching fragment here.
     */
    private val fragments = SparseArray<Fragment>()

    override fun initData(savedInstanceState: Bundle?) {
        setTitle("消息中心")
        rightTextView.text = "编辑"
        fragments.put(0, SchoolDynamicFragment())
        fragments.put(1, SystemDynamicFragment())
        // titles is indexed by position, so its order must match the keys put into fragments
        // above.
        viewPager.adapter = object : BaseFragmentPagerAdapterV4(supportFragmentManager, fragments) {
            private val titles = arrayOf("学校动态", "系统消息")

            override fun getPageTitle(position: Int): CharSequence? {
                return titles[position]
            }

            fun getTitles() = titles
        }
        // With a limit of fragments.size(), here 2, the pager keeps the page that is off screen
        // alive instead of destroying its view.
        viewPager.offscreenPageLimit = fragments.size()
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // Whichever fragment is now current gets resetEdit(), and the button is set back to 编辑
            // and made visible. The school check returns early, so at most one branch runs.
            override fun onPageSelected(position: Int) {
                val schoolFragment = fragments[viewPager.currentItem] as? SchoolDynamicFragment
                if (schoolFragment != null) {
                    this@DynamicActivity.rightText?.apply { text = schoolFragment.itemContent.let { "编辑" } }
                    this@DynamicActivity.rightText?.apply { visibility = schoolFragment.itemContent.let { View.VISIBLE } }
                    schoolFragment.resetEdit()
                    return
                }
                val systemFragment: SystemDynamicFragment? = fragments[viewPager.currentItem] as? SystemDynamicFragment
                if (systemFragment != null) {
                    this@DynamicActivity.rightText?.apply { text = systemFragment.getItemContent().let { "编辑" } }
                    this@DynamicActivity.rightText?.apply { visibility = systemFragment.getItemContent().let { View.VISIBLE } }
                    systemFragment.resetEdit()
                }
            }
        })

        // 24dp is converted to pixels for this screen. At density 3.0 it becomes 72f, and toInt()
        // gives 72.
        val underlineWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, resources.displayMetrics)
        tabLayout.setSelectedTabIndicatorWidth(underlineWidth.toInt())
        // The tabs take their labels from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager)
        rightTextView.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when {
            v == rightTextView -> {
                when {
                    // The label holds the edit state. 编辑 means not editing, so a tap switches to
                    // 取消 and starts editing the current page. 取消 switches back and resets it. Any
                    // other label does nothing.
                    TextUtils.equals(rightTextView.text, "编辑") -> {
                        rightTextView.text = "取消"
                        val schoolFragment = fragments[viewPager.currentItem] as? SchoolDynamicFragment
                        if (schoolFragment != null) {
                            schoolFragment.edit()
                            return
                        }
                        val systemFragment: SystemDynamicFragment? = fragments[viewPager.currentItem] as? SystemDynamicFragment
                        systemFragment?.edit()
                    }
                    TextUtils.equals(rightTextView.text, "取消") -> {
                        rightTextView.text = "编辑"
                        val schoolFragment = fragments[viewPager.currentItem] as? SchoolDynamicFragment
                        if (schoolFragment != null) {
                            schoolFragment.resetEdit()
                            return
                        }
                        val systemFragment: SystemDynamicFragment? = fragments[viewPager.currentItem] as? SystemDynamicFragment
                        systemFragment?.resetEdit()
                    }
                }
            }
        }
    }

    override val isTitleBar = false

    companion object {
        const val pageSize = 20

        fun start(context: Context) {
            context.startActivity(Intent(context, DynamicActivity::class.java))
        }
    }
}
