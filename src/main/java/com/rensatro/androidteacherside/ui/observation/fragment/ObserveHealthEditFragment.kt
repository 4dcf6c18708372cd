/*
 * Shows one observation child item as a row of tabs over a swipeable pager, with one
 * ObserveHealthEditSubFragment per sub-item. The factories pack the item, the student and some
 * navigation flags into the fragment's arguments. Lazy properties read them back on first access
 * and fall back to 0, "" or false when a key is absent. When the fragment first becomes visible,
 * onFragmentFirstVisible fills titles and fragments side by side, so index i in both means the
 * same sub-item. It then links the pager and the tab strip both ways, and updateTabView restyles a
 * tab's text whenever its selection changes.
 */
package com.rensatro.androidteacherside.ui.observation.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.util.SparseArray
import android.widget.LinearLayout
import android.widget.TextView
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.model.ObserveChildItemBean
import com.rensatro.androidteacherside.model.ObserveClassStatisicsUnderDomainBean
import com.rensatro.androidteacherside.model.ObserveItemQuestionBean
import com.rensatro.androidteacherside.model.ObserveMainStatistcsBean
import com.rensatro.androidteacherside.model.ObserveRecordFeedbackBean
import com.rensatro.androidteacherside.model.ObserveStudentHistoryBean
import com.rensatro.androidteacherside.model.ObserveStudentMonthOverviewBean
import com.rensatro.androidteacherside.model.ObserveWeidouphotoBean
import com.rensatro.androidteacherside.ui.observation.presenter.ObservationPresenter
import com.rensatro.androidteacherside.ui.observation.view.ObservationView
import com.rensatro.wd.library.adapter.BaseFragmentPagerAdapterV4
import com.rensatro.wd.library.ui.mvp.MvpFragment
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.widget.WrapContentViewPager
import com.rensatro.wd.library.widget.shortLineTablayout.TabLayout

class ObserveHealthEditFragment : MvpFragment<ObservationPresenter>(),ObservationView{

    override val contentLayout: Int = R.layout.fragment_observe_health_edit
    private val tablayout: TabLayout by bindView(R.id.frag_observe_health_edit_tablayout)
    private val viewpager: WrapContentViewPager by bindView(R.id.frag_observe_health_edit_tablayout_viewpager)
    /**
     * Keyed by page position 0..n-1 and filled in the same order as titles; the adapter and
     * onPageSelected both look pages up by that position.
     */
    private val fragments = SparseArray<Fragment>()
    /**
     * This is null when the fragment is built by getInstance(type), because that factory stores no
     * DATA; with no data, no pages or tabs are built.
     */
    private val mData: ObserveChildItemBean.Item? by lazy {
        arguments?.getSerializable(DATA) as ObserveChildItemBean.Item?
    }
    private val mStudentId: Int by lazy {
        arguments?.getInt(STUDENT_ID) ?: 0
    }
    private val mStudentName: String by lazy {
        arguments?.getString(STUDENT_NAME) ?: ""
    }

    /**
     * Neither factory here stores START_DATE or END_DATE, so for instances made by them these
     * resolve to "".
     */
    private val mStartDate: String by lazy {
        arguments?.getString(START_DATE) ?: ""
    }
    private val mEndDate: String by lazy {
        arguments?.getString(END_DATE) ?: ""
    }

    private val mChildItemName: String by lazy {
        arguments?.getString(CHILD_ITEM_NAME) ?: ""
    }

    private val mFromMainItemOver: Boolean by lazy {
        arguments?.getBoolean(FROM_MAINITEM_OVER,false) ?: false
    }

    private val mFromMonthOverview: Boolean by lazy {
        arguments?.getBoolean(FROM_MONTH_OVERVIEW,false) ?: false
    }

    private val mComeFromFirstMainItemOver: Boolean by lazy {
        arguments?.getBoolean(COME_FROM_FIRST_MAINITEM_OVER,false) ?: false
    }

