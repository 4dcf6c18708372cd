/*
 * Feeds a ViewPager from a SparseArray of fragments keyed by page position. The page count is the
 * array size. getItemId and getItemPosition work out page identity from the fragment's hash code
 * and its place in the array. This lets notifyDataSetChanged, triggered by addData, decide which
 * pages to keep and which to rebuild.
 */
package com.rensatro.wd.library.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.util.SparseArray
import android.view.ViewGroup

open class BaseFragmentPagerAdapterV4 @JvmOverloads constructor(manager: FragmentManager, private val fragmentList: SparseArray<Fragment>) : FragmentPagerAdapter(manager) {

    constructor(activity: FragmentActivity, fragmentList: SparseArray<Fragment>)
            : this(activity.supportFragmentManager, fragmentList)

    override fun getCount(): Int {
        return fragmentList.size()
    }

    /**
     * getItem中固定写法
     * 通过创建的fragments的长度，来得到fragments的对象
     */
    override fun getItem(position: Int): Fragment {
        // Lookups go by key, not by index. A position at or beyond the size gets the fragment
        // stored under key 0.
        return if (position < fragmentList.size()) fragmentList.get(position) else fragmentList.get(0)
    }

    /**
     * 根据adapter的当前的item对象的hashcode判断是否需要更新
     * notifyDataSetChanged时调用
     *
     * @return 如果FragmentManager中的List对象已经存在，就不要再去创建新的对象，
     * ViewPager中已经存在，就不会随便去更新对象，直接会复用来设置
     */
    override fun getItemId(position: Int): Long {
        val fragment = fragmentList.get(position)
        // A missing key gives id -1. Because the id comes from the fragment itself, replacing the
        // fragment at a position changes the id, so FragmentPagerAdapter creates the new fragment
        // instead of reusing its cached one.
        return fragment?.hashCode()?.toLong() ?: -1
    }

    /**
     * 在调用notifyDataSetChanged时，会调用这个方法
     * 用于判断FragmentAdapter中是否还存在这个fragment，如果存在就不会更新。
     *
     * @return POSITION_NONE数值为-2 判断这个位置对应的fragment有没有Position。
     */
    override fun getItemPosition(item: Any): Int {
        // A fragment no longer in the array yields -1, which maps to POSITION_NONE so the pager
        // removes that page. Otherwise the array index is returned.
        val indexOfValue = fragmentList.indexOfValue(item as Fragment?)
        return if (indexOfValue == -1) {
            POSITION_NONE
        } else indexOfValue
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        super.destroyItem(container, position, `object`)
    }

    /**
     * @param fragment 传入新的fragment数据
     * @param position 对应的postion上切换fragment
     */
    fun addData(fragment: Fragment, position: Int) {
        // put overwrites any fragment already stored under that key.
        fragmentList.put(position, fragment)
        notifyDataSetChanged()
    }

}
