/*
 * Shows a cancelable dialog that lists online users in a grid under a count heading. The companion
 * show method packs the count string and the user list into the arguments, and onViewCreated reads
 * them back, so the dialog must be opened through show or it stays empty. Tapping the close view
 * dismisses it.
 */
package com.rensatro.androidteacherside.ui.main.dialog

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView

import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.model.UserListBean
import com.rensatro.wd.library.adapter.BbAdapter
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.util.load

class LiveOnlineDialog : DialogFragment() {

    private val num by bindView<TextView>(R.id.live_online_num)
    private val gridView by bindView<GridView>(R.id.live_online_grid)
    private val close by bindView<View>(R.id.live_online_close)

    companion object {
        // Does nothing when the fragment has no fragment manager, so no dialog appears in that
        // case.
        fun show(fragment: Fragment, num: String, data: ArrayList<UserListBean.User>) {
            val bundle = Bundle()
            bundle.putString("num", num)
            bundle.putSerializable("data", data)
            val dialog = LiveOnlineDialog()
            dialog.arguments = bundle
            if (fragment.fragmentManager != null) {
                dialog.show(fragment.fragmentManager!!, "dialog")
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = true
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CommonDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_live_online, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let { bundle ->
            num.text = "${bundle.getString("num")!!}人"
            val data = bundle.getSerializable("data") as ArrayList<UserListBean.User>
            gridView.adapter = object : BbAdapter<UserListBean.User>(context, data, R.layout.recycle_item_live_online) {
                override fun convert(helper: ViewHolder, item: UserListBean.User) {
                    // A null photo is passed to the load helper as an empty string, together with
                    // the default avatar resource.
                    helper.getView<ImageView>(R.id.photo).load(item.photo?:"", false, R.mipmap.default_avatar)
                    helper.setText(R.id.name, item.name)
                }
            }
        }
        close.setOnClickListener {
            dismiss()
        }
    }
}
