/*
 * Base quick adapter whose holders are always BaseRcViewHolder, so subclasses get its chainable
 * setters. Data defaults to a new mutable list.
 */
package com.rensatro.wd.library.adapter

import android.support.annotation.LayoutRes
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter

abstract class BaseRcQuickAdapter<T>(@LayoutRes layoutResId: Int, data: List<T>? = mutableListOf()) : BaseQuickAdapter<T, BaseRcViewHolder>(layoutResId, data as MutableList<T>?) {

    override fun createBaseViewHolder(view: View): BaseRcViewHolder {
        return BaseRcViewHolder(view)
    }
}
