/*
 * Shows a drop-down list of robot type titles under an anchor view and reports the chosen type
 * through a callback. `show` builds the popup, opens it, and stores the callback in a listener
 * held by the companion object, so all instances share one listener. Tapping a row converts the
 * title back to a `RobotTypeEnum` with `setValue`, passes it to that listener and dismisses the
 * popup. On dismiss, the listener is cleared only if no later `show` call has replaced it.
 */
package com.rensatro.androidteacherside.ui.robot.pop

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.chad.library.adapter.base.BaseQuickAdapter
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.model.RobotTypeEnum
import com.rensatro.wd.library.adapter.BaseRcQuickAdapter
import com.rensatro.wd.library.adapter.BaseRcViewHolder

class RobotMediaListTypePop(context: Context) : PopupWindow(context) {
    companion object {
        interface OnSelectListener {
            fun onSelect(type: RobotTypeEnum)
        }

        /**
         * There is one slot for all popups, so each call to `show` overwrites the callback of any
         * popup opened before it.
         */
        private var listener: OnSelectListener? = null

        fun show(view: View, body: (RobotTypeEnum) -> Unit) {
            val pop = RobotMediaListTypePop(view.context)
            // The popup is offset 10 pixels to the right and 10 pixels up from the anchor's
            // lower-left corner.
            pop.showAsDropDown(view, 10, -10)

            listener = object : OnSelectListener {
                override fun onSelect(type: RobotTypeEnum) {
                    body.invoke(type)
                }
            }
            val current = listener
            // The identity check keeps callbacks from being lost: if popup A is still closing
            // after popup B was shown, A's dismiss sees B's listener and leaves it in place.
            pop.setOnDismissListener { if (listener === current) listener = null }
        }
    }

    private val mPopView by lazy {
        // The layout is inflated with no parent, so the root's own layout params are ignored;
        // `setPopupWindow` then sets the size to wrap content.
        LayoutInflater.from(context).inflate(R.layout.pop_class_schedule_library_type, null)
    }
    private val recycle by lazy {
        mPopView.findViewById<RecyclerView>(R.id.recycle)
    }

    init {
        setPopupWindow()
    }

    @SuppressLint("InlinedApi")
    private fun setPopupWindow() {
        this.contentView = mPopView// 设置弹出窗体的View
        this.width = ViewGroup.LayoutParams.WRAP_CONTENT // 设置弹出窗体的宽
        this.height = ViewGroup.LayoutParams.WRAP_CONTENT

        this.isFocusable = true// 设置弹出窗体可获取焦点
        // The popup needs a background drawable set for outside touches to dismiss it on older
        // Android versions; a transparent one keeps the layout's own look.
        this.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        this.isOutsideTouchable = true
        recycle.layoutManager = LinearLayoutManager(recycle.context)
        // The adapter is built from this same list, so a clicked row's position indexes it
        // directly when the listener fires.
        val data = RobotTypeEnum.getTitleList()
        val adapter = object : BaseRcQuickAdapter<String>(
                R.layout.recycle_item_class_schedule_library_type, data) {
            override fun convert(helper: BaseRcViewHolder, item: String) {
                helper.setText(R.id.content, item)
            }
        }
        adapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {

                // If the popup was built without `show`, or its listener has already been cleared,
                // the listener is null and the click only dismisses the popup.
                listener?.onSelect(RobotTypeEnum.setValue(data.get(position)))

                this@RobotMediaListTypePop.dismiss()
            }

        }
        recycle.adapter = adapter

    }
}
