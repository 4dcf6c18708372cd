/*
 * Shows a full-width bottom dialog that offers video, photo or close, and hands the choice to
 * PictureSelector. The static show makes a fresh instance and adds it to the given
 * FragmentManager. onCreate sets the style and lets the user cancel; onCreateView places the
 * window and inflates the layout; onViewCreated wires the three views to the shared onClick. Both
 * pickers start on the host Activity with the same request code, so results come back to that
 * Activity, not to this dialog.
 */
package com.rensatro.androidteacherside.ui.dynamic.dialog

import android.app.Activity
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.rensatro.androidteacherside.R
import com.rensatro.wd.library.util.bindView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType

class DynamicPickDialog : DialogFragment(), View.OnClickListener {
    companion object {
        /**
         * Each call builds a new dialog under the fixed tag "tag", so calling it again while one
         * is showing stacks a second dialog.
         */
        fun show(manager: FragmentManager) {
            val dialog = DynamicPickDialog()
            dialog.show(manager, "tag")
        }
    }

    private val video: View by bindView(R.id.tv_video)
    private val photo: View by bindView(R.id.tv_photo)
    private val close: View by bindView(R.id.tv_close)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = true
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CommonDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // In DialogFragment the dialog window already exists when onCreateView runs, so its
        // gravity, slide animation and full width can be set here. Clearing the decor padding lets
        // the content reach the screen edges.
        dialog?.window?.apply {
            attributes.windowAnimations = R.style.BottomDialogAnimation
            setGravity(Gravity.BOTTOM)
            decorView.setPadding(0, 0, 0, 0)
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
        }
        return inflater.inflate(R.layout.dialog_circle_add_take_photo, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        video.setOnClickListener(this)
        photo.setOnClickListener(this)
        close.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v) {
            video -> takeVideo(context as Activity)
            photo -> {
                takeGallerySquare(context as Activity)
            }
        }
        // This runs after every branch. The close view has no branch, so it only dismisses, and a
        // picker click dismisses right after the picker opens.
        dismiss()
    }

    /**
     * 图片，视频选择器
     */
    private fun takeVideo(activity: Activity) {
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofVideo())
                .selectionMode(1)
                .theme(R.style.picture_default_style)
                .previewVideo(true)
                .previewEggs(true)// 预览图片 长按拖拽
                .videoMaxSecond(16)// 显示多少秒以内的视频
                .videoMinSecond(3)// 显示多少秒以上的视频
                .recordVideoSecond(15)//视频秒数录制
                .videoQuality(0).forResult(188)
    }

    /**
     * 图片选择器
     */
    private fun takeGallerySquare(activity: Activity) {
        PictureSelector
                .create(activity)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_default_style)
                .selectionMode(1)
                .enableCrop(true)
                .previewEggs(true)//预览图片 长按拖拽
                .isDragFrame(false)
                .freeStyleCropEnabled(true)//裁剪框是否可拖拽
                .cropCompressQuality(70)//裁剪压缩质量
                .minimumCompressSize(300)//小于300kb的图片不压缩
                .forResult(188)
    }
}
