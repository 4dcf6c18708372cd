package com.rensatro.wd.library.ui.base

interface BaseFragmentInterFace : BaseInterFace {

    /**
     * fragment第一次加载时调用, 该方法先于[loadData()]
     */
    fun onFragmentFirstVisible() {}

    /**
     * Called from tryLoadData, once per instance unless isNeedReload() returns true.
     */
    fun loadData() {}

    /**
     * @param isVisible 是否可见,
     * 此方法只保证在当前表现层面的可见性: fragment是否用户可见,
     * 与该fragment是否可以获得焦点, 接受用户事件无关:
     * 例如 Fragment在viewPager中, 它的页面被删减或者前移或者后移, 它的可见性值改变, 但却并不能让它获得焦点接受用户事件
     * @see BaseFragment.setUserVisibleHint
     * @see BaseFragment.onHiddenChanged
     * @see BaseFragment.dispatchParentVisibleState
     * @see BaseFragment.dispatchParentHiddenState
     */
    fun onFragmentVisibleChange(isVisible: Boolean) {}
}
