/*
 * Shows the student authentication screen as four AuthenticateFragment pages in a ViewPager, with
 * a tab strip and fixed titles. A right-hand action opens StudentNewAddActivity. An OK activity
 * result makes pages reload through getList. A guide overlay that highlights the tabs is scheduled
 * shortly after setup.
 */
package com.rensatro.androidteacherside.ui.authenticate

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.util.SparseArray
import android.util.TypedValue
import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.model.GuidePage
import com.app.hubert.guide.model.HighLight
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.ui.authenticate.fragment.AuthenticateFragment
import com.rensatro.wd.library.adapter.BaseFragmentPagerAdapterV4
import com.rensatro.wd.library.ui.base.BaseActivity
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.widget.shortLineTablayout.TabLayout

class AuthenticateActivity(override val contentLayout: Int = R.layout.activity_authenticate) : BaseActivity() {
    override val isTitleBar = false
    private val tabLayout by bindView<TabLayout>(R.id.tl_layout)
    private val viewPager by bindView<ViewPager>(R.id.viewPager)
    /**
     * Keys are page positions 0 to 3, and both the adapter and onActivityResult look fragments up
     * by these keys.
     */
    private val fragments = SparseArray<Fragment>()

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, AuthenticateActivity::class.java))
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        setTitle("学生认证")
        setRightIcon(R.mipmap.authenticate_action_icon)
        setRightTextListener(R.string.authenticate_action) {
            StudentNewAddActivity.start(this@AuthenticateActivity)
        }
        // Each fragment receives its own page index.
        fragments.put(0, AuthenticateFragment.getInstance(0))
        fragments.put(1, AuthenticateFragment.getInstance(1))
        fragments.put(2, AuthenticateFragment.getInstance(2))
        fragments.put(3, AuthenticateFragment.getInstance(3))
        viewPager.adapter = object : BaseFragmentPagerAdapterV4(supportFragmentManager, fragments) {
            // Titles are indexed by page position, so this array must have one entry per fragment.
            val titles = arrayOf("已审核　", "未审核　", "换班申请", "暂停服务")
            override fun getPageTitle(position: Int): CharSequence? {
                return titles[position]
            }
        }
        // A limit equal to the page count means no page is counted as beyond the offscreen limit.
        viewPager.offscreenPageLimit = fragments.size()
        val displayMetrics = resources.displayMetrics
        // Converts 24 dp into pixels for the selected-tab indicator width, for example 72 px at a
        // density of 3.
        val width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24.0f, displayMetrics)
        tabLayout.setSelectedTabIndicatorWidth(width.toInt())
        tabLayout.setupWithViewPager(viewPager)
        // The Handler is bound to the current thread's looper, so showGuide runs 300 ms later on
        // that thread.
        Handler().postDelayed({
            showGuide()
        }, 300)
    }

    private fun showGuide() {
        // Because the label is the class name and the show count is 1, this guide appears at most
        // once for this screen.
        NewbieGuide.with(this@AuthenticateActivity)//传入activity
                .setLabel(this@AuthenticateActivity.javaClass.name)//设置引导层标示区分不同引导层
                .setShowCounts(1)//设置可以显示的次数
                .alwaysShow(false)//总是显示
                .addGuidePage(GuidePage.newInstance()//添加一页引导页
                        .addHighLight(tabLayout, HighLight.Shape.ROUND_RECTANGLE, 5, 0, null)//添加高亮的view
                        .setLayoutRes(R.layout.guide_authenticate, R.id.guide_btn)//引导页布局，点击跳转下一页或者消失引导层的控件id
                        .setEverywhereCancelable(false))//是否点击任意区域跳转下一页或者消失引导层
                .show()//显示引导页
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any OK result reloads pages 0 and 2. Page 1 is reloaded only when the returned intent
        // carries a "data" extra, and the pager then jumps to page 0 without animation.
        if (resultCode == Activity.RESULT_OK) {
            (fragments[0] as AuthenticateFragment).getList()
            (fragments[2] as AuthenticateFragment).getList()
            if (data?.getSerializableExtra("data") != null) {
                (fragments[1] as AuthenticateFragment).getList()
                viewPager.setCurrentItem(0, false)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
