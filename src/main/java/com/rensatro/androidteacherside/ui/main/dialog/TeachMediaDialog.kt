/*
 * Bottom dialog that shows a teaching attachment's course materials in a ClassScheduleMaterialView
 * and reacts to taps on them. The show method passes the attachment as an argument, and
 * onViewCreated hands it to the view. Taps on audio, video and text items change the shared
 * RobotCollectionActivity.currentItem and then refresh the view so it redraws against that
 * selection. Photo taps open a full image screen, which refreshes the view through its callback.
 * Both the close and more buttons dismiss the dialog, and more first opens the media list.
 */
package com.rensatro.androidteacherside.ui.main.dialog

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.model.CoursePictureBean
import com.rensatro.androidteacherside.model.RobotControlBean
import com.rensatro.androidteacherside.ui.robot.RobotCollectionActivity
import com.rensatro.androidteacherside.ui.robot.RobotMediaImageActivity
import com.rensatro.androidteacherside.ui.robot.RobotMediaListActivity
import com.rensatro.androidteacherside.weidget.ClassScheduleMaterialView
import com.rensatro.wd.library.util.bindView

class TeachMediaDialog : DialogFragment(), View.OnClickListener {

    private val close by bindView<View>(R.id.close)
    private val more by bindView<View>(R.id.more)
    val csmv by bindView<ClassScheduleMaterialView>(R.id.csmv)

    companion object {
        fun show(activity: AppCompatActivity, data: RobotControlBean.Attachment) {
            val bundle = Bundle()
            bundle.putSerializable("data", data)
            val dialog = TeachMediaDialog()
            dialog.arguments = bundle
            dialog.show(activity.supportFragmentManager, "tag")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = true
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CommonDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // These settings apply only when the dialog already has a window. They anchor it to the
        // bottom at full width, with no decor padding and the bottom dialog animation.
        val window = dialog?.window
        window?.let {
            window.attributes.windowAnimations = R.style.BottomDialogAnimation
            window.setGravity(Gravity.BOTTOM)//可设置dialog的位置
            window.decorView.setPadding(0, 0, 0, 0) //消除边距
            val lp = window.attributes ///获取对话框当前的参数值
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        }
        return inflater.inflate(R.layout.dialog_main_teach_media, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        arguments?.let {
            val data = it.getSerializable("data")
            if (data != null) {
                csmv.setData(data as RobotControlBean.Attachment)
            }
        }
        close.setOnClickListener(this)
        more.setOnClickListener(this)
        //点击了上课资料列表中的条目
        csmv.setListener(object : ClassScheduleMaterialView.OnChangeListener {

            override fun onPhotoItemClick(data: List<CoursePictureBean>, position: Int) {
                RobotMediaImageActivity.start(context!!, data, position) { csmv.refresh() }
            }

            override fun onVoiceItemClick(data: MutableList<CoursePictureBean>, position: Int) {
                val item = data[position]
                // Tapping the item that is already selected clears the selection, and any other
                // item becomes selected. The video handler below follows the same rule.
                RobotCollectionActivity.currentItem = if (RobotCollectionActivity.currentItem != item) item else null
                csmv.refresh()
            }

            override fun onVideoItemClick(data: MutableList<CoursePictureBean>, position: Int) {
                val item = data[position]
                RobotCollectionActivity.currentItem = if (RobotCollectionActivity.currentItem != item) item else null
                csmv.refresh()
            }

            override fun onTxtItemClick(data: MutableList<CoursePictureBean>, position: Int) {
                // Unlike audio and video, a text item is always selected, even when it is tapped
                // again.
                RobotCollectionActivity.currentItem = data[position]
                csmv.refresh()
            }
        })
    }

    /**
     * This handler serves both close and more. Every click dismisses the dialog, and more also
     * starts the media list when a context is available.
     */
    override fun onClick(v: View?) {
        if (v == more) {
            context?.let {
                RobotMediaListActivity.start(it)
            }
        }
        dismiss()
    }
}