    companion object {
        /**
         * Stores only TYPE, so every lazy argument above takes its default value.
         */
        fun getInstance(type:Int) : ObserveHealthEditFragment{
            val healthEditFragment = ObserveHealthEditFragment()
            val bundle = Bundle()
            bundle.putInt(TYPE,type)
            healthEditFragment.arguments = bundle
            return healthEditFragment
        }

        /**
         * The three booleans are not used by this fragment itself; they are handed unchanged to
         * each sub-fragment it creates.
         */
        fun getInstance(data: ObserveChildItemBean.Item, studentId: Int,
                        studentName: String,childItemName : String,
                        fromMainitemOver : Boolean, comeFromFirst : Boolean,fromMonthOverview:Boolean) : ObserveHealthEditFragment{
            val healthEditFragment = ObserveHealthEditFragment()
            val bundle = Bundle()
            bundle.putSerializable(DATA,data)
            bundle.putInt(STUDENT_ID,studentId)
            bundle.putString(STUDENT_NAME,studentName)
            bundle.putString(CHILD_ITEM_NAME,childItemName)
            bundle.putBoolean(FROM_MAINITEM_OVER,fromMainitemOver)
            bundle.putBoolean(COME_FROM_FIRST_MAINITEM_OVER,comeFromFirst)
            bundle.putBoolean(FROM_MONTH_OVERVIEW,fromMonthOverview)
            healthEditFragment.arguments = bundle
            return healthEditFragment
        }

        const val TYPE = "type"
        const val STUDENT_ID = "student_id"
        const val STUDENT_NAME = "student_name"
        const val CHILD_ITEM_NAME = "child_item_name"
        const val TYPE_HEALTH = 1

        const val DATA = "data"
        const val START_DATE = "start_date"
        const val END_DATE = "end_date"

        const val FROM_MAINITEM_OVER = "from_mainitem_over"
        const val FROM_MONTH_OVERVIEW = "from_month_overview"

        const val COME_FROM_FIRST_MAINITEM_OVER = "oome_from_first_mainitem_over"

        const val TYPE_LANGUAGE = 2
        const val TYPE_SOCIETY = 3
        const val TYPE_SCIENCE = 4
        const val TYPE_ART = 5

    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        // i advances with each added title, so the SparseArray keys run 0,1,2,… in step with
        // titles; for example, three sub-items give keys 0–2 and three titles.
        var i = 0
        mData?.childItemList?.forEach {
            titles.add(it.childItemName)
            fragments.put(i,ObserveHealthEditSubFragment.getInstance(it.childItemId,
                    mStudentId,mStudentName,mFromMainItemOver,mComeFromFirstMainItemOver,mFromMonthOverview))
            i++
        }

        // getPageTitle indexes titles by the same position the adapter uses for fragments, so the
        // two collections must stay the same length.
        viewpager.adapter = object : BaseFragmentPagerAdapterV4(childFragmentManager,fragments){
            override fun getPageTitle(position: Int): CharSequence? {
                return titles[position]
            }

        }
        // The limit equals the page count, which keeps every sub-fragment alive; with 4 pages the
        // limit is 4, so no page is torn down while swiping between them.
        viewpager.offscreenPageLimit = fragments.size()
        viewpager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tablayout))
        viewpager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tablayout))

        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // The cast assumes every page is an ObserveHealthEditSubFragment, which holds because
            // the loop above only puts those into fragments.
            override fun onPageSelected(position: Int) {
                viewpager.reMeasureCurrentPage(position)
                (fragments.get(position) as ObserveHealthEditSubFragment).cannotReload()
            }
        })

        // The first listener moves the pager when a tab is tapped; the second restyles tabs, and a
        // reselected tab keeps the selected look.
        tablayout.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(viewpager))
        tablayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab: TabLayout.Tab?) {
                updateTabView(tab,true)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                updateTabView(tab,false)
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
                updateTabView(tab,true)
            }

        })
        // This runs after the adapter is assigned, so the tab strip can take its tabs from the
        // adapter's page titles.
        tablayout.setupWithViewPager(viewpager)
        // Styles the first tab as selected directly; when there are no sub-items, getTabAt(0)
        // returns null and this does nothing.
        tablayout.getTabAt(0)?.let { updateTabView(it,true) }
    }

    fun getData() {

    }

    override fun onFragmentVisibleChange(isVisible: Boolean) {
        super.onFragmentVisibleChange(isVisible)

    }

    /**
     * Filled only in onFragmentFirstVisible, in step with fragments, and read by page position.
     */
    private var titles = ArrayList<String>()

    /**
     * Walks the tab strip's views to reach the text: child 0 of tablayout is the LinearLayout of
     * tabs, the tab's position picks its container, and child 1 of that container is the TextView.
     * A null tab falls back to position 0. These casts throw if the view structure differs.
     */
    private fun updateTabView(tab: TabLayout.Tab?, isSelected: Boolean) {
        val child1 = tablayout.getChildAt(0) as LinearLayout
        val textContain = child1.getChildAt(tab?.position ?: 0) as LinearLayout
        val tabChild2 = textContain.getChildAt(1) as TextView
        // The paint is read here; the result is not used
        tabChild2.paint
        // Selected tabs get the rounded drawable and white text, and unselected tabs get a
        // transparent background and gray text; both use size 14, so only colour and background
        // change.
        if (isSelected) {
            tabChild2.setBackgroundResource(R.drawable.shape_observe_student_overview_health)
            tabChild2.setTextColor(ContextCompat.getColor(context, R.color.white))
            tabChild2.setTextSize(14f)
        } else {
            tabChild2.setBackgroundColor(ContextCompat.getColor(context,R.color.transparent))
            tabChild2.setTextColor(ContextCompat.getColor(context, R.color.gray_ffa4a4a4))
            tabChild2.setTextSize(14f);
        }
    }
}
