/*
 * Shows a drop-down list of course type titles under an anchor view and reports the tapped title
 * to a caller-supplied lambda. The companion's show builds the popup. Its init inflates the layout
 * and fills the list from CourseTypeEnum.getTitleList, and show then stores the lambda in a single
 * listener shared by all instances. Tapping a row calls that listener and dismisses the popup, and
 * dismissal clears the listener.
 */
package com.rensatro.androidteacherside.ui.schedule.pop

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.PopupWindow
import com.chad.library.adapter.base.BaseQuickAdapter
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.model.CourseTypeEnum
import com.rensatro.wd.library.adapter.BaseRcQuickAdapter
import com.rensatro.wd.library.adapter.BaseRcViewHolder

class ClassScheduleLibraryTypePop(context: Context) : PopupWindow(context) {

    companion object {
        interface OnSelectListener{
            fun onSelect(name:String)
        }

        /**
         * Because this lives in the companion, one slot serves every popup, and a second call to
         * show replaces the callback of any popup already open.
         */
        private var listener: OnSelectListener? = null

        fun show(view:View,body:(name:String)->Unit) {
            val pop = ClassScheduleLibraryTypePop(view.context)
            // The offsets are in pixels: 10 to the right and 10 up from the anchor's bottom-left
            // corner.
            pop.showAsDropDown(view, 10, -10)
            // The listener is assigned after the popup is shown, which still works because the
            // click handler reads it only when a row is tapped.
            listener = object :OnSelectListener{
                override fun onSelect(name: String) {
                    body(name)
                }
            }
            // Clearing the callback on dismiss stops the companion from holding the caller's
            // lambda after the popup closes.
            pop.setOnDismissListener { listener = null }
        }
    }

    private val mPopView by lazy {
        LayoutInflater.from(context).inflate(R.layout.pop_class_schedule_library_type,null)
    }

    private val recycle by lazy {
        mPopView.findViewById<RecyclerView>(R.id.recycle)
    }

    init {
        setPopupWindow()
    }

    @SuppressLint("InlinedApi")
    private fun setPopupWindow() {
        this.contentView = mPopView
        this.width = FrameLayout.LayoutParams.WRAP_CONTENT
        this.height = FrameLayout.LayoutParams.WRAP_CONTENT
        this.isFocusable = true
        // A transparent background, together with the focusable and outside-touchable flags, lets
        // a touch outside the window or the back key dismiss it.
        this.setBackgroundDrawable(ColorDrawable(0x00000000))
        this.isOutsideTouchable = true

        recycle.layoutManager = LinearLayoutManager(recycle.context)

        val data = CourseTypeEnum.getTitleList()
        val adapter = object : BaseRcQuickAdapter<String>(
            R.layout.recycle_item_class_schedule_library_type,
            data
        ) {
            override fun convert(helper: BaseRcViewHolder, item: String) {
                helper.setText(R.id.content,item)
            }
        }

        adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            listener?.onSelect(data[position])
            dismiss()
        }

        recycle.adapter = adapter
    }
}
