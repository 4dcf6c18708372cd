/*
 * Shows three circle list tabs in a ViewPager, shows a one-time guide overlay a little after the
 * fragment becomes visible, and refreshes those lists when a launched screen returns a result. The
 * fragments SparseArray is the shared state: onFragmentFirstVisible fills keys 0 to 2 and hands
 * the array to the pager adapter. onActivityResult later casts those same keys to their concrete
 * types, so it relies on the first-visible setup having run and on the key order staying
 * unchanged.
 */
package com.rensatro.androidteacherside.ui.main.fragment

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.util.SparseArray
import android.util.TypedValue
import android.view.View
import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.model.GuidePage
import com.app.hubert.guide.model.HighLight
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.ui.circle.CircleAddActivity
import com.rensatro.androidteacherside.ui.circle.fragment.CircleAllFragment
import com.rensatro.androidteacherside.ui.circle.fragment.CircleAuditedFragment
import com.rensatro.androidteacherside.ui.circle.fragment.CircleStudentCountFragment
import com.rensatro.androidteacherside.ui.circle.presenter.CirclePresenter
import com.rensatro.androidteacherside.ui.circle.view.CircleView
import com.rensatro.wd.library.adapter.BaseFragmentPagerAdapterV4
import com.rensatro.wd.library.ui.mvp.MvpFragment
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.widget.shortLineTablayout.TabLayout

class CircleFragment : MvpFragment<CirclePresenter>(), CircleView {
    override val contentLayout = R.layout.fragment_main_circle
    private val tabLayout by bindView<TabLayout>(R.id.tl_title_circle_act)
    private val viewPager by bindView<ViewPager>(R.id.vp_content_circle_act)

    private val fragments: SparseArray<Fragment> = SparseArray()
    private val add by bindView<View>(R.id.tv_add)

    companion object {
        fun getInstance(): CircleFragment = CircleFragment()
    }

    override fun onFragmentFirstVisible() {

        // 按钮点击
        add.setOnClickListener {
            CircleAddActivity.start(this)
        }

        // 初始化 fragment
        fragments.put(0, CircleStudentCountFragment())
        fragments.put(1, CircleAuditedFragment())
        fragments.put(2, CircleAllFragment())

        // 初始化 viewpager
        viewPager.adapter = object : BaseFragmentPagerAdapterV4(childFragmentManager, fragments) {
            // Titles are looked up by pager position, so their order must match fragment keys 0 to
            // 2; a fourth fragment without a fourth title would make getPageTitle throw an index
            // error.
            val titles = arrayOf("未审核", "已审核", "全部")

            override fun getPageTitle(position: Int): CharSequence? {
                return titles[position]
            }
        }
        // 预加载
        viewPager.offscreenPageLimit = fragments.size()
        // 滑动条宽度
        val applyDimension = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, resources.displayMetrics)
        // 24dp is converted to pixels for the current screen and truncated, e.g. a density of 3.0
        // gives 72 px.
        tabLayout.setSelectedTabIndicatorWidth(applyDimension.toInt())
        // 设置Tab
        tabLayout.setupWithViewPager(viewPager)
    }

    override fun onFragmentVisibleChange(isVisible: Boolean) {
        if (isVisible) {
            // The guide is posted 2200 ms later on the thread that calls this method, and it still
            // runs if the fragment is hidden again in the meantime; each time it becomes visible
            // another post is queued.
            Handler().postDelayed({
                showGuide()
            }, 2200)
        }
    }


    private fun showGuide() {
        // Any exception is swallowed, for example the cast on the next line failing when the
        // fragment has lost its activity during the delay.
        try {
            // The label and a show count of 1 let the guide library remember that this guide was
            // shown, so later calls do not show it again.
            NewbieGuide.with(activity as Activity)
                .setLabel(this.javaClass.name)
                .setShowCounts(1)
                .alwaysShow(false)
                .addGuidePage(GuidePage.newInstance()
                    .addHighLight(add, HighLight.Shape.ROUND_RECTANGLE, 5, 0, null)
                    .addHighLight(tabLayout, HighLight.Shape.ROUND_RECTANGLE, 5, 0, null)
                    .setLayoutRes(R.layout.guide_main_circle, R.id.guide_btn)
                    .setEverywhereCancelable(false)
                ).show()
        } catch (e: Exception) {
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // The first tab is always reloaded. The other two are reloaded only when the
                // returned intent has "publish" set to true; a null intent gives null, which skips
                // them.
                100 -> {
                    var studentFragment = fragments[0] as CircleStudentCountFragment
                    studentFragment.getList()
                    var isPublish = data?.getBooleanExtra("publish", false)
                    if (isPublish == true) {
                        var auditedFragment = fragments[1] as CircleAuditedFragment
                        auditedFragment.getList()
                        var allFragment = fragments[2] as CircleAllFragment
                        allFragment.getList()
                    }
                }
                // This request code reloads only the third tab.
                200 -> {
                    var allFragment = fragments[2] as CircleAllFragment
                    allFragment.getList()
                }
            }
        }
        // The superclass is called for every result, including results that are not RESULT_OK.
        super.onActivityResult(requestCode, resultCode, data)
    }

}
