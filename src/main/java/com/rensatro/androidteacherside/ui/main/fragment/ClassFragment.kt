/*
 * Shows three video tabs and tracks whether a robot is bound, switching an empty view and the live
 * tab's robot info. On first visibility it builds the pager and subscribes to RobotEvent on the
 * shared rxBus. Presenter callbacks post events to that bus, and the subscriber then calls bind or
 * unbind. The empty view's visibility also serves as the bound flag: while it is not GONE, each
 * time the fragment becomes visible the robot info is fetched again. The subscription lives until
 * onDestroy.
 */
package com.rensatro.androidteacherside.ui.main.fragment

import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.util.SparseArray
import android.util.TypedValue
import android.view.View
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.config.LocalData
import com.rensatro.androidteacherside.event.RobotEvent
import com.rensatro.androidteacherside.model.RobotInfoBean
import com.rensatro.androidteacherside.ui.main.fragment.video.VideoCollectionFragment
import com.rensatro.androidteacherside.ui.main.fragment.video.VideoLiveFragment
import com.rensatro.androidteacherside.ui.robot.presenter.RobotPresenter
import com.rensatro.androidteacherside.ui.robot.view.RobotView
import com.rensatro.androidteacherside.util.RobotUtil
import com.rensatro.microbeanparent.ui.main.fragment.video.VideoLiveHistoryFragment
import com.rensatro.wd.library.Common
import com.rensatro.wd.library.adapter.BaseFragmentPagerAdapterV4
import com.rensatro.wd.library.ui.dialog.CommonDialog
import com.rensatro.wd.library.ui.mvp.MvpFragment
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.widget.shortLineTablayout.TabLayout
import io.reactivex.disposables.CompositeDisposable

class ClassFragment : MvpFragment<RobotPresenter>(), RobotView, View.OnClickListener {
    override val contentLayout: Int = R.layout.fragment_class

    val add by bindView<View>(R.id.tv_add)
    private val empty by bindView<View>(R.id.cev_empty)
    private val tabLayout by bindView<TabLayout>(R.id.tab_layout)
    private val viewPager by bindView<ViewPager>(R.id.view_pager)
    private val fragments: SparseArray<Fragment> = SparseArray()
    private val disposable = CompositeDisposable()

    companion object {
        fun getInstance(): ClassFragment {
            return ClassFragment()
        }
    }

    override fun onFragmentFirstVisible() {
        fragments.put(0, VideoLiveFragment())
        fragments.put(1, VideoCollectionFragment())
        fragments.put(2, VideoLiveHistoryFragment())
        // 初始化 viewpager
        viewPager.adapter = object : BaseFragmentPagerAdapterV4(childFragmentManager, fragments) {
            // Titles are indexed by position and must stay in step with fragment keys 0 to 2.
            val titles = arrayOf("实时", "集锦", "回放")

            override fun getPageTitle(position: Int): CharSequence? {
                return titles[position]
            }
        }
        // 预加载
        viewPager.offscreenPageLimit = fragments.size()
        // 滑动条宽度
        val applyDimension = TypedValue
            .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24F, resources.displayMetrics)
        // The indicator is 24dp wide, converted to pixels and truncated.
        tabLayout.setSelectedTabIndicatorWidth(applyDimension.toInt())
        // 设置Tab
        tabLayout.setupWithViewPager(viewPager)

        disposable.add(
            Common.rxBus.register(RobotEvent::class.java) {
                when {
                    // A bind event whose robot has a blank unique code only shows a toast and
                    // leaves the state unchanged. Any event with bind false or a null bean
                    // unbinds.
                    it.bind && it.bean != null -> if (it.bean.uniqueCode.isBlank()) {
                        showToast("机器人未初始化")
                    } else bind(it.bean)
                    else -> unbind()
                }
            }
        )
    }

    override fun onFragmentVisibleChange(isVisible: Boolean) {
        // Once bound, the empty view is GONE, so the robot info is not fetched again on later
        // visits.
        if (isVisible && empty.visibility != View.GONE) {
            presenter.getRobotInfo()
        }
        if (!isVisible) {
            // The stored preview URL is cleared whenever the fragment is hidden.
            LocalData.savePreviewUrl("")
        }
    }

    private fun bind(data: RobotInfoBean) {
        // This call is paired with RobotUtil.onDestroy in unbind. Hiding the empty view here is
        // what stops later visibility changes from fetching the info again.
        RobotUtil.onCreate(data)
        empty.visibility = View.GONE
        (fragments[0] as VideoLiveFragment).setRobotInfo(data)
    }

    private fun unbind() {
        RobotUtil.onDestroy()
        empty.visibility = View.VISIBLE
        (fragments[0] as VideoLiveFragment).setRobotInfo(null)
    }

    /**
     * A scan does not bind directly. The event goes through the bus, so the subscriber performs
     * the bind, and other subscribers to RobotEvent receive it too.
     */
    override fun scanRobotSuccess(data: RobotInfoBean) {
        Common.rxBus.post(RobotEvent(true, data))
    }

    /**
     * A non-blank code binds through the bus. A blank code unbinds directly, without posting an
     * event.
     */
    override fun getRobotInfoSuccess(data: RobotInfoBean) {
        if (data.uniqueCode.isNotBlank()) {
            Common.rxBus.post(RobotEvent(true, data))
        } else if (data.uniqueCode.isBlank()) {
            unbind()
        }
    }

    override fun scanRobotFailed(message: String) {
        // The message is shown in a dialog whose callback does nothing.
        CommonDialog.show(context, message, true) {
        }
    }


    override fun onClick(v: View) {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing ends the rxBus subscription, so events after destruction no longer reach bind
        // or unbind and their views.
        disposable.dispose()
    }
}
