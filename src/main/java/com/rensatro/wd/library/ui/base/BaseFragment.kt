/*
 * Fragment base class that inflates `contentLayout` and calls `loadData` once, when the fragment
 * actually becomes visible. `setUserVisibleHint` handles the ViewPager case and `onHiddenChanged`
 * handles show and hide. Each change first pushes the new visibility down to child
 * `BaseFragment`s, then calls `tryLoadData`. `tryLoadData` can load data and then recurse into
 * visible children. The flags stay inert until `onActivityCreated` marks the view as created, and
 * they are reset when the view or fragment is destroyed.
 */
package com.rensatro.wd.library.ui.base

import android.os.Bundle
import android.support.annotation.IdRes
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.rensatro.wd.library.util.showToast

/**
 * 基础fragment, 维护一个mRootView容器
 */
abstract class BaseFragment : Fragment(), BaseFragmentInterFace {

    private var mRootView: View? = null

    private var isViewCreated = false
    private var isVisibleToUser = false
    /**
     * Backing flag for `isDataLoaded`; `tryLoadData` sets it after each `loadData` call.
     */
    private var isDataLoaded_ = false
    protected var isDataLoaded
        get() = this.isDataLoaded_
        set(value) {
            isDataLoaded_ = value
        }

    /**
     * 当前Fragment 是否被hidden,
     * ViewPager 不用此变量, 但是不保证正确.
     */
    private var isFragmentHidden = true

    private var isNeedReload = false

    /**
     * Always false here; a subclass returning true makes `tryLoadData` call `loadData` on every
     * qualifying visibility change, not just the first.
     */
    protected open fun isNeedReload(): Boolean {
        return isNeedReload
    }

    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to `container`
        // itself.
        mRootView = inflater.inflate(contentLayout, container, false)
        return mRootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initPresenter()
        isViewCreated = true
        // `setUserVisibleHint` may have run before the view existed and returned early, so the
        // hint is read again here.
        isVisibleToUser = userVisibleHint && !isHidden
        onFragmentFirstVisible()
        tryLoadData(true)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // This is stored even before the view exists, but dispatching and loading wait for
        // `onActivityCreated`.
        this.isVisibleToUser = isVisibleToUser
        dispatchParentVisibleState(isVisibleToUser)
        tryLoadData(true)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        this.isFragmentHidden = hidden
        dispatchParentHiddenState(hidden)
        tryLoadData(false)
    }

    /**
     * A top-level fragment counts as visible, while a parent that is not a `BaseFragment` counts
     * as not visible.
     */
    private fun isParentVisible(): Boolean {
        val parentFragment = parentFragment
        return (parentFragment == null
                ||  (parentFragment is BaseFragment
                && parentFragment.isVisibleToUser))
    }

    /**
     * Returns false only when there is no parent or the parent is a `BaseFragment` that is shown;
     * any other parent counts as hidden.
     */
    private fun isParentHidden(): Boolean {
        val parent = parentFragment ?:return false

        return if (parent is BaseFragment
                && !parent.isFragmentHidden) {
            false
        } else true

    }

    /**
     * fix In ViewPager Fragment, reload repeat,
     * whether the parent fragment is visible, it not visble ,cannot load.
     */
    fun tryLoadData(isViewPager: Boolean) {
        if (!isViewCreated) {
            return
        }

        // Example: after the first load `isDataLoaded` is true, so a later swipe back to the page
        // returns here unless `isNeedReload()` is true.
        if (!isNeedReload() && isDataLoaded) {
            return
        }

        // ViewPager path: needs this fragment's hint and a visible parent, then cascades to
        // children.
        if (isViewPager) {
            if (isVisibleToUser
                    && isParentVisible()) {

                loadData()
                isDataLoaded = true
                tryLoadChildData(true)
            }
        } else {
            // `isFragmentHidden` starts as true, so this branch loads only after
            // `onHiddenChanged(false)` has run.
            if (!isFragmentHidden
                    && !isParentHidden()) {

                loadData()
                isDataLoaded = true
                tryLoadChildData(false)
            }
        }
    }


    /**
     * 递归分发, 由于在已经设置 [setUserVisibleHint]后, 在 [onCreateView] 时并不会触发[setUserVisibleHint].
     * 因此在 [tryLoadData()]'s method 中添加方法.
     * 此时证明有设置ViewPager, 必须是同类型.
     * @param isViewPager 区分是ViewPager-Fragment 还是 普通-Fragment.
     */
    private fun tryLoadChildData(isViewPager: Boolean) {
        val fragmentManager = childFragmentManager
        val childFragments: List<Fragment> = fragmentManager.fragments
        if (childFragments.isEmpty()) return
        for (fragment in childFragments) {
            if (fragment is BaseFragment) {

                // Only children already visible in the same mode are asked, and each child
                // rechecks its own conditions.
                if ((fragment.isVisibleToUser && isViewPager)
                        || (!fragment.isFragmentHidden && !isViewPager)) {
                    fragment.tryLoadData(isViewPager)
                }
            }
        }
    }

    /**
     * This method passes the outer
     * [.setUserVisibleHint]  status to the inner child Fragment as an expression of itself
     * @param visible Corresponding to {[setUserVisibleHint]}.IsVisibleToUser.
     */
    private fun dispatchParentVisibleState(visible: Boolean) {
        if (!isViewCreated) {
            return
        }
        onFragmentVisibleChange(visible)

        val fragmentManager = childFragmentManager
        val childFragments: List<Fragment> = fragmentManager.fragments
        if (childFragments.isEmpty()) return
        for (fragment in childFragments) {
            if (fragment is BaseFragment) {
                // A child is visible only if both its own hint and the parent are visible. For
                // example, if the parent becomes invisible, every child gets false whatever its
                // hint.
                fragment.dispatchParentVisibleState((fragment.isVisibleToUser && visible))
            }
        }
    }

    private fun dispatchParentHiddenState(hidden: Boolean) {
        if (!isViewCreated) {
            return
        }
        onFragmentVisibleChange(!hidden)

        val fragmentManager = childFragmentManager
        val childFragments: List<Fragment> = fragmentManager.fragments
        if (childFragments.isEmpty()) return
        for (fragment in childFragments) {
            if (fragment is BaseFragment) {
                // A child counts as hidden if it is hidden itself or any ancestor is.
                fragment.dispatchParentHiddenState(fragment.isHidden || hidden)
            }
        }
    }

    override fun onDestroyView() {
        // A recreated view on this instance must load its data again.
        isViewCreated = false
        isDataLoaded_ = false
        super.onDestroyView()
    }

    override fun onDestroy() {
        // This restores the initial values, so no state carries over to another instance
        // lifecycle.
        isViewCreated = false
        isVisibleToUser = false
        isDataLoaded_ = false
        isFragmentHidden = true
        super.onDestroy()
    }

    fun <T : View> findViewById(@IdRes id: Int): T? {
        // Returns null before `onCreateView` or after the view is destroyed.
        return view?.findViewById(id)
    }

    fun showToast(text: CharSequence, duration: Int = Toast.LENGTH_SHORT) {
        // Does nothing while the fragment is detached from an activity.
        activity?.showToast(text, duration)
    }

    fun showToast(resId: Int, duration: Int = Toast.LENGTH_SHORT) {
        activity?.showToast(resId, duration)
    }
}
