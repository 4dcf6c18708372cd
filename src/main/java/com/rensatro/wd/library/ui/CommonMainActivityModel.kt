/*
 * Base for a main screen whose pages sit in a ViewPager with a matching TabLayout of custom tab
 * views. Subclasses supply the tabs through initTabItemList, which initView copies into data
 * before building the adapter and one inflated view per tab. data is the single source: tab views
 * are always rebuilt from it by index. Each setter changes an entry and then rebuilds all tab
 * views.
 */
package com.rensatro.wd.library.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.rensatro.wd.library.R
import com.rensatro.wd.library.adapter.BaseFragmentPagerAdapterV4
import com.rensatro.wd.library.ui.base.BasePresenter
import com.rensatro.wd.library.ui.mvp.MvpActivity
import com.rensatro.wd.library.util.bindView

/**
 * app主activity
 */
abstract class CommonMainActivityModel<T : BasePresenter<*>> : MvpActivity<T>() {

    /**
     * lateinit and assigned in initView, so addTabItem and the setters must not run before
     * initData.
     */
    private lateinit var adapter :CommonMainTabAdapter
    protected val viewPager by bindView<ViewPager>(R.id.view_pager)
    protected val tabLayout by bindView<TabLayout>(R.id.tab_layout)
    /**
     * Entry i matches pager page i and tab i; after setup only addTabItem appends to it.
     */
    protected val data = ArrayList<TabItemData>()
    override val isTitleBar = false
    override val isDoubleExit = true
    override val contentLayout = R.layout.common_activity_main

    override fun initData(savedInstanceState: Bundle?) {
        initView()
        initListener()
    }

    private fun initView() {
        data.addAll(initTabItemList())
        adapter = CommonMainTabAdapter(getFragments(data))
        viewPager.adapter = adapter
        // Every page stays alive: for example, 4 tabs give a limit of 4, so switching tabs never
        // destroys a fragment.
        viewPager.offscreenPageLimit = adapter.count
        (0 until data.size).forEach {
            tabLayout.addTab(tabLayout.newTab().setCustomView(getTabItemView(it)))
        }
    }

    private fun initListener() {
        // Swiping selects the matching tab, and selecting a tab moves the pager, so both stay in
        // step.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(viewPager))
    }

    open fun skip(index:Int){
        viewPager.setCurrentItem(index,false)
    }

    protected open fun addTabItem(item:TabItemData){
        data.add(item)
        // The new item is already last in data, so its view is built from index data.size - 1, and
        // its page is appended at position count.
        tabLayout.addTab(tabLayout.newTab().setCustomView(getTabItemView(data.size - 1)))
        adapter.addData(item.fragment, adapter.count)
        adapter.notifyDataSetChanged()
        // Once a sixth tab is added, the tab strip switches to scrollable mode.
        if(data.size >= 6){
            tabLayout.tabMode = TabLayout.MODE_SCROLLABLE
        }
        setUpTabBadge()
    }

    protected open fun setTabTitle(index: Int,title:String){
        // Out-of-range indexes are ignored; setIcon and setTabBadgeText use the same check.
        if(data.size > index) {
            data[index].title = title
            setUpTabBadge()
        }
    }

    protected open fun setIcon(index: Int,icon:Int){
        if(data.size > index) {
            data[index].icon = icon
            setUpTabBadge()
        }
    }

    protected open fun setTabBadgeText(index:Int,text:String?){
        if(data.size > index) {
            data[index].badge = text
            setUpTabBadge()
        }
    }

    /**
     * 初始化tab元素列表
     */
    protected abstract fun initTabItemList():ArrayList<TabItemData>

    /**
     * Each tab gets a freshly inflated view instead of updating the old one, which is first
     * detached from its parent.
     */
    private fun setUpTabBadge(){

        (0..adapter.count).forEach {
            val tab = tabLayout.getTabAt(it)
            val tabLayout = tab?.customView
            if(tabLayout != null){
                (tabLayout.parent as? ViewGroup)?.removeView(tabLayout)
            }
            tab?.customView = getTabItemView(it)
        }
        // Fresh views start unselected, so the current tab's view is marked selected again.
        tabLayout.getTabAt(tabLayout.selectedTabPosition)?.customView?.isSelected = true
    }

    @SuppressLint("InflateParams")
    private fun getTabItemView(position:Int):View{
        val view = LayoutInflater.from(this@CommonMainActivityModel).inflate(R.layout.common_view_main_tab_item,null)
        val data = this.data[position]
        view.findViewById<ImageView>(R.id.icon)?.setImageResource(data.icon)
        view.findViewById<TextView>(R.id.title)?.text = data.title
        val badge = view.findViewById<TextView>(R.id.bodge_text)
        // A null badge hides the badge view; any non-null text, even an empty string, shows it.
        if(data.badge != null){
            badge?.text = data.badge
            badge?.visibility = View.VISIBLE
        }else{
            badge?.visibility = View.GONE
        }
        // The listener captures position, so a view built for index 2 always jumps to page 2
        // without animation.
        view.setOnClickListener {
            skip(position)
        }
        return view
    }

    private fun getFragments(tabs:List<TabItemData>):SparseArray<Fragment>{
        val array = SparseArray<Fragment>()
        tabs.forEachIndexed { index, data ->
            array.put(index, data.fragment)
        }
        return array
    }

    private inner class CommonMainTabAdapter(fragmentList: SparseArray<Fragment>) : BaseFragmentPagerAdapterV4(this@CommonMainActivityModel, fragmentList)

    data class TabItemData(val fragment: Fragment,var title:String,var icon:Int,var badge:String?)
}
