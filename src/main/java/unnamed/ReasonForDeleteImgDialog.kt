/*
 * A bottom dialog that lists delete reasons in a two-column grid and returns the chosen reason
 * ids, joined with ";", plus the typed custom reason through a callback. The static show() stores
 * the callback and host activity in companion fields. It passes the preselected ids and the reason
 * list through arguments, then shows the dialog. onViewCreated reads those arguments, seeds the
 * ids list, binds the grid and keeps ids in step with taps. Save hands the result to the callback,
 * and onDestroy clears the companion fields.
 */
package unnamed

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.model.DeleteReason
import com.rensatro.androidteacherside.ui.circle.presenter.CirclePresenter
import com.rensatro.androidteacherside.ui.circle.view.CircleView
import com.rensatro.wd.library.adapter.BaseRcQuickAdapter
import com.rensatro.wd.library.adapter.BaseRcViewHolder
import com.rensatro.wd.library.ui.mvp.MvpDialogFragment
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.util.dp2px
import com.luck.picture.lib.decoration.GridSpacingItemDecoration

/**
 * 删除原因选择弹窗
 */

class ReasonForDeleteImgDialog : MvpDialogFragment<CirclePresenter>(), CircleView {

    override val contentLayout: Int
        get() = R.layout.dialog_for_delete_img

    private val recycler by bindView<RecyclerView>(R.id.recycler)
    private val save by bindView<View>(R.id.save)
    private val otherReason by bindView<EditText>(R.id.other_reason)

    /**
     * Adapter positions, stored as strings, of items toggled on during this session; preselected
     * ids from the arguments are not added here.
     */
    private val selected = ArrayList<String>()
    /**
     * Reason ids currently chosen, seeded from the "ids" argument; the grid binding reads it to
     * mark items selected, and the save handler reads it to build the result.
     */
    val ids = ArrayList<String>()


    companion object {
        // Companion fields are shared by every instance, so they reflect only the most recent
        // show() call until onDestroy clears them.
        private var mDialog: ReasonForDeleteImgDialog? = null
        private var mContext: AppCompatActivity? = null
        private var mutableMap: HashMap<String, String> = HashMap()
        private var listener: OnItemClickListener? = null
        interface OnItemClickListener {
            fun onItemClick(
                ids: String, //删除原因id集合
                reasonCreat: String //自定义原因
            )
        }

        fun show(
            activity: AppCompatActivity,
            ids: String,
            reasons: List<DeleteReason>,
            body: (String, String) -> Unit
        ) {
            listener = object : OnItemClickListener {
                override fun onItemClick(ids: String, reasonCreat: String) {
                    return body(ids, reasonCreat)
                }
            }
            mContext = activity
            val bundle = Bundle()
            bundle.apply {
                putString("ids", ids)
                // The list is copied into an ArrayList so it can be stored with putSerializable.
                putSerializable("data", ArrayList(reasons))
            }
            mDialog = ReasonForDeleteImgDialog()
            mDialog?.arguments = bundle
            if (activity.supportFragmentManager != null)
                mDialog?.show(activity.supportFragmentManager, "dialog")
            mDialog?.initPresenter()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = true
        // setStyle must run before the dialog is created, which is why it sits in onCreate.
        setStyle(0, R.style.CommonDialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Pins the window to the bottom at full width with no decor padding.
        dialog?.window?.apply {
            attributes.windowAnimations = R.style.BottomDialogAnimation
            setGravity(Gravity.BOTTOM)
            decorView.setPadding(0, 0, 0, 0)
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
        }
        val size = 2
        recycler.layoutManager = GridLayoutManager(context, size)
        val data = arguments?.getSerializable("data") as ArrayList<DeleteReason>?
        arguments?.getString("ids")?.split(";")?.let {
            if (it != null) {
                ids.addAll(it)
            }
        }
        val adapter =
            object : BaseRcQuickAdapter<DeleteReason>(R.layout.item_robot_media_image_type, data) {
                override fun convert(helper: BaseRcViewHolder, item: DeleteReason) {
                    val view = helper.getView<TextView>(R.id.name)
                    view.text = item.name
                    // An item is shown as selected when its id, as a string, is in ids, so
                    // preselected reasons appear highlighted.
                    view.isSelected = ids.contains(item.id.toString())
                }
            }
        adapter.setOnItemClickListener { _, view, position ->
            val item = data?.get(position)
            if (view != null && item != null) {
                // Flips the view's own selected state and mirrors it into ids. remove() drops only
                // the first matching entry.
                view.isSelected = !view.isSelected
                if (view.isSelected) {
                    selected.add(position.toString())
                    ids.add(item.id.toString())
                } else {
                    selected.remove(position.toString())
                    ids.remove(item.id.toString())
                }
            }
        }
        recycler.adapter = adapter
        recycler.addItemDecoration(
            GridSpacingItemDecoration(
                size,
                recycler.context.dp2px(16f),
                false
            )
        )
        save.setOnClickListener {
            // The result is joined with ";", as it arrives. For example, incoming "1;3" plus
            // tapping id 5 gives "1;3;5".
            val reasonIds = ids.filter { index ->
                index.isNotBlank()
            }.joinToString(";")
            // The custom reason is passed as typed, or "" if the field is empty. The callback runs
            // before dismiss().
            listener?.onItemClick(reasonIds, otherReason.text.toString())
            dismiss()
        }
    }

    /**
     * On a successful save reported by the presenter, the dialog closes and the host activity also
     * finishes.
     */
    override fun saveCircleEditSuccess() {
        super.saveCircleEditSuccess()
        dismiss()
        mContext?.finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the static references stops the companion object from holding the activity and
        // callback after the dialog is destroyed.
        listener = null
        mContext = null
        mDialog = null
    }

}
