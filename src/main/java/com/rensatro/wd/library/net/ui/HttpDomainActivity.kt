/*
 * Shows a full-screen, dialog-styled picker of base URLs and saves the chosen one to
 * NetConfig.currentUrl. onCreate finds the current URL in the list and appends it if it is
 * missing, so it always has a row to highlight. Tapping a row stores its index in mPosition and
 * calls notifyDataSetChanged, and MyAdapter colors the matching row. Typing a URL by hand appends
 * it to the same list and then simulates a tap on the new last row. The confirm button writes
 * items[mPosition] to NetConfig and finishes, while cancel finishes without changing anything.
 */
package com.rensatro.wd.library.net.ui

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import com.rensatro.wd.library.R
import com.rensatro.wd.library.config.NetConfig
import com.rensatro.wd.library.util.dp2px
import com.rensatro.wd.library.util.isBlank
import com.rensatro.wd.library.util.showToast

class HttpDomainActivity : Activity() {

    /**
     * Holds the rows in display order and is shared by reference with MyAdapter, so adding to it
     * shows up in the list after the next redraw; index 0 is reserved for manual entry and is
     * never saved as a URL.
     */
    private val items = arrayListOf(
            "手动输入",
            "https://online.company.example/app/",
            "https://test.company.example/app/",
            "http://192.168.0.191:8080/"
    )

    /**
     * Index into items of the selected row, or -1 for no selection; MyAdapter reads it directly to
     * choose each row's text color.
     */
    private var mPosition = -1

    private lateinit var adapter: BaseAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        this.adapter = MyAdapter(this, items)
        // indexOf compares strings exactly, so a stored URL that differs from every preset (for
        // example by a trailing slash) is appended as a fifth row at index 4 and selected.
        mPosition = items.indexOf(NetConfig.currentUrl)
        if (-1 == mPosition) {
            items.add(NetConfig.currentUrl)
            mPosition = items.indexOf(NetConfig.currentUrl)
        }
        // The content view is built only after mPosition is settled, because the ListView setup
        // reads it.
        setContentView(getContentView())
    }

    private fun getContentView(): View {
        return LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundResource(R.drawable.bg_dialog_round_white)
            addView(TextView(this@HttpDomainActivity).apply {
                setTextColor(ContextCompat.getColor(context, R.color.black))
                textSize = 16f
                setPadding(dp2px(context, 10f), dp2px(context, 20f), dp2px(context, 10f), dp2px(context, 10f))
                gravity = Gravity.CENTER
                text = "请选择域名"
            }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            addView(View(context).apply {
                setBackgroundColor(Color.parseColor("#f3f3f3"))
            }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(context, 1f)))
            addView(ListView(context).apply {
                divider = ColorDrawable(0xfff3f3f3.toInt())
                dividerHeight = dp2px(this@HttpDomainActivity, 1f)
                adapter = this@HttpDomainActivity.adapter
                if (mPosition != -1) {
                    this.setItemChecked(mPosition, true)
                }
                this.onItemClickListener = object : AdapterView.OnItemClickListener {
                    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                        // The first entry lets the user type a domain by hand
                        if (position == 0) {
                            val editText = EditText(this@HttpDomainActivity)
                            AlertDialog.Builder(this@HttpDomainActivity)
                                    .setTitle("手动输入域名")
                                    .setView(editText)
                                    .setPositiveButton("确定", object : DialogInterface.OnClickListener {
                                        override fun onClick(dialog: DialogInterface?, which: Int) {
                                            // Blank input leaves items and the selection
                                            // unchanged.
                                            if (!editText.isBlank()) {
                                                items.add(editText.text.toString())
                                                // The new row is always at items.size - 1, which is
                                                // at least 4, so the simulated click takes the else
                                                // branch below: it sets mPosition to that index and
                                                // redraws the list, which also makes the adapter see
                                                // the larger data size.
                                                this@apply.performItemClick(null, items.size - 1, 0)
                                                dialog?.dismiss()
                                            }
                                        }
                                    }).show()
                        } else {
                            // Only records the choice; nothing is saved until the confirm button
                            // is pressed.
                            mPosition = position
                            // A redraw is needed because the highlight comes from getView
                            // comparing each position with mPosition, not from the ListView's own
                            // checked state.
                            this@HttpDomainActivity.adapter.notifyDataSetChanged()
                        }
                    }

                }
            }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            addView(View(context).apply {
                setBackgroundColor(Color.parseColor("#f3f3f3"))
            }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(context, 1f)))
            addView(LinearLayout(context).apply {
                addView(TextView(context).apply {
                    setBackgroundResource(R.drawable.bg_dialog_left_white)
                    setTextColor(Color.parseColor("#a1a1a1"))
                    textSize = 14f
                    gravity = Gravity.CENTER
                    text = "取消"
                    setOnClickListener {
                        this@HttpDomainActivity.finish()
                    }
                }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f))
                addView(View(context).apply {
                    setBackgroundColor(Color.parseColor("#f3f3f3"))
                }, LinearLayout.LayoutParams(dp2px(context, 1f), ViewGroup.LayoutParams.MATCH_PARENT))
                addView(TextView(context).apply {
                    setBackgroundResource(R.drawable.bg_dialog_right_white)
                    setTextColor(Color.parseColor("#42369a"))
                    textSize = 14f
                    gravity = Gravity.CENTER
                    text = "确定"
                    setOnClickListener {
                        // The -1 check covers the case where no row index has been recorded in
                        // mPosition.
                        if (mPosition == -1) {
                            showToast(this@HttpDomainActivity, "请选择")
                        } else {
                            // Index 0 can never be saved because tapping it opens the input dialog
                            // instead of setting mPosition.
                            val url = items[mPosition]
                            NetConfig.currentUrl = url
                            this@HttpDomainActivity.finish()
                        }
                    }
                }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f))
            }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(context, 50f)))
        }
    }

    private class MyAdapter(val context: HttpDomainActivity, val data: ArrayList<String>) : BaseAdapter() {
        override fun getItem(position: Int): String = data[position]
        override fun getItemId(position: Int): Long = position.toLong()
        override fun getCount(): Int = data.size
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // Reuses the recycled row when it is a TextView and otherwise builds a new one with
            // the shared styling.
            var view: TextView = convertView as? TextView ?: getView()
            view.text = getItem(position)
            // The selected row gets the highlight color and every other row is reset to the
            // default, so recycled views don't keep a stale highlight.
            view.setTextColor(Color.parseColor(if (context.mPosition == position) "#b35c44" else "#424242"))
            return view
        }

        private fun getView(): TextView {
            return TextView(context).apply {
                setBackgroundResource(R.color.white)
                setTextColor(Color.parseColor("#424242"))
                textSize = 14f
                setPadding(0, dp2px(context, 10f), 0, dp2px(context, 10f))
                gravity = Gravity.CENTER
            }
        }

    }
}
