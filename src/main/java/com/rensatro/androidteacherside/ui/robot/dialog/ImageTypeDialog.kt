/*
 * Lets the user pick categories from a three-column grid and returns the chosen ids as one
 * comma-separated string. show() stores the callback in the companion, creates the dialog and asks
 * RobotMediaPresenter to load categories. getRobotMediaCategorySuccess puts the ids and the loaded
 * list into the fragment arguments and then shows the dialog. onViewCreated rebuilds the selection
 * from those arguments, tile taps toggle entries in the ids list, and save hands the joined list
 * to the callback before dismissing.
 */
package com.rensatro.androidteacherside.ui.robot.dialog

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.app.AppCompatDialogFragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.model.CourseLibraryCategoryBean
import com.rensatro.androidteacherside.ui.robot.presenter.RobotMediaPresenter
import com.rensatro.androidteacherside.ui.robot.view.RobotMediaView
import com.rensatro.wd.library.adapter.BaseRcQuickAdapter
import com.rensatro.wd.library.adapter.BaseRcViewHolder
import com.rensatro.wd.library.ui.mvp.MvpDialogFragment
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.util.dp2px
import com.luck.picture.lib.decoration.GridSpacingItemDecoration

import android.widget.TextView

class ImageTypeDialog : MvpDialogFragment<RobotMediaPresenter>(), RobotMediaView{

    override val contentLayout: Int = R.layout.dialog_robot_media_image_type

    private val close by bindView<View>(R.id.close)
    private val recycler by bindView<RecyclerView>(R.id.recycler)
    private val save by bindView<View>(R.id.save)

    private val selected = ArrayList<String>()
    /**
     * The ids currently selected. The adapter reads this list on every bind, so it decides which
     * tiles are highlighted, and save joins it into the result.
     */
    private val ids = ArrayList<String>()

    companion object {

        // Shared by every instance, so only one callback exists at a time. Each show() replaces
        // it, and onDestroy clears it unless the activity is being recreated.
        private var listener: OnItemClickListener? = null

        interface OnItemClickListener {
            fun onItemClick(ids: String)
        }

        // ids is the current selection in the same ", "-separated form that save produces, so a
        // previous result can be passed straight back in.
        fun show(activity: AppCompatActivity, ids: String, body: (String) -> Unit) {
            this.listener = object : OnItemClickListener {
                override fun onItemClick(ids: String) {
                    body.invoke(ids)
                }
            }

            val dialog = ImageTypeDialog()
            dialog.initPresenter()
            // The dialog is not shown here; it is shown only from getRobotMediaCategorySuccess
            // when category data arrives.
            dialog.presenter.getRobotMediaCategory(activity, dialog, ids)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = true
        setStyle(AppCompatDialogFragment.STYLE_NORMAL, R.style.CommonDialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        dialog?.window?.run {
            run {
                attributes.windowAnimations = R.style.BottomDialogAnimation
                setGravity(Gravity.BOTTOM)
                decorView.setPadding(0, 0, 0, 0)
                attributes.width = WindowManager.LayoutParams.MATCH_PARENT
            }
        }

        close.setOnClickListener { dismiss() }

        val context = context
        recycler.layoutManager = GridLayoutManager(context, 3)
        // The arguments are set before show(), so they are present here and also survive
        // recreation of the fragment.
        val data = arguments?.getSerializable("data") as ArrayList<CourseLibraryCategoryBean>?
        arguments?.getString("ids")?.run {
            // Splits on ", ", which is the default separator of the joinToString used by save; for
            // example "3, 7" becomes ["3", "7"].
            split(", ").run {
                ids.addAll(this)
            }
        }
        val adapter = object : BaseRcQuickAdapter<CourseLibraryCategoryBean>(R.layout.item_robot_media_image_type, data) {

            override fun convert(helper: BaseRcViewHolder, item: CourseLibraryCategoryBean) {
                helper.getView<TextView>(R.id.name).run {
                    text = item.name
                    // The highlight is reset first because views are recycled; otherwise a
                    // recycled tile would keep the highlight of an earlier item.
                    isSelected = false
                    if (ids.contains(item.id.toString())) {
                        isSelected = true
                    }
                }
            }
        }
        adapter.setOnItemClickListener { _, v, position ->
            val item = data?.get(position)
            v?.run {
                if (item != null) {
                    // Flips the tile and updates ids to match. Tapping the item with id 5 when ids
                    // is [3, 7] gives [3, 7, 5], and tapping it again removes the 5.
                    v.isSelected = !v.isSelected
                    if (v.isSelected) {
                        selected.add(position.toString())
                        ids.add(item.id.toString())
                    } else {
                        selected.remove(position.toString())
                        ids.remove(item.id.toString())
                    }
                }
            }
        }
        recycler.adapter = adapter
        recycler.addItemDecoration(GridSpacingItemDecoration(3, recycler.context.dp2px(16f), false))

        save.setOnClickListener {
            listener?.run {
                // Blank entries are dropped before joining with ", ", so the result holds only
                // non-blank ids.
                onItemClick(ids.filter {
                    it.isNotBlank()
                }.joinToString())
            }
            dismiss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (activity?.isChangingConfigurations != true) listener = null
    }

    override fun getRobotMediaCategorySuccess(
        activity: AppCompatActivity, dialog: ImageTypeDialog, ids: String,
        data: MutableList<CourseLibraryCategoryBean>?
    ) {

        // If data is null, nothing is shown, and the callback set by show() stays until the next
        // show() replaces it.
        data?.run {
            // The list is copied into an ArrayList because putSerializable needs a Serializable
            // value, and MutableList is only an interface.
            dialog.arguments = Bundle().apply {
                putString("ids", ids)
                putSerializable("data", ArrayList(data))
            }
            if(activity.supportFragmentManager!=null)
            dialog.show(activity.supportFragmentManager, "dialog")
        }
    }
}
