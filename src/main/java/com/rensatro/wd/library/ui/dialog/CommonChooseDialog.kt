/*
 * Shows a bottom-anchored list picker and reports the tapped entry, or a tap on the close view, to
 * a callback. A companion show() stores the callback in a static field, packs the title and items
 * into the fragment arguments and shows the fragment. onCreate records which callback was current,
 * the click handlers read the static field, and onDestroy clears it. Because the callback lives
 * outside the arguments, it survives a configuration-change recreation, since the static field is
 * left alone in that case.
 */
package com.rensatro.wd.library.ui.dialog

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import com.rensatro.wd.library.R
import com.rensatro.wd.library.adapter.BaseRcQuickAdapter
import com.rensatro.wd.library.adapter.BaseRcViewHolder
import com.rensatro.wd.library.util.bindView

/**
 * 通用选择框
 */
class CommonChooseDialog : DialogFragment() {

    private val title: TextView by bindView(R.id.title)
    private val recycleView: RecyclerView by bindView(R.id.recyclerView)
    private val close: View by bindView(R.id.close)
    /**
     * Snapshot of the static listener taken in onCreate, used in onDestroy to tell whether a later
     * show() has since replaced it.
     */
    private var shownListener: OnSelectListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = true
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CommonDialog)
        shownListener = listener
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the shared listener only when destruction is final and no newer dialog has
        // installed its own; during rotation the recreated fragment still needs it.
        if (activity?.isChangingConfigurations != true && listener === shownListener) {
            listener = null
        }
        shownListener = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        /**调整位置，显示在底部*/
        dialog?.window?.let {
            // The window is configured before inflating, so the dialog animates from the bottom,
            // sits there and spans the full width with no decor padding.
            it.attributes.windowAnimations = R.style.BottomDialogAnimation
            it.setGravity(Gravity.BOTTOM)
            it.decorView.setPadding(0, 0, 0, 0)
            it.attributes.width = WindowManager.LayoutParams.MATCH_PARENT
        }
        return inflater.inflate(R.layout.common_choose_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A missing or blank title leaves the title view with whatever visibility the layout gives
        // it.
        arguments?.getString("title")?.let {
            if (it.isNotBlank()) {
                title.visibility = View.VISIBLE
                title.text = it
            }
        }
        val adapter = object : BaseRcQuickAdapter<String>(R.layout.common_choose_dialog_item, arguments?.getStringArrayList("items")) {
            override fun convert(helper: BaseRcViewHolder, item: String) {
                helper.setText(R.id.content, item)
            }
        }
        // If the adapter returns no item for the position, no callback runs, but the dialog is
        // still dismissed.
        adapter.setOnItemClickListener { _, _, position ->
            adapter.getItem(position)?.let {
                listener?.onSelect(position, it)
            }
            dismiss()
        }
        recycleView.layoutManager = LinearLayoutManager(context)
        recycleView.adapter = adapter
        //关闭
        close.setOnClickListener {
            listener?.onClose()
            dismiss()
        }
    }

    companion object {
        /**
         * Shared across instances, so a second show() before the first dialog is destroyed
         * overwrites the first caller's listener.
         */
        private var listener: OnSelectListener? = null

        /**
         * Wraps the lambda in a listener whose onClose keeps the interface's no-op default.
         */
        fun show(manager: FragmentManager, title: String, items:
        ArrayList<String>, body: (position: Int, item: String) -> Unit) {
            val o = object : OnSelectListener {
                override fun onSelect(position: Int, item: String) {
                    body(position, item)
                }
            }
            CommonChooseDialog.show(manager, title, items, o)
        }

        fun show(manager: FragmentManager, title: String, items: ArrayList<String>, listener: OnSelectListener) {
            this.listener = listener
            val dialog = CommonChooseDialog()
            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putStringArrayList("items", items)
            dialog.arguments = bundle
            dialog.show(manager, "tag")
        }

        interface OnSelectListener {
            fun onSelect(position: Int, item: String)
            fun onClose() = Unit
        }
    }
}
